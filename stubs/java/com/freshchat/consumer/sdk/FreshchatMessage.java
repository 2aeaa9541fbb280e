// Stand-in for the support-chat SDK's message: its text and the tag of its channel.
package com.freshchat.consumer.sdk;

public class FreshchatMessage {

    public String tag;
    public String message;

    public FreshchatMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FreshchatMessage setMessage(String message) {
        this.message = message;
        return this;
    }
}
