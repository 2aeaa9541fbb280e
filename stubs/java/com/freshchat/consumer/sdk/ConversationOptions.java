// Stand-in for the support-chat SDK's conversation screen options: the channel tags and title.
package com.freshchat.consumer.sdk;

import java.util.Collection;

public class ConversationOptions {

    public Collection<String> tags;
    public String filteredViewTitle;

    public ConversationOptions filterByTags(Collection<String> tags, String filteredViewTitle) {
        this.tags = tags;
        this.filteredViewTitle = filteredViewTitle;
        return this;
    }
}
