/*
 * Static helper layer that gives the app's other code, including native code through its native
 * and Keep-annotated methods, access to platform services. It holds the current AWActivity in a
 * weak reference set by setActivity and cleared by clearActivity, and most other methods reach the
 * activity through getActivity, so that reference must be set before they are called. Work is sent
 * to the right thread by posting to the main looper, to the activity's UI thread or to the game
 * view's GL queue. It also copies packaged assets to internal or external storage, opens dialogs
 * and share, mail and browser intents, reports display, network, battery and device details, and
 * routes logging through trace.
 */
package com.drarolix.ctl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarolix.ctl.AWActivity;
import com.drarolix.ctl.AWNDKLib;

import app.game.bridge.GameView;
import app.game.bridge.battery.BatteryInfo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import proguard.annotation.Keep;

@Keep
public class AWTools {
	
    /**
     * Loads the class BuildConfig from the package of the given context's own runtime class, not
     * from the application package, and reads the named public field by reflection. For example, a
     * context of class com.x.MainActivity leads to com.x.BuildConfig. A missing class, a missing
     * field or an access failure prints a stack trace and returns null.
     */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            Class<?> clazz = Class.forName(context.getClass().getPackage().getName() + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            // Passing null as the target works only for static fields.
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }	
    
	public static native String getPKName();
	
	/**
	 * Trace levels accepted by trace, which maps each to a Log priority. NONE logs nothing, the
	 * five USER levels all log at verbose priority, and any value outside 0 to 10 is printed to
	 * System.err instead.
	 */
	public static final int AWTRACE_NONE = 0;
	public static final int AWTRACE_DEBUG = 1;
	public static final int AWTRACE_USER1 = 2;
	public static final int AWTRACE_USER2 = 3;
	public static final int AWTRACE_USER3 = 4;
	public static final int AWTRACE_USER4 = 5;
	public static final int AWTRACE_USER5 = 6;
	public static final int AWTRACE_INFO = 7;
	public static final int AWTRACE_WARN = 8;
	public static final int AWTRACE_ERROR = 9;
	public static final int AWTRACE_FATAL = 10;
	
	/**
	 * Master switch for trace. While it is false, trace returns at once and nothing is logged at
	 * any level.
	 */
	public static boolean AWTRACE_LEVEL = true;

	/** Start of time epoch */
	public static long ticksEpoch = (new Date(1199145600000L)).getTime();
	
	/**
	 * Shared generator, created lazily by random and srand. Seeding it through srand makes later
	 * random calls repeat the same sequence.
	 */
	public static Random randomGenerator = null;
	
	
	/**
	 * Entity name to code point table used by unescapeHTML. Keys are case-sensitive, so "Agrave"
	 * and "agrave" map to different characters. It covers quot, amp, lt and gt plus the Latin-1
	 * range 160 to 255.
	 */
	public static HashMap<String, Integer> htmlEntities;
	/**
	 * Runs once when the class loads, so the table is filled before any unescapeHTML call can read
	 * it.
	 */
	static
	{
		 htmlEntities = new HashMap<String, Integer>(); 
		 // HTML 4.01  
		 htmlEntities.put("quot", (int)'"');    htmlEntities.put("amp", 38);      
		 htmlEntities.put("lt", 60);            htmlEntities.put("gt", 62);      
		 htmlEntities.put("nbsp", 160);         htmlEntities.put("iexcl", 161);      
		 htmlEntities.put("cent", 162);         htmlEntities.put("pound", 163);      
		 htmlEntities.put("curren", 164);       htmlEntities.put("yen", 165);      
		 htmlEntities.put("brvbar", 166);       htmlEntities.put("sect", 167);      
		 htmlEntities.put("uml", 168);          htmlEntities.put("copy", 169);      
		 htmlEntities.put("ordf", 170);         htmlEntities.put("laquo", 171);      
		 htmlEntities.put("not", 172);          htmlEntities.put("shy", 173);      
		 htmlEntities.put("reg", 174);          htmlEntities.put("macr", 175);      
		 htmlEntities.put("deg", 176);          htmlEntities.put("plusmn", 177);      
		 htmlEntities.put("sup2", 178);         htmlEntities.put("sup3", 179);      
		 htmlEntities.put("acute", 180);        htmlEntities.put("micro", 181);      
		 htmlEntities.put("para", 182);         htmlEntities.put("middot", 183);      
		 htmlEntities.put("cedil", 184);        htmlEntities.put("sup1", 185);      
		 htmlEntities.put("ordm", 186);         htmlEntities.put("raquo", 187);      
		 htmlEntities.put("frac14", 188);       htmlEntities.put("frac12", 189);      
		 htmlEntities.put("frac34", 190);       htmlEntities.put("iquest", 191);      
		 htmlEntities.put("Agrave", 192);       htmlEntities.put("Aacute", 193);      
		 htmlEntities.put("Acirc", 194);        htmlEntities.put("Atilde", 195);      
		 htmlEntities.put("Auml", 196);         htmlEntities.put("Aring", 197);      
		 htmlEntities.put("AElig", 198);        htmlEntities.put("Ccedil", 199);      
		 htmlEntities.put("Egrave", 200);       htmlEntities.put("Eacute", 201);      
		 htmlEntities.put("Ecirc", 202);        htmlEntities.put("Euml", 203);      
		 htmlEntities.put("Igrave", 204);       htmlEntities.put("Iacute", 205);      
		 htmlEntities.put("Icirc", 206);        htmlEntities.put("Iuml", 207);      
		 htmlEntities.put("ETH", 208);          htmlEntities.put("Ntilde", 209);      
		 htmlEntities.put("Ograve", 210);       htmlEntities.put("Oacute", 211);      
		 htmlEntities.put("Ocirc", 212); 		 htmlEntities.put("Otilde", 213);      
		 htmlEntities.put("Ouml", 214);			 htmlEntities.put("times", 215);      
		 htmlEntities.put("Oslash", 216);		 htmlEntities.put("Ugrave", 217);      
		 htmlEntities.put("Uacute", 218);		 htmlEntities.put("Ucirc", 219);      
		 htmlEntities.put("Uuml", 220);			 htmlEntities.put("Yacute", 221);      
		 htmlEntities.put("THORN", 222);		 htmlEntities.put("szlig", 223);      
		 htmlEntities.put("agrave", 224); 		 htmlEntities.put("aacute", 225);      
		 htmlEntities.put("acirc", 226);		 htmlEntities.put("atilde", 227);      
		 htmlEntities.put("auml", 228);			 htmlEntities.put("aring", 229);      
		 htmlEntities.put("aelig", 230);		 htmlEntities.put("ccedil", 231);      
		 htmlEntities.put("egrave", 232);		 htmlEntities.put("eacute", 233);      
		 htmlEntities.put("ecirc", 234);		 htmlEntities.put("euml", 235);      
		 htmlEntities.put("igrave", 236);		 htmlEntities.put("iacute", 237);      
		 htmlEntities.put("icirc", 238);		 htmlEntities.put("iuml", 239);      
		 htmlEntities.put("eth", 240);			 htmlEntities.put("ntilde", 241);      
		 htmlEntities.put("ograve", 242);		 htmlEntities.put("oacute", 243);      
		 htmlEntities.put("ocirc", 244);		 htmlEntities.put("otilde", 245);      
		 htmlEntities.put("ouml", 246);			 htmlEntities.put("divide", 247);      
		 htmlEntities.put("oslash", 248);		 htmlEntities.put("ugrave", 249);      
		 htmlEntities.put("uacute", 250);		 htmlEntities.put("ucirc", 251);      
		 htmlEntities.put("uuml", 252);			 htmlEntities.put("yacute", 253);      
		 htmlEntities.put("thorn", 254);		 htmlEntities.put("yuml", 255);
	}
	
	/**
	 * Replaces named entities found in htmlEntities and decimal numeric entities such as "&#233;"
	 * with their single character. Anything else between '&' and ';' is written back exactly as
	 * found. A hexadecimal form such as "&#x41;" fails the decimal parse and is therefore kept as
	 * written. A null argument throws.
	 */
	public static String unescapeHTML(String textToUnescape) {
        // Output is never longer than the input, because each handled entity either shrinks to one
        // character or is copied back at its original length.
        StringBuffer content = new StringBuffer(textToUnescape.length());
        int lastPos = 0;
        int nextAmpPos = textToUnescape.indexOf("&");
        // Only a '&' followed by a ';' with no other '&' in between counts as an entity. For
        // example, "a &amp; b" becomes "a & b". In "&&lt;" the first '&' is left as text and
        // "&lt;" becomes '<'. lastPos moves only past handled entities, so unhandled '&'
        // characters stay in the copied run.
        while(nextAmpPos >= 0) {
            // Despite its name, this holds the position of the next '&', which bounds where a
            // matching ';' may be found.
            int nextSemiColonPos = textToUnescape.indexOf("&", nextAmpPos+1);
            int nextSemiPos = textToUnescape.indexOf(";", nextAmpPos+1);
             
            // only an entity if a ';' follows before the next '&'
            if ( nextSemiPos != -1 && (nextSemiColonPos == -1 || nextSemiPos < nextSemiColonPos) )
            {
                String entity = textToUnescape.substring(nextAmpPos+1, nextSemiPos);
                int replacementCodePoint = -1;
                try
                {
                    // A leading '#' selects decimal parsing, so "&#65;" gives 65, which is 'A'.
                    // Non-digits throw NumberFormatException, which is caught and leaves -1, so
                    // the entity is copied back unchanged.
                    if(entity.startsWith("#"))
                    	replacementCodePoint = Integer.parseInt(entity.substring(1),10);
                    else if(htmlEntities.containsKey(entity))
                    	replacementCodePoint = htmlEntities.get(entity);
                }
                catch(NumberFormatException e)
                {
                }
                // Copies the literal text between the end of the previous handled entity and this
                // '&'.
                content.append(textToUnescape.substring(lastPos,nextAmpPos));
                lastPos = nextSemiPos + 1;
                // Only values that fit in one char are converted. "&#128512;" is above 0xFFFF and
                // "&#-5;" is below zero, so both are written back as they appeared.
                if(replacementCodePoint >= 0 && replacementCodePoint <= 0xFFFF)
                    content.append((char)replacementCodePoint);
                else
                {
                    content.append('&');
                    content.append(entity);
                    content.append(';');
                }
            }
            // No '&' lies between this '&' and its ';', so searching on from just past this '&'
            // finds the same next candidate as searching from past the ';' would.
            nextAmpPos = textToUnescape.indexOf("&", nextAmpPos+1);
        }
        // Appends everything after the last handled entity, including any trailing '&' that had no
        // matching ';'.
        content.append(textToUnescape.substring(lastPos));
        return content.toString();
    }
	
	
	/**
	 * Returns true about half the time, because random(2) yields 0 or 1 from the shared generator.
	 */
	public static boolean AWCatIsDead() {
		return (random(2) == 1);
	}
	
	/**
	 * Set once errorAlert has started a dialog thread. While it is true, further errorAlert calls
	 * return -1 without showing anything.
	 */
	public static boolean errorAlertShowing = false;
	/**
	 * Shows a non-cancelable dialog on a new thread that has its own Looper. It returns 0 once
	 * that thread has started, or -1 if an alert is already flagged as showing. The cancel button
	 * finishes the activity. When allowsSendLog is true, a second button calls sendErrorsEmail.
	 */
	@Keep
	public static int errorAlert(final String message, final boolean allowsSendLog)
	{
		if( errorAlertShowing )
			return -1;
		
		Thread t = new Thread(new Runnable() { 
			 public void run() {
		        // The dialog is built on this new thread, so the thread needs a Looper before the
		        // dialog is created. Looper.loop then keeps the thread alive to deliver the
		        // dialog's events.
		        Looper.prepare();
				AlertDialog.Builder build = new AlertDialog.Builder(getActivity())
	    			.setMessage(message).setCancelable(false)
	    			.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    		    public void onClick(DialogInterface dialog, int which) {
		    		    	getActivity().finish();
		    		    }
		    		});
				if( allowsSendLog )
				{
					build.setPositiveButton("Send Log", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
					    	AWTools.sendErrorsEmail();
					    }
					});
				}
				build.show();
			    Looper.loop();
				Looper.getMainLooper().quit();
		    }
		});
		t.start();
		// The flag is set on the caller's thread right after the start call, so a later call made
		// from the same thread sees it and returns -1.
		errorAlertShowing = true;
		return 0;
	}
	
	@Keep
	public static void finishActivity() {
		// quitRequested is set before finish because unpackAsset checks it between copy chunks and
		// afterwards, so a copy in progress stops and its partial file is deleted.
		trace(AWTRACE_INFO, "AWTools.finishActivity: setting quitRequested");
        AWActivity act = getActivity();
        if( act != null )
        {
            act.quitRequested = true;
            act.finish();
        }
	}
	
	/**
	 * Reads versionName for the app's own package from PackageManager. If the package lookup
	 * fails, it returns an empty string.
	 */
	@Keep
	public static String getApplicationVersion() {
		String ret = "";
		PackageManager pm = getActivity().getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(), 0);
			ret = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Reads versionCode for the app's own package. If the package lookup fails, it returns 0.
	 */
	@Keep
	public static int getApplicationVersionNumber() {
		int ret = 0;
		PackageManager pm = getActivity().getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(), 0);
			ret = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Holds the last level passed to setBatteryInfo. getBatteryStatus and
	 * getRemainingBatteryPercent read it instead of querying the system.
	 */
	static public BatteryInfo batteryInfo = new BatteryInfo();

	
	@Keep
	public static void setBatteryInfo(int level) {
		// The byte cast keeps percentages from 0 to 100 intact. Values above 127 wrap around, so
		// 200 becomes -56.
		batteryInfo.level = (byte)level;
		setNativeBatteryInfo((byte)level);
	}
	public static native void setNativeBatteryInfo(byte level);
	
	/**
	 * Fills the caller's object from the cached level and always sets status to 0, so the result
	 * changes only after setBatteryInfo is called.
	 */
	@Keep
	public static void getBatteryStatus(BatteryInfo outInfo) {
		outInfo.status = 0;
		outInfo.level = batteryInfo.level;
	}
	
	
    /**
     * Plain holder for the width and height, in pixels, returned by getDisplayDimensions.
     */
    public static class DisplayDimensions{
        public int width;
        public int height;
    }

	/**
	 * On API 17 and later, getRealMetrics gives the full display size including system bars. Older
	 * releases first try the getRawWidth and getRawHeight methods by reflection, then fall back to
	 * getWidth and getHeight.
	 */
	@Keep
	public static DisplayDimensions getDisplayDimensions(){
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayDimensions displayDimensions = new DisplayDimensions();

	    if (Build.VERSION.SDK_INT >= 17) {
	    	//new pleasant way to get real metrics
	        DisplayMetrics realMetrics = new DisplayMetrics();
	        display.getRealMetrics(realMetrics);
	        displayDimensions.width = realMetrics.widthPixels;
	        displayDimensions.height = realMetrics.heightPixels;

	    } else {
	    	//older versions: raw size methods through reflection
	        try {
	            Method mGetRawH = Display.class.getMethod("getRawHeight");
	            Method mGetRawW = Display.class.getMethod("getRawWidth");
	            displayDimensions.width = (Integer) mGetRawW.invoke(display);
	            displayDimensions.height = (Integer) mGetRawH.invoke(display);
	        } catch (Exception e) {
				displayDimensions.width = display.getWidth();
				displayDimensions.height = display.getHeight();
				Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
			}
	    }
	    
		return displayDimensions;
	}
	
	/**
	 * Returns Secure.ANDROID_ID. When that is null or equals one of the two fixed strings checked
	 * here, it uses an ID stored under "deviceUniqueID" in the "com.drarolix.ctl" preferences,
	 * creating that ID the first time. The created ID is the hex form of a random long without
	 * leading zeros, so 255 would give "ff" and a negative value gives 16 hex digits.
	 */
	@Keep
	public static String getDeviceUniqueID() {
		Context context = getActivity();
		String deviceUniqueID = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID); 
		if( deviceUniqueID == null || deviceUniqueID.equals("0000000000000000") || deviceUniqueID.equals("00000000") )
		{
			SharedPreferences prefs = context.getSharedPreferences("com.drarolix.ctl", Context.MODE_PRIVATE);
			deviceUniqueID = prefs.getString("deviceUniqueID", null);
			if( deviceUniqueID == null )
			{
				deviceUniqueID = Long.toHexString((new Random()).nextLong());
				Editor edit = prefs.edit();
				edit.putString("deviceUniqueID", deviceUniqueID);
				// commit writes the preference synchronously, so later calls find and reuse the
				// same ID instead of generating a new one.
				edit.commit();
				trace(AWTRACE_DEBUG, "AWTools.getDeviceUniqueID: created random unique ID: " + deviceUniqueID);
			}
		}
		return deviceUniqueID;
	}
		
	/**
	 * Returns a readable name when the model string is "sdk" and returns Build.MODEL unchanged in
	 * every other case.
	 */
	@Keep
	public static String GetDeviceModel() {
		if (Build.MODEL.equals("sdk"))
		{
			return("Android Simulator");
		}
		return(Build.MODEL);
	}
	
	/**
	 * Treats the argument as an intent action string, not as a URI to parse. It returns true when
	 * at least one activity resolves that action with MATCH_DEFAULT_ONLY.
	 */
	@Keep 
	public static boolean hasIntent(String url)
	{
		PackageManager pm = getActivity().getPackageManager();
		Intent intent = new Intent();
		intent.setAction(url);
		int count = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size(); 
		if( count > 0 )
		{
			trace(AWTRACE_DEBUG, "hasIntent true");
			return true;
		}
		else
		{
			trace(AWTRACE_WARN, "hasIntent false");
			return false;
		}
	}
	
	/**
	 * Uses the same resolution check as hasIntent, fixed to the music player action.
	 */
	@Keep 
	public static boolean AWHasMusicForm()
	{
		PackageManager pm = getActivity().getPackageManager();
		Intent intent = new Intent(android.provider.MediaStore.INTENT_ACTION_MUSIC_PLAYER);
		int count = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size(); 
		if( count > 0 )
		{
			trace(AWTRACE_DEBUG, "AWHasMusicForm true");
			return true;
		}
		else
		{
			trace(AWTRACE_WARN, "AWHasMusicForm false");
			return false;
		}
	}
	
	/**
	 * Starts the music player on the UI thread. If no activity handles the action, it shows a
	 * toast instead.
	 */
	@Keep 
	public static void AWShowMusicForm()
	{
		runOnUiThread(new Runnable() { 
			 public void run() {
			        
		    	Intent emailIntent;
		    	emailIntent = new Intent(android.provider.MediaStore.INTENT_ACTION_MUSIC_PLAYER);
		            try {
		            	getActivity().startActivity(emailIntent);
		            } catch (ActivityNotFoundException e) {
		            	Toast.makeText(getActivity(), "There are no music player clients installed.", Toast.LENGTH_SHORT).show();
		            }			        
			    }
			});
	}	
	
	/**
	 * Delegates to launchBrowserURL, which opens the link in an external viewer.
	 */
	@Keep 
	public static void AWShowWebViewForm(String anURL)
	{
		AWTools.launchBrowserURL(anURL);
	}
	
    /**
     * Opens a "Share with" chooser for the given plain text on the UI thread, with a toast as the
     * fallback when no sharing client is found.
     */
    @Keep 
    public static void AWShowAndroidShare(final String anInfo)
    {
        runOnUiThread(new Runnable() {
            public void run() {

                Intent emailIntent;
                emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_TEXT, anInfo);
                try {
                    getActivity().startActivity(Intent.createChooser(emailIntent, "Share with"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "There are no sharing clients found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

	@Keep 
	public static String getSystemLanguage()
	{
		// The first call's result is discarded. The second returns the locale in language_COUNTRY
		// form, such as "en_US".
		Locale.getDefault();
		return Locale.getDefault().toString();
	}
	
	
	/**
	 * Returns the display density in dots per inch, such as 160 or 320, read from the default
	 * display's metrics.
	 */
	@Keep 
	public static int getDisplayDensity() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    return metrics.densityDpi;
	}
	
	
	/**
	 * No system wake lock is held. This clears the window's keep-screen-on flag instead, posted to
	 * the main looper because window flags must be changed on the UI thread. The activity is
	 * looked up again when the task runs, because it may have gone by then.
	 */
	@Keep 
	public static void releaseWakeLock() {
		queueEventOnMain(new Runnable () {
			public void run() {
				if( getActivity() != null )
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}
	
	/**
	 * Mirrors releaseWakeLock by setting the keep-screen-on flag on the main looper.
	 */
	@Keep 
	public static void acquireWakeLock() {
		queueEventOnMain(new Runnable () {
			public void run() {
				if( getActivity() != null )
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}
	
	/**
	 * Unlike hasIntent, this parses the string into a view URI and checks whether any default
	 * activity can open it.
	 */
	@Keep 
	public static boolean canOpenURL(String url)
	{
		PackageManager pm = getActivity().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		int count = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size(); 
		return count > 0;
	}
	
	/**
	 * Returns the cached level from setBatteryInfo, not a fresh reading from the system.
	 */
	@Keep 
	public static int getRemainingBatteryPercent() {
		return batteryInfo.level;
	}

	/**
	 * For a positive limit, returns a value from 0 to limit-1, taking the absolute value of the
	 * remainder. For example, nextLong giving -17 with limit 5 yields -2, then 2. A limit of 0
	 * returns 0.
	 */
	public static long random(long limit) {
		if (randomGenerator == null)
		    randomGenerator = new Random();
		if ( limit == 0 )
		    return 0;
		else
		  return Math.abs(randomGenerator.nextLong() % limit);
	}
	
	/**
	 * Returns a value from 0 to limit-1 using nextInt. A limit of 0 returns 0, and a negative
	 * limit makes nextInt throw IllegalArgumentException.
	 */
	public static int random(int limit) {
		if (randomGenerator == null)
		    randomGenerator = new Random();
		if ( limit == 0 )
		    return 0;
		else
		  return randomGenerator.nextInt(limit);
	}
	
	/**
	 * Seeds the shared generator, creating it first if needed, so both random overloads repeat
	 * their sequence after the same seed.
	 */
	public static void srand(long seed) {	    
	    if (randomGenerator == null)
	        randomGenerator = new Random();
	    randomGenerator.setSeed(seed);
	}

	/**
	 * Counts hundredths of a second since ticksEpoch. For example, 1500 ms after the epoch gives
	 * 150. The mask keeps the result non-negative, so the count wraps to 0 after 2^31 ticks, about
	 * 248 days.
	 */
	public static int getTicks() {
		return (int)((System.currentTimeMillis() - ticksEpoch)/10 & 0x7fffffff);
	}

	/**
	 * Returns null if no activity was ever set, if it was cleared, or if the weak reference's
	 * target has been collected.
	 */
	public static AWActivity getActivity() {
        
        if( activityRef != null )
        {
            return activityRef.get();
        }
        
        return null;
	}

    /**
     * Returns the current activity's gameView, or null when there is no activity.
     */
    public static GameView getGameView() {
        AWActivity activity = getActivity();
        return activity != null ? activity.gameView : null;
    }

    /**
     * A null argument is ignored, so this cannot clear the reference. clearActivity does that.
     */
    public static void setActivity(AWActivity activity) {
        
        if( activity != null )
        {
            activityRef = new WeakReference<AWActivity>(activity);
            trace(AWTRACE_DEBUG, "AWTools.setActivity(" + activity.hashCode() + ")");
        }
        
    }
    
    /**
     * Clears the reference only when the given activity is the current one. This stops an older
     * activity that is being torn down from erasing a newer activity registered after it.
     */
    public static void clearActivity(AWActivity activity) {
        
        AWActivity currentActivity = getActivity();
        if( currentActivity == activity )
        {
            trace(AWTRACE_DEBUG, "AWTools.clearActivity(" + currentActivity.hashCode() + "->null)");
            activityRef = null;
        }
        else
        {
            if( currentActivity == null )
            {
                trace(AWTRACE_DEBUG, "AWTools.clearActivity(already null)");
            }
            else
            {
                trace(AWTRACE_DEBUG, "AWTools.clearActivity(" + currentActivity.hashCode() + "!= " + activity.hashCode() + ")");
            }
        }
    }
    
	/**
	 * Held weakly so that this static field does not keep a destroyed activity alive.
	 */
	public static WeakReference<AWActivity> activityRef = null;
    
	/**
	 * Native entry point that queueNativeFunctions runs on the main looper.
	 */
	public static native void runAsyncFunctions();
	
	/**
	 * Returns DIRECT when Wi-Fi is connected, otherwise WIRELESS when mobile data is connected,
	 * otherwise NONE. Any exception, such as one caused by a missing activity or missing network
	 * info for a type, is caught and leaves the value already set.
	 */
	@Keep
	public static int getNetworkType() {
		int networkType = AWNETWORKTYPE_NONE;
		ConnectivityManager connectivityMgr;
		try {
			connectivityMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()){
				networkType = AWNETWORKTYPE_DIRECT;
			} else{
				if (connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()){
					networkType = AWNETWORKTYPE_WIRELESS;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkType;
	}
	
	/**
	 * Codes returned by getNetworkType.
	 */
	public static int AWNETWORKTYPE_NONE = 0;
	public static int AWNETWORKTYPE_WIRELESS = 1;
	public static int AWNETWORKTYPE_DIRECT = 2;
	
	/**
	 * Returns whether the active network is connected. When there is no active network, the info
	 * is null, the resulting exception is caught, and false is returned.
	 */
	@Keep 
	public static boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    return activeNetworkInfo.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Posts to the main looper and returns without waiting for the runnable. If there is no
	 * activity, the runnable is dropped silently.
	 */
	@Keep
	public static void queueEventOnMain(final Runnable runnable) {
		Activity act = getActivity();
		if( act != null )
		{
			new Handler(act.getMainLooper()).post(runnable);
		}
	}
	
	/**
	 * Posts a call to the native runAsyncFunctions onto the main thread. If there is no activity,
	 * nothing is queued.
	 */
	@Keep
	public static void queueNativeFunctions() {
		Activity act = getActivity();
		if( act != null )
		{
			new Handler(act.getMainLooper()).post(new Runnable () { public void run() { AWTools.runAsyncFunctions(); } } );
		}
	}
	
	/**
	 * Runs the runnable on the game view's GL thread through queueEvent. It is dropped when either
	 * the activity or its view is null.
	 */
	@Keep
	public static void queueEventOnView(final Runnable runnable) {
		AWActivity act = getActivity();
		if( act != null )
		{
			GLSurfaceView view = act.gameView;
			if( view != null )
			{
				view.queueEvent(runnable);
			}
		}
	}
	
	/**
	 * Uses Activity.runOnUiThread, which runs the runnable at once when already on the UI thread
	 * and posts it otherwise. With no activity, the runnable never runs, and an error is logged
	 * along with the current stack.
	 */
	@Keep
	public static void runOnUiThread(final Runnable runnable) {
		
		Activity act = getActivity();
		if( act != null )
		{
			act.runOnUiThread(runnable);
		}
		else
		{
			AWTools.trace(AWTools.AWTRACE_ERROR, "Attempt to runOnUiThread with null activity. Stack trace follows...");
			Thread.dumpStack();
		}
	}
	
	/**
	 * Uses the same own-looper thread as errorAlert, but has no showing flag, and its OK button
	 * only dismisses the dialog.
	 */
	@Keep
	public static void messageAlert(final String message)
	{
		
		Thread t = new Thread(new Runnable() { 
			public void run() {
		        Looper.prepare();
				new AlertDialog.Builder(getActivity())
	    			.setMessage(message).setCancelable(false)
	    			.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    		    public void onClick(DialogInterface dialog, int which) {
		    		    }
		    		})
	    			.show();
			    Looper.loop();
				Looper.getMainLooper().quit();
		    }
		});
		t.start();
	}
	
	/**
	 * unpackAsset may have written the file either to the package's external files folder or to
	 * internal storage, so this checks both and deletes whichever copies exist.
	 */
	public static void deleteDataFile(String fileName)
	{
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
		{
	        File extBaseDir = Environment.getExternalStorageDirectory();
            String packageName = getActivity().getPackageName();
	        File externalStorageFolder = new File(extBaseDir.getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + packageName + File.separatorChar + "files");
	        trace(AWTRACE_DEBUG, "check deleteDataFile " + externalStorageFolder);
			if( externalStorageFolder.exists() )
			{
				String pathName = externalStorageFolder.toString().concat(File.separator).concat(fileName);
				File tempFile = new File(pathName);		    
			    trace(AWTRACE_DEBUG, "check deleteDataFile " + tempFile);
			    if( tempFile.exists() )
			    {
				    trace(AWTRACE_DEBUG, "deleteDataFile " + pathName + ": " + tempFile.delete());
			    }
			}
		}
		
		File baseDir = getActivity().getFilesDir();

		String pathName = baseDir.toString().concat(File.separator).concat(fileName);
		File tempFile = new File(pathName);		    
	    trace(AWTRACE_DEBUG, "check deleteDataFile " + tempFile);
	    if( tempFile.exists() )
	    {
		    trace(AWTRACE_DEBUG, "deleteDataFile " + pathName + ": " + tempFile.delete());
	    }
	}

	/**
	 * Copies an asset to storage unless the destination already has a modification time of at
	 * least packageModDate. After a full copy, it stamps the file with packageModDate so later
	 * calls skip it. External storage is tried first when requested, enabled and mounted. An I/O
	 * failure there retries in internal storage, while a failure in internal storage shows an
	 * error alert.
	 */
	public static void unpackAsset(String fileName, long packageModDate, boolean unpackToCard)
	{
		if( getActivity().quitRequested )
			return;
		
		File baseDir = null;
		boolean usedExternalStorage = false;
		
        String externalStorageState = Environment.getExternalStorageState();
        
        // External storage is used only when all three conditions hold. Otherwise baseDir stays
        // null and the internal files directory is chosen below.
        if( unpackToCard && AWNDKLib.externalStorageEnabled && externalStorageState.equals(Environment.MEDIA_MOUNTED) )
        {
            File extBaseDir = Environment.getExternalStorageDirectory();
            String packageName = getActivity().getPackageName();
            baseDir = new File(extBaseDir.getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + packageName + File.separatorChar + "files");
            if( !baseDir.exists() )
            {
                baseDir.mkdirs();
            }
            usedExternalStorage = true;
        }
		
		if( baseDir == null )
		{
			baseDir = getActivity().getFilesDir();
		}
		
		String pathName = baseDir.toString().concat(File.separator).concat(fileName);
		File destFile = new File(pathName);
		
		// The copy sets lastModified to packageModDate, so an equal time means this exact package
		// was already unpacked.
		if( destFile.exists() && destFile.lastModified() >= packageModDate )
		{
			trace(AWTRACE_DEBUG, "unpackAsset " + pathName + ": already exists and up-to-date");
			return;
		}
		
		if( !destFile.exists() )
		{
			trace(AWTRACE_DEBUG, "unpackAsset " + pathName + ": does not exist");
		}
		else
		{
			trace(AWTRACE_DEBUG, "unpackAsset " + pathName + ": destFile date '" + destFile.lastModified() + "'; packageModDate '" + packageModDate + "'");
		}
		
		trace(AWTRACE_DEBUG, "unpackAsset " + pathName);
		
		// getInputStream returns null for a missing asset, in which case nothing is copied and no
		// file is created.
		InputStream inputStream = getInputStream(fileName);
		if( inputStream != null )
		{
			DataInputStream dataIn = new DataInputStream(inputStream);
			DataOutputStream dataOut = null;
			try {
				destFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(destFile);
				dataOut = new DataOutputStream(fos);
				boolean done = false;
				while( !done )
				{
					// copy in chunks of at most 4096 bytes; a smaller chunk is the last one
					int available = dataIn.available();
					if( available > 0 )
					{
						// available is read again on each pass. With 10000 bytes available, the
						// passes copy 4096, then 4096, then 1808, and that last chunk ends the
						// loop.
						if( available > 4096 )
							available = 4096;
						else
							done = true;
						byte[] buffer = new byte[available];
						dataIn.readFully(buffer);
						dataOut.write(buffer);
					}
					else
					{
						done = true;
					}
					// Checked between chunks so that finishActivity can stop a long copy. The
					// partial file is removed after the loop.
					if( getActivity().quitRequested )
						done = true;
				}
				try { fos.getFD().sync(); } catch (IOException e) { }
				dataOut.close();
				// The time is set after the stream is closed, so the final write cannot replace
				// the stamp.
				destFile.setLastModified(packageModDate);
			} catch (IOException e) {
				try {
					dataOut.close();
					dataIn.close();
				} catch (Exception e1) {
				}
				try {
					destFile.delete();
				} catch (Exception e1) {
				}
				
				// Retries with unpackToCard false, which sends the copy to the internal files
				// directory.
				if( usedExternalStorage )
				{
					unpackAsset(fileName, packageModDate, false);
				}
				else
				{
					trace(AWTRACE_ERROR, "failed to unpackAsset " + pathName);
					e.printStackTrace();
					errorAlert((String)getActivity().getPackageManager().getApplicationLabel(getActivity().getApplicationInfo())
							+ " needs more space to install than you currently have available on your device or SD card. Please free up some space and try again.", false);
				}
			}
			try {
				dataIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// A quit during or before the copy leaves a possibly incomplete file, so it is deleted
		// from both locations.
		if( getActivity().quitRequested )
		{
			trace(AWTRACE_WARN, "we received quit while installing datafiles. unpackAsset " + fileName);
			deleteDataFile(fileName);
		}
	}

	/**
	 * Chooses the directory with the same rules as unpackAsset, deletes any existing file, and
	 * writes the whole array. It returns true only after the stream has closed. On an I/O error,
	 * it deletes the file and returns false, without retrying in internal storage.
	 */
	public static boolean writeByteArrayToFile(String fileName, byte[] bytes, boolean unpackToCard)
	{
		File baseDir = null;
		boolean writeSuccessful = false;
		
        String externalStorageState = Environment.getExternalStorageState();
        
        if( unpackToCard && AWNDKLib.externalStorageEnabled && externalStorageState.equals(Environment.MEDIA_MOUNTED) )
        {
            File extBaseDir = Environment.getExternalStorageDirectory();
            String packageName = getActivity().getPackageName();
            baseDir = new File(extBaseDir.getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + packageName + File.separatorChar + "files");
            if( !baseDir.exists() )
            {
                baseDir.mkdirs();
            }
        }
		
		if( baseDir == null )
		{
			baseDir = getActivity().getFilesDir();
		}

		
		String pathName = baseDir.toString().concat(File.separator).concat(fileName);
		File tempFile = new File(pathName);
		
	    if( tempFile.exists() )
	    {
	    	tempFile.delete();
	    }
	    
	    trace(AWTRACE_DEBUG, "unpackAsset " + pathName);
	    
    	DataOutputStream dataOut = null;
    	try {
    		tempFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(tempFile);
            dataOut = new DataOutputStream(fos);
            dataOut.write(bytes);
            try { fos.getFD().sync(); } catch (IOException e) { }
            dataOut.close();
            writeSuccessful = true;
    	} catch (IOException e) {
    		try {
				dataOut.close();
			} catch (Exception e1) {
			}
            try {
				tempFile.delete();
			} catch (Exception e1) {
			}
            
    		writeSuccessful = false;
        }    
		return writeSuccessful;
	}
	
	/**
	 * On the UI thread, builds a subject from the app label, versionName and appStoreName, and a
	 * body from the native app info followed by the logcat dump, then opens a "Send Log" chooser.
	 * If reading the package info or the native call fails, the parts built so far are still sent.
	 */
	@Keep
	public static void sendErrorsEmail()
	{
        runOnUiThread(new Runnable() {
            public void run() {
                Intent emailIntent;
                
                PackageManager pm = getActivity().getPackageManager();
                StringBuffer subject = new StringBuffer();
                StringBuffer bodyText = new StringBuffer();
                
                try {
                    subject.append("Error Log for ");
                    subject.append(pm.getApplicationLabel(getActivity().getApplicationInfo()));
                    subject.append(" v");
                    subject.append(pm.getPackageInfo(getActivity().getPackageName(), 0).versionName);
                    AWActivity awActivity = getActivity();
                    String ver = awActivity.appStoreName;
                    subject.append(" (");
                    subject.append(ver == null ? "unknown" : ver);
                    subject.append(")");
                    bodyText.append(pm.getApplicationLabel(getActivity().getApplicationInfo()));
                    bodyText.append(" v");
                    bodyText.append(pm.getPackageInfo(getActivity().getPackageName(), 0).versionName);
                    bodyText.append(" suffered an error and had to quit. I hope this helps you to fix the problem!");
                    bodyText.append("\n\n--- Useful information for Example Studio ---\n");
                    bodyText.append(AWNDKLib.getAppInfo());
                } catch (NameNotFoundException e1) {
                    e1.printStackTrace();
                } catch (java.lang.UnsatisfiedLinkError e1) {
                    e1.printStackTrace();
                }
                
                File filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "logfile.txt");
                StringBuilder log = new StringBuilder();
                try{
                    // "logcat -d" dumps the current log buffer and exits, so readLine reaches the
                    // end of the stream instead of blocking.
                    Process process = Runtime.getRuntime().exec("logcat -d");
                    BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        log.append(line).append('\n');
                    }
                    bufferedReader.close();
                    process.destroy();
                    bodyText.append("\n\n--- Log File ---\n");
                    bodyText.append(log.toString());
                } catch (IOException e) {
                    trace(AWTRACE_DEBUG, "Exception reading logcat: " + e);
                }
                
                emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject.toString());
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText.toString());
                try {
                    getActivity().startActivity(Intent.createChooser(emailIntent, "Send Log"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "There are no email clients found.", Toast.LENGTH_SHORT).show();
                    trace(AWTools.AWTRACE_DEBUG, "ATTACHEMENT ERROR " + e);
                    e.printStackTrace();
                }                     
            }
            
        });
	}
	
	/**
	 * Opens a mail chooser on the UI thread with a fixed subject and an empty body, with a toast
	 * as the fallback when no mail client is found.
	 */
	@Keep
	public static void sendSupportEmail()
	{
		runOnUiThread(new Runnable() {
            public void run()
            {
            	
            	Intent emailIntent;
                emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Support");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(""));
                try {
                    getActivity().startActivity(Intent.createChooser(emailIntent, "Email Support"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "There are no email clients found.", Toast.LENGTH_SHORT).show();
                }                        
            }        
		});
	}
	
	/**
	 * Hides the soft keyboard for the game view's window, then re-allows rotation. This undoes the
	 * orientation lock taken by show_keyboard.
	 */
	@Keep
    public static void hide_keyboard() {
        trace(AWTRACE_DEBUG, "hide keyboard");
        InputMethodManager keyboard = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
        keyboard.hideSoftInputFromWindow(getActivity().gameView.getWindowToken(), 0); 
        setRotationIsAllowed(true);
    }

	/**
	 * While keepOrientation is true, the orientation is unlocked. Disallowing rotation locks it to
	 * the current portrait or landscape once, using sensor variants so the matching upside-down
	 * form still works, and clears the flag. Allowing rotation restores the unspecified
	 * orientation only when keepOrientationSaved is true.
	 */
	@Keep
	public static void setRotationIsAllowed(boolean isAllowed) {
		if( isAllowed )
		{
			if( AWActivity.keepOrientationSaved )
			{
				AWActivity.keepOrientation = true;
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
		else
		{
			if( AWActivity.keepOrientation )
			{
				AWActivity.keepOrientation = false;
				Configuration config = getActivity().getResources().getConfiguration();
				switch(config.orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					AWTools.trace(AWTools.AWTRACE_DEBUG, "Keep orientation : portrait ");
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					AWTools.trace(AWTools.AWTRACE_DEBUG, "Keep orientation : landscape ");
					break;
				// For an undefined orientation, the flag is still cleared but no lock is
				// requested.
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The lock is requested before the keyboard appears, so showing the keyboard cannot trigger a
	 * rotation that resizes the view.
	 */
	@Keep
    public static void show_keyboard() {
        trace(AWTRACE_DEBUG, "show keyboard");
        // Lock the current orientation while the keyboard is shown.
        setRotationIsAllowed(false);
        InputMethodManager keyboard = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
        keyboard.showSoftInput(getActivity().gameView, 0); 
    }

	
	/*
	 *  -----------------------------------------------------------------------
	 *   Customer Support tools
	 *  -----------------------------------------------------------------------
	 */
	@Keep
	public static String getPackageName() {
		Activity activity = getActivity();
		if( activity != null )
		{
			return activity.getPackageName();
		}
		return "";
	}
	
	/**
	 * Returns the data URI of the intent that launched the activity, or an empty string when there
	 * is no activity or no data.
	 */
	@Keep
	public static String getIntentData()
	{
		Activity activity = getActivity();
		if( activity == null )
			return "";
		Intent intent = activity.getIntent();
		Uri data = intent.getData();
		if( data != null )
		{
			return data.toString();
		}
		return "";
	}
	
	/**
	 * Opens the location with a view intent on the UI thread. If no activity can handle it, it
	 * shows a toast.
	 */
	@Keep
	public static void launchBrowserURL(final String location)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
		        try {
		        	Uri uri = Uri.parse(location);
		        	getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
		        }
		        catch ( ActivityNotFoundException e )
		        {
		        	Toast.makeText(getActivity(), "Failed to display page", Toast.LENGTH_SHORT).show();
		        }
			}
		});
	}
	
	/**
	 * Opens a packaged asset with random access. A single leading '/' is removed because asset
	 * paths are relative, so "/a/b.dat" opens "a/b.dat". A missing asset or a missing activity
	 * returns null. An empty path throws at charAt(0).
	 */
	public static InputStream getInputStream(String filePath) {
		InputStream retInputStream = null;
		
		if( filePath.charAt(0) == '/' )
		{
			filePath = filePath.substring(1);
		}
		
		try {
			Activity activity = getActivity();
			if( activity != null )
			{
				retInputStream = activity.getAssets().open(filePath, AssetManager.ACCESS_RANDOM);
			}
		}
		catch (IOException e) {
		}
		return retInputStream;
	}
	
	@Keep
	public static void reportTestHarnessComplete()
	{
		AWTools.trace(AWTools.AWTRACE_INFO, "reportTestHarnessComplete");
		Intent intent = new Intent("com.drarolix.testharness.RUN_COMPLETE");
		intent.setData(Uri.parse("activity://" + AWTools.getPackageName()));
		getActivity().sendBroadcast(intent);
	}
	
	/*
	 *  -----------------------------------------------------------------------
	 *   Logging
	 *  -----------------------------------------------------------------------
	 */
	/**
	 * Log messaging method
	 * @param aType trace type see AWTools.AWTRACE_*
	 * @param msg message to write
	 */
	public static void trace(int aType, String msg) {

		// Checked first, so no stack walk happens while logging is switched off.
		if (!AWTRACE_LEVEL) return;
		
		// Messages at every level except INFO get a caller prefix, such as "Foo:42(bar):msg",
		// built from the simple class name, line number and method name.
		if (aType != AWTRACE_INFO)
		{
			// Index 3 is taken as the frame that called trace, after the frames of the stack walk
			// itself and of trace.
			String className = Thread.currentThread().getStackTrace()[3].getClassName();
			int j = className.lastIndexOf(".");
			String firstClass = className.substring(j+1);
			String firstMethod = Thread.currentThread().getStackTrace()[3].getMethodName();
			int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
			 
			msg = firstClass + ":" + lineNumber + "(" + firstMethod + "):" + msg;
		}
		switch (aType)
		{
			case AWTRACE_NONE:
				break;
			case AWTRACE_DEBUG:
				Log.d("AWTRACE", msg);
				break;
			case AWTRACE_USER1:
			case AWTRACE_USER2:
			case AWTRACE_USER3:
			case AWTRACE_USER4:
			case AWTRACE_USER5:
				Log.v("AWTRACE", msg);
				break;
			case AWTRACE_INFO:
				Log.i("AWTRACE", msg);
				break;
			case AWTRACE_WARN:
				Log.w("AWTRACE", msg);
				break;
			case AWTRACE_ERROR:
				Log.e("AWTRACE", msg);
				break;
			case AWTRACE_FATAL:
				Log.wtf("AWTRACE", msg);
				break;
			// Levels outside the defined range are printed to System.err instead of being dropped.
			default:
				System.err.println(msg);
				break;
		}
	}
}
