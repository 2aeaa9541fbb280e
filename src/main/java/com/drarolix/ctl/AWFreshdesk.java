/*
 * Static bridge to the Freshchat support SDK. init() stores the config, initialises the SDK and
 * starts an unread-count fetch. Each present* method runs on the UI thread: it performs the same
 * initialisation if init() has not yet run, pushes customData as user properties and a display
 * name, and then opens a conversation or FAQ screen. The asynchronous unread count is cached for
 * getUnreadCount() and forwarded to native code.
 */
package com.drarolix.ctl;

import com.drarolix.ctl.util.AWTools;
import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatCallbackStatus;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatMessage;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.UnreadCountCallback;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import proguard.annotation.Keep;

@Keep
public class AWFreshdesk
{
	/**
	 * Sends all of customData as user properties, then names the user from the "uid" entry with
	 * store and pk appended. Example: uid "42", store "gp", no pk gives "42 (gp/?)". Without a
	 * "uid", the name is unchanged but setUser still runs.
	 */
	public static final void applyUserProperties()
	{
		try
		{
			Freshchat.getInstance(AWTools.getActivity()).setUserProperties(customData);
		}
		catch (MethodNotAllowedException mnae)
		{
			AWTools.trace(AWTools.AWTRACE_WARN, "AWFreshdesk.setUserPropertiesAndName exception: " + mnae);
		}
		FreshchatUser user = Freshchat.getInstance(AWTools.getActivity()).getUser();
		String phonyStore = "?";
		if (customData.containsKey("store"))
		{
			phonyStore = customData.get("store");
		}
		String phonyPK = "?";
		if (customData.containsKey("pk"))
		{
			phonyPK = customData.get("pk");
		}
		// A single-key list; the break ends the search at the first key found.
		for (String keepLooking:Arrays.asList("uid"))
		{
			AWTools.trace(AWTools.AWTRACE_DEBUG, "AWFreshdesk.addAllCustomData: looking for " + keepLooking);
			if (customData.containsKey(keepLooking))
			{
				String name = customData.get(keepLooking);
				name = name + " (" + phonyStore;
				name = name + "/" + phonyPK;
				name = name + ')';
				user.setFirstName(name);
				user.setLastName("");
				AWTools.trace(AWTools.AWTRACE_DEBUG, "AWFreshdesk.setUserName: settings to '" + name + "'");
				break;
			}
		}
		try
		{
			Freshchat.getInstance(AWTools.getActivity()).setUser(user);
		}
		catch (MethodNotAllowedException mnae)
		{
			AWTools.trace(AWTools.AWTRACE_WARN, "AWFreshdesk.setUserName exception: " + mnae);
		}
	}

	public static final void fetchUnreadCount()
	{
		AWTools.trace(AWTools.AWTRACE_INFO, "AWFreshdesk.fetchUnreadCount(): fetching...");
		// The result arrives later through the callback; until then getUnreadCount() returns 0.
		// The callback status is ignored.
		Freshchat.getInstance(AWTools.getActivity()).getUnreadCountAsync(new UnreadCountCallback()
		{
			@Override
			public void onResult(FreshchatCallbackStatus status, int number)
			{
				AWTools.trace(AWTools.AWTRACE_INFO, "AWFreshdesk.fetchUnreadCount(): received response " + number);
				unreadCount = number;
				onReceivedUnreadCount(number);
			}
		});
	}

	/**
	 * Nulls become "<null>" because Hashtable rejects null keys and values. A repeated key
	 * overwrites the earlier value.
	 */
	static public final void addCustomData(String keyArg, String valueArg)
	{
		String key = keyArg;
		if (keyArg == null)
		{
			key = "<null>";
		}
		String value = valueArg;
		if (valueArg == null)
		{
			value = "<null>";
		}
		customData.put(key, value);
	}

	/**
	 * Stores the config, initialises the SDK with it and sets initialised. After this the present*
	 * methods skip their own Freshchat.init(config) call.
	 */
	public static final void init(String keyArg, String domainArg)
	{
		config = new FreshchatConfig(keyArg, domainArg);
		Freshchat.getInstance(AWTools.getActivity()).init(config);
		fetchUnreadCount();
		initialised = true;
	}

	public static native void onReceivedUnreadCount(int count);

	@Keep
	public static final void presentChatChannel(final String title, final String tag)
	{
		AWTools.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Repeats init()'s steps, so the SDK is initialised once, whichever entry point
				// runs first.
				if (!initialised)
				{
					AWTools.trace(AWTools.AWTRACE_INFO, "Calling Freshchat.init()");
					Freshchat.getInstance(AWTools.getActivity()).init(config);
					fetchUnreadCount();
					initialised = true;
				}

				applyUserProperties();

				ArrayList<String> t = new ArrayList<String>();
				t.add(tag);
				// Shows only conversations with this single tag, under the given title.
				ConversationOptions convOptions = new ConversationOptions().filterByTags(t, title);
				AWTools.trace(AWTools.AWTRACE_INFO, "Calling Freshchat.showConversations()");
				Freshchat.showConversations(AWTools.getActivity(), convOptions);
			}
		});
	}

	@Keep
	public static final void presentFAQArticle(final String title, final String[] tags)
	{
		AWTools.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!initialised)
				{
					AWTools.trace(AWTools.AWTRACE_INFO, "Calling Freshchat.init()");
					Freshchat.getInstance(AWTools.getActivity()).init(config);
					fetchUnreadCount();
					initialised = true;
				}

				applyUserProperties();

				// tags needs at least one element: tags[0] alone also limits the contact-us
				// screen.
				ArrayList<String> tagList = new ArrayList<String>(Arrays.asList(tags));
				ArrayList<String> t = new ArrayList<String>();
				t.add(tags[0]);
				// Filters articles by all tags, and sends contact-us to the first tag under the
				// "Messages" title.
				FaqOptions faqOptions = new FaqOptions()
						.showContactUsOnAppBar(true)
						.showFaqCategoriesAsGrid(false)
						.filterByTags(tagList, title, FaqOptions.FilterType.ARTICLE)
						.filterContactUsByTags(t, "Messages");
				AWTools.trace(AWTools.AWTRACE_INFO, "Calling Freshchat.showFAQs()");
				Freshchat.showFAQs(AWTools.getActivity(), faqOptions);
			}
		});
	}

	@Keep
	public static final void presentFAQCategories(final String title, final String contactTag, final String[] tags)
	{
		AWTools.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!initialised)
				{
					AWTools.trace(AWTools.AWTRACE_INFO, "Calling Freshchat.init()");
					Freshchat.getInstance(AWTools.getActivity()).init(config);
					fetchUnreadCount();
					initialised = true;
				}

				applyUserProperties();

				ArrayList<String> tagList = new ArrayList<String>(Arrays.asList(tags));
				ArrayList<String> t = new ArrayList<String>();
				t.add(tags[0]);
				for (int i = 0; i < tagList.size(); ++i)
				{
					AWTools.trace(AWTools.AWTRACE_DEBUG, "presentFAQCategories: tag[" + i + "]='" + tagList.get(i) + "'");
				}
				// Same as presentFAQArticle but filters categories, and uses contactTag as the
				// contact-us title.
				FaqOptions faqOptions = new FaqOptions()
						.showContactUsOnAppBar(true)
						.showFaqCategoriesAsGrid(false)
						.filterByTags(tagList, title, FaqOptions.FilterType.CATEGORY)
						.filterContactUsByTags(t, contactTag);
				AWTools.trace(AWTools.AWTRACE_INFO, "Calling Freshchat.showFAQs()");
				Freshchat.showFAQs(AWTools.getActivity(), faqOptions);
			}
		});
	}

	public static final void presentSupport()
	{
		AWTools.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!initialised)
				{
					AWTools.trace(AWTools.AWTRACE_INFO, "Calling Freshchat.init()");
					Freshchat.getInstance(AWTools.getActivity()).init(config);
					fetchUnreadCount();
					initialised = true;
				}

				applyUserProperties();

				// No tag filters, so every FAQ category is shown.
				FaqOptions faqOptions = new FaqOptions()
						.showContactUsOnAppBar(true)
						.showFaqCategoriesAsGrid(false);
				AWTools.trace(AWTools.AWTRACE_INFO, "Calling Freshchat.showFAQs()");
				Freshchat.showFAQs(AWTools.getActivity(), faqOptions);
			}
		});
	}

	public static final void sendMessage(String message, String tag)
	{
		FreshchatMessage freshchatmessage = new FreshchatMessage()
				.setTag(tag)
				.setMessage(message);
		// Runs on the caller's thread without the initialisation check the present* methods make.
		Freshchat.sendMessage(AWTools.getActivity(), freshchatmessage);
	}

	public static final int getUnreadCount()
	{
		return unreadCount;
	}

	public static final void leaveBreadcrumb(String breadcrumb)
	{
		AWTools.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Does nothing
			}
		});
	}

	/**
	 * Lives for the process and is re-sent on every present* call.
	 */
	public static Hashtable<String, String> customData;
	public static FreshchatConfig config;
	public static int unreadCount;
	public static boolean initialised;

	static
	{
		customData = new Hashtable<String, String>();
		unreadCount = 0;
		initialised = false;
	}
}
