// Stand-in for the support-chat SDK: it keeps its config, the user, the user properties and the
// messages sent, records what each screen was asked to show, and counts as unread the replies it
// holds (none unless a test adds one). No server is reached.
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Freshchat {

    private static Freshchat instance;

    public FreshchatConfig config;
    public int initCount;
    public FreshchatUser user = new FreshchatUser();
    public final Map<String, String> userProperties = new HashMap<>();
    public final List<FreshchatMessage> messages = new ArrayList<>();
    public final List<FreshchatMessage> replies = new ArrayList<>();
    public ConversationOptions shownConversations;
    public FaqOptions shownFaqs;

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
        initCount++;
    }

    public void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        checkInitialised();
        userProperties.putAll(properties);
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        checkInitialised();
        this.user = user;
    }

    public void getUnreadCountAsync(UnreadCountCallback callback) {
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, replies.size());
    }

    public static void showConversations(Context context, ConversationOptions options) {
        getInstance(context).shownConversations = options;
    }

    public static void showFAQs(Context context, FaqOptions options) {
        getInstance(context).shownFaqs = options;
    }

    public static void sendMessage(Context context, FreshchatMessage message) {
        getInstance(context).messages.add(message);
    }

    private void checkInitialised() throws MethodNotAllowedException {
        if (config == null) {
            throw new MethodNotAllowedException("Freshchat.init() has not been called");
        }
    }
}
