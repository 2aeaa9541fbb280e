// Stand-in for the support-chat SDK's user: the name shown to support.
package com.freshchat.consumer.sdk;

public class FreshchatUser {

    public String firstName;
    public String lastName;

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public FreshchatUser setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }
}
