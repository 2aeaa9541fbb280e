/*
 * Controls ad SDK disk usage and forwards ad calls to native code.
 * removeLargeAdvertisingDirectories deletes any of a fixed list of cache directories, in internal
 * and external app storage, that grows over 100 MiB. When a shared-preferences flag set by
 * requestRemoveAllAdvertisingDirectories is present, it instead deletes all of them and then
 * clears the flag. The async methods post native provider initialisation and ad requests onto the
 * UI thread, and return early when there is no activity. The removal methods call
 * AWTools.getActivity() without a null check.
 */
package com.drarolix.ctl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.drarolix.ctl.util.AWTools;

import java.io.File;
import java.util.Vector;

public abstract class AWAdManager
{
	/**
	 * Deletes children before their parent, because File.delete removes a directory only when it
	 * is empty.
	 */
	public static void deleteRecursive(File file)
	{
		if (file.isDirectory())
		{
			for (File child:file.listFiles())
			{
				deleteRecursive(child);
			}
		}
		// The result is ignored; a missing file simply stays missing.
		file.delete();
	}

	public static void asyncInitialiseProviders()
	{
		Activity activity = AWTools.getActivity();
		if (activity == null)
		{
			return;
		}

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				initialiseProviders();
			}
		});
	}

	public static void asyncRequestAd()
	{
		Activity activity = AWTools.getActivity();
		if (activity == null)
		{
			return;
		}

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				nativeRequestAd();
			}
		});
	}

	/**
	 * Sums file lengths recursively; a path that is missing or not a directory yields 0, since
	 * listFiles returns null for it.
	 */
	public static long getDirectorySize(File path)
	{
		long result = 0;
		File[] list = path.listFiles();
		if (list != null)
		{
			for (File file:list)
			{
				String name = file.getName();
				if (!name.equals(".") && !name.equals(".."))
				{
					result += file.isDirectory() ? getDirectorySize(file) : file.length();
				}
			}
		}
		return result;
	}

	public static void removeAdvertisingDirectories(int sizeAllowed)
	{
		final String[] advertisingDirectories = new String[]
		{
				"ad",
				"adc",
				"adc3",
				"al",
				".chartboost",
				".vungle",
		};
		Vector<File> storageLocations = new Vector<File>();
		storageLocations.add(AWTools.getActivity().getFilesDir());
		File externalStorage = AWTools.getActivity().getExternalFilesDir(null);
		if (externalStorage != null)
		{
			storageLocations.add(externalStorage);
		}
		for (File location:storageLocations)
		{
			for (String d:advertisingDirectories)
			{
				// Checks each listed name under every storage location, so a name can be deleted
				// in internal storage and kept in external storage.
				File f = new File(location.getAbsolutePath() + '/' + d);
				long size = getDirectorySize(f);
				// "adc" is deleted whenever it holds any bytes, whatever the limit; the others
				// only when strictly over it. With a limit of 0, any directory holding data goes,
				// while empty ones stay.
				if (size > sizeAllowed || (d.equals("adc") && size > 0))
				{
					deleteRecursive(f);
					AWTools.trace(AWTools.AWTRACE_INFO, "removeLargeAdvertisingDirectories: " + f.getAbsolutePath() + ": " + size + " bytes");
				}
			}
		}
	}

	public static void removeAllAdvertisingDirectories()
	{
		removeAdvertisingDirectories(0);
	}

	public static void removeLargeAdvertisingDirectories()
	{
		Activity activity = AWTools.getActivity();
		final String preference = "com.drarolix.ctl.admanager";
		SharedPreferences sharedPreferences = activity.getSharedPreferences(preference, Context.MODE_PRIVATE);
		// The flag is removed with a synchronous commit after the deletion, so the next run falls
		// back to the 100 MiB rule.
		boolean requestRemoveAll = sharedPreferences.getBoolean("requestRemoveAllAdvertisingDirectories", false);
		if (requestRemoveAll)
		{
			AWTools.trace(AWTools.AWTRACE_INFO, "removeLargeAdvertisingDirectories: user requested removing all directories");
			removeAllAdvertisingDirectories();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove("requestRemoveAllAdvertisingDirectories");
			editor.commit();
		}
		else
		{
			// 100 * 1024 * 1024 = 104,857,600 bytes per directory.
			removeAdvertisingDirectories(100 * 1024 * 1024);
		}
	}

	/**
	 * Only records the request; the deletion happens on the next removeLargeAdvertisingDirectories
	 * call.
	 */
	public static void requestRemoveAllAdvertisingDirectories()
	{
		AWTools.trace(AWTools.AWTRACE_INFO, "requestRemoveAllAdvertisingDirectories: setting shared prefs flag");
		Activity activity = AWTools.getActivity();
		final String preference = "com.drarolix.ctl.admanager";
		SharedPreferences sharedPreferences = activity.getSharedPreferences(preference, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("requestRemoveAllAdvertisingDirectories", true);
		editor.commit();
	}

	public static native int initialiseProviders();
	public static native void nativeRequestAd();
	public static native boolean getTestMode();
	public static native String getUID();
}
