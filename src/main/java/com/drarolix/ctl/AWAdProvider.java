/*
 * Base for ad providers. Subclasses supply init, availability checks, ad requests and interstitial
 * display. Ad state and completed counts live in native code, and every access locks
 * AWNDKLib.class, so calls from different threads are serialised.
 */
package com.drarolix.ctl;

public abstract class AWAdProvider
{
	/**
	 * State values passed to setState and returned by getState.
	 */
	public static final int AWADSTATE_IDLE = 0;
	public static final int AWADSTATE_REQUESTING = 1;
	public static final int AWADSTATE_SHOWING = 2;
	public static final int AWADSTATE_FAILED = 3;
	public static final int AWADSTATE_READY = 4;
	public static final int AWADSTATE_READYISH = 5;

	public abstract void init(String p_appId);

	public abstract boolean isAvailable(String location);
	public abstract void requestAd(String location);
	public abstract boolean showInterstitial(String location);

	public void stop()
	{
	}

	public void setState(int p_state)
	{
		synchronized(AWNDKLib.class)
		{
			nativeSetState(p_state);
		}
	}

	public int getState()
	{
		synchronized(AWNDKLib.class)
		{
			return nativeGetState();
		}
	}

	public void incrementCompletedCount()
	{
		synchronized(AWNDKLib.class)
		{
			nativeIncrementCompletedCount();
		}
	}

	public final native void nativeSetState(int p_state);
	public final native int nativeGetState();
	public final native void nativeIncrementCompletedCount();

	public void setName(String p_name)
	{
		m_name = p_name;
	}

	public String getName()
	{
		return m_name;
	}

	public String m_name;
}
