// Stand-in for the support-chat SDK's configuration: the app's id and key.
package com.freshchat.consumer.sdk;

public class FreshchatConfig {

    public final String appId;
    public final String appKey;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
