// Stand-in for the support-chat SDK's FAQ screen options.
package com.freshchat.consumer.sdk;

import java.util.Collection;

/**
 * Each setter only stores its arguments in public fields and returns this for chaining; grid view
 * starts on.
 */
public class FaqOptions {

    public enum FilterType {
        ARTICLE,
        CATEGORY
    }

    public boolean showContactUsOnAppBar;
    public boolean showFaqCategoriesAsGrid = true;
    public Collection<String> tags;
    public String filteredViewTitle;
    public FilterType filterType;
    public Collection<String> contactUsTags;
    public String contactUsTitle;

    public FaqOptions showContactUsOnAppBar(boolean show) {
        showContactUsOnAppBar = show;
        return this;
    }

    public FaqOptions showFaqCategoriesAsGrid(boolean asGrid) {
        showFaqCategoriesAsGrid = asGrid;
        return this;
    }

    public FaqOptions filterByTags(Collection<String> tags, String filteredViewTitle, FilterType filterType) {
        this.tags = tags;
        this.filteredViewTitle = filteredViewTitle;
        this.filterType = filterType;
        return this;
    }

    public FaqOptions filterContactUsByTags(Collection<String> tags, String title) {
        contactUsTags = tags;
        contactUsTitle = title;
        return this;
    }
}
