/*
 * Checks AWFreshdesk and AWNotification against the Freshchat SDK classes and the notification
 * manager. It covers configuration and user identity, the conversation and FAQ screens, outgoing
 * messages, the unread count and the badge notification. The tests read what reached the SDK from
 * fields on the Freshchat instance. close() empties AWFreshdesk's static custom data so that
 * values added in one test are not sent in the next.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.drarolix.ctl.AWFreshdesk;
import com.drarolix.ctl.util.AWNotification;
import com.drarolix.sudokuotd.MainActivity;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatMessage;

import engine.Engine;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @After
    public void close() {
        AppHost.close();
        AWFreshdesk.customData.clear();
    }

    @Test
    public void chatChannelShowsTheTaggedConversationForTheNamedUser() {
        MainActivity activity = AppHost.launched();
        Freshchat chat = Freshchat.getInstance(activity);
        // init must pass the app id into the SDK configuration.
        AWFreshdesk.init("app-id", "app-key");
        assertEquals("app-id", chat.config.appId);
        AWFreshdesk.addCustomData("uid", "u1");
        AWFreshdesk.addCustomData("store", "google");
        // A null value is kept as a key and reaches the user properties as the text "<null>".
        AWFreshdesk.addCustomData("note", null);
        AWFreshdesk.presentChatChannel("Help", "billing");
        assertEquals(List.of("billing"), chat.shownConversations.tags);
        assertEquals("Help", chat.shownConversations.filteredViewTitle);
        // The first name is built from the uid and store entries as "u1 (google/?)", and the last
        // name is left empty.
        assertEquals("u1 (google/?)", chat.user.firstName);
        assertEquals("", chat.user.lastName);
        assertEquals("<null>", chat.userProperties.get("note"));

        // One unread reply gives a count of 1. That count is both returned by getUnreadCount and
        // sent to the engine through onReceivedUnreadCount.
        chat.replies.add(new FreshchatMessage().setMessage("Hi"));
        AWFreshdesk.fetchUnreadCount();
        assertEquals(1, AWFreshdesk.getUnreadCount());
        List<Engine.Call> counts = Engine.calls("onReceivedUnreadCount");
        assertEquals(1, counts.get(counts.size() - 1).args[0]);
        chat.replies.clear();
    }

    @Test
    public void faqScreensAndMessagesReachTheSdk() {
        Freshchat chat = Freshchat.getInstance(AppHost.launched());
        // An article view gets every tag for filtering, but only the first tag ("rules") for its
        // contact-us screen. Its contact title defaults to "Messages".
        AWFreshdesk.presentFAQArticle("Rules", new String[] {"rules", "faq"});
        assertEquals(FaqOptions.FilterType.ARTICLE, chat.shownFaqs.filterType);
        assertEquals(List.of("rules", "faq"), chat.shownFaqs.tags);
        assertEquals(List.of("rules"), chat.shownFaqs.contactUsTags);
        assertEquals("Messages", chat.shownFaqs.contactUsTitle);
        // The categories view uses the given contact title instead of the default.
        AWFreshdesk.presentFAQCategories("Topics", "Contact", new String[] {"topics"});
        assertEquals(FaqOptions.FilterType.CATEGORY, chat.shownFaqs.filterType);
        assertEquals("Contact", chat.shownFaqs.contactUsTitle);
        // presentSupport must show the FAQs without tag filtering and must not initialise the SDK
        // again, so initCount stays the same.
        int inits = chat.initCount;
        AWFreshdesk.presentSupport();
        assertNull(chat.shownFaqs.tags);
        assertEquals(inits, chat.initCount);
        // The message is sent with its text and its tag.
        AWFreshdesk.sendMessage("It crashed", "bugs");
        FreshchatMessage sent = chat.messages.get(chat.messages.size() - 1);
        assertEquals("bugs", sent.tag);
        assertEquals("It crashed", sent.message);
    }

    @Test
    public void badgePostsTheCountAndZeroCancelsIt() {
        MainActivity activity = AppHost.launched();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The badge is posted as notification id 1, with the count in the text and in
        // Notification.number. Tapping it opens MainActivity.
        AWNotification.setApplicationBadge(3);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("3 new messages", shadowOf(notification).getContentText().toString());
        assertEquals("Sudoku", shadowOf(notification).getContentTitle().toString());
        assertEquals(3, notification.number);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // A count of 1 uses the singular "message".
        AWNotification.setApplicationBadge(1);
        assertEquals("1 new message", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
        // A count of 0 removes the notification instead of posting an empty one.
        AWNotification.setApplicationBadge(0);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
