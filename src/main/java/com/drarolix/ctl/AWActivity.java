/*
 * Boots and runs a game whose logic lives in the native library AWNDKLib, and keeps it in step
 * with the Android activity lifecycle. onCreate sets up crash reporting, analytics consent,
 * support chat and a battery receiver. It then prunes stale files, unpacks assets, lays a
 * "Loading" default view over a GameView and schedules a StartupTimerTask. runNDKStartup hands the
 * assets to native code and then starts the heartbeat timer through setTimer. That heartbeat is
 * stopped and restarted by onPause and onResume. The lifecycle methods send power, stop and
 * destroy events to AWNDKLib under a lock on AWNDKLib.class. A "runflag" file counts runs that
 * ended without a clean pause or stop, and after enough of them a recovery dialog offers to delete
 * saved data.
 */
package com.drarolix.ctl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarolix.aurora.AuAndroidAudioDevice;
import com.drarolix.ctl.sensor.AWAccelerometer;
import com.drarolix.ctl.util.AWTools;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.game.bridge.ActivityLifecycleListener;
import app.game.bridge.ActivityResultListener;
import app.game.bridge.GameView;
import app.game.bridge.RunningTimerTask;
import app.game.bridge.SaveFileFilter;
import app.game.bridge.StartupTimerTask;
import app.game.bridge.battery.BatteryReceiver;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Timer;

import proguard.annotation.Keep;

/**
 * This is the activity class that manages the starting and stopping of the
 * application and passes control to the native C++ code.
 * <p>
 * It is responsible for creating the main view group and the views inside it,
 * such as the default view and the game view (to display the graphics), and
 * for setting up crash reporting, analytics and support chat.
 * It takes care of switching away from and back to the app.
 * <p>
 * It also contains error handling.
 * <p>
 * This is an abstract class. Add all your title-specific functions to a
 * subclass.
 */

public abstract class AWActivity extends Activity {

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; within this class only
     * AW_DIALOG_ERROR_CONSIDERABLE is shown, from onResume.
     */
    private static final int AW_DIALOG_ERROR_CONSIDERABLE = 6;
    public static final int AW_DIALOG_RECOVERY_MODE = 7;
    private static final int AW_DIALOG_EXIT = 8;
    private static final int AW_DIALOG_CONFIRM_ADS = 9;

    /**
     * Root view group: the default (loading) view and the game view are both children, and their
     * z-order is switched by bringChildToFront.
     */
    public RelativeLayout mainLayout;

    /**
     * Checked at the start of every lifecycle method here; when set, onCreate only shows a fatal
     * alert, and the other methods skip all their work, so none of them touches the views, timers
     * or receiver that onCreate never set up.
     */
    public static boolean ndkLinkFailed;

    public AuAndroidAudioDevice audioDevice;

    /**
     * hasFocus and stopped together decide audio: onResume and onWindowFocusChanged enable the
     * audio device only when the window has focus and the activity is not stopped.
     */
    public boolean hasFocus = false;
    public boolean stopped = true;
    public boolean resumed = false;
    /**
     * While true, setTimer records a new rate without starting the running timer; onPause sets it
     * and onResume clears it.
     */
    public boolean paused;
    public GameView gameView;
    public AWNDKDefaultView defaultView;

    /**
     * Non-null from onCreate until runNDKStartup succeeds; while it is non-null, setTimer only
     * stores the requested rate in timerTicks.
     */
    public Timer startupTimer = null;

    /**
     * The heartbeat timer, running a RunningTimerTask every timerTicks * 10 ms; null when stopped.
     */
    public Timer runningTimer = null;
    /**
     * Last requested heartbeat rate in ticks of 10 ms. The initial 5 would mean 50 ms, but
     * onResume normally calls setTimer(1) during startup, so runNDKStartup then starts the
     * heartbeat at 10 ms.
     */
    public int timerTicks = 5;
    public boolean suppressRecovery = false;
    /**
     * Becomes true only when AWNDKLib.startApp returns a non-negative status.
     */
    public boolean startupComplete = false;
    /**
     * Cleared by the Continue and Restore Defaults buttons of the recovery dialogs and when the
     * accelerometer fails to enable; set back to true when a recovery dialog is shown or built.
     */
    public boolean continueRun = true;
    public AssetManager assetManager;

    /**
     * Static, so the sensor object is shared across activity instances; onCreate makes a new one
     * when accelerometerWanted is true, and onResume sets it to null if enabling fails.
     */
    public static AWAccelerometer m_accelerometer;

    public boolean accelerometerWanted = true;

    /**
     * Tick count from AWTools.getTicks taken each time the accelerometer is successfully enabled
     * in onResume.
     */
    public long accelerometerStartTicks;
    /**
     * Set by onResume when the run count reaches 3, at the same time as the recovery dialog is
     * shown.
     */
    public boolean recoveryRequested = false;
    /**
     * Once true, runNDKStartup aborts, setTimer only records rates, and onDestroy takes its quit
     * branch.
     */
    public boolean quitRequested;

    /**
     * Suffix rules for removeUnusedFile: a file in a files directory whose name ends with one of
     * these suffixes is deleted unless a keep rule or the rule's keepIfInBuild check spares it.
     */
    public ArrayList<ResRule> fileRules = new ArrayList<ResRule>();

    // Asset rules: the suffix of assets to unpack, and a flag passed on to AWTools.unpackAsset.
    public ArrayList<AssetRule> assetRules = new ArrayList<AssetRule>();
    /**
     * Suffixes that override fileRules in removeUnusedFile; nothing is added to it in this class,
     * so it is empty unless filled elsewhere before onCreate's pruning pass.
     */
    public ArrayList<KeepRule> keepRules = new ArrayList<KeepRule>();

    /**
     * Flag to say whether the app wants to keep the device orientation
     */
    static public boolean keepOrientation = false;

    /**
     * Value of keepOrientation saved when the activity was created
     */
    static public boolean keepOrientationSaved = false;

    /**
     * Every onActivityResult is forwarded to each listener here; being a HashSet, a listener added
     * twice is called once, and the call order is unspecified.
     */
    public HashSet<ActivityResultListener> activityResultListeners = new HashSet<ActivityResultListener>();

    /**
     * Held weakly so that registering does not keep a listener alive; each notification loop
     * removes entries whose referent has been collected.
     */
    public LinkedList<WeakReference<ActivityLifecycleListener>> lifecycleListeners = new LinkedList<>();

    public FirebaseAnalytics analytics;

    public String appStoreName = "unknown";

    /**
     * Registered for ACTION_BATTERY_CHANGED in onCreate and unregistered in onDestroy; both steps
     * are skipped when ndkLinkFailed is set.
     */
    public BatteryReceiver batteryReceiver = new BatteryReceiver();

    /**
     * Called when the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace level is taken from the build's DEBUG flag. The activity is registered with
        // AWTools first, because the code below, including the external-storage path, reads it
        // back through AWTools.getActivity.
        AWTools.AWTRACE_LEVEL = (Boolean) AWTools.getBuildConfigValue(this,"DEBUG");
        AWTools.setActivity(this);
        super.onCreate(savedInstanceState);
        AWTools.trace(AWTools.AWTRACE_INFO, new StringBuilder("AWActivity.onCreate(").append(this.hashCode()).append(") enters: m_defaultView=").append(defaultView).toString());

        // Installs crash reporting for both Java and native crashes before anything else can fail.
        Fabric.Builder builder = new Fabric.Builder(this);
        builder.kits(new Crashlytics(), new CrashlyticsNdk());
        Fabric.with(builder.build());

        // With the native library unlinked, only the alert is shown and onCreate returns before
        // any receiver, view or timer is created.
        if (ndkLinkFailed) {
            AWTools.trace(AWTools.AWTRACE_INFO, "NDK Library failed to link: skipping create and displaying alert");
            String appName = (String)this.getPackageManager().getApplicationLabel(this.getApplicationInfo());
            String message = "We're very sorry, but there was an error loading the game code, and "+appName+" must quit.";
            AWTools.errorAlert(message, true);
            return;
        }

        // Set up analytics
        SharedPreferences p = this.getSharedPreferences("com.drarolix.ctl", Context.MODE_PRIVATE);
        int consentInt = p.getInt("GDPRConsentInt", 0);
        AWNDKLib.setGDPRConsent(consentInt);
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(consentInt > 0);

        quitRequested = false;

        FreshchatConfig freshchatConfig=new FreshchatConfig("YOUR_FRESHCHAT_APP_ID","YOUR_FRESHCHAT_APP_KEY");

        AWTools.trace(AWTools.AWTRACE_INFO, "Calling Freshchat.init()");
        Freshchat.getInstance(this).init(freshchatConfig);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

	    mainLayout = new RelativeLayout(this);
        mainLayout.setContentDescription("Main View Group");
        mainLayout.setTag("Main View Group");
        assetManager = getAssets();

        // Each of these rules has keepIfInBuild false, so any matching file found at startup is
        // deleted whether or not an asset with that name exists in this build.
        fileRules.add(new ResRule(".pdb", false));
        fileRules.add(new ResRule("base.json", false));
        fileRules.add(new ResRule("overlay.json", false));
        fileRules.add(new ResRule(".downloading", false));

        // Assets ending in .sqlite are unpacked below with extractOnLaunch false.
        assetRules.add(new AssetRule(".sqlite", false));

        // Add default view
        defaultView = new AWNDKDefaultView(this.getApplication());
		LinearLayout.LayoutParams layoutParams;
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		defaultView.setLayoutParams(layoutParams);
        defaultView.setContentDescription("Default View");
		mainLayout.addView(defaultView);
        setContentView(mainLayout);
        AWTools.trace(AWTools.AWTRACE_INFO, "Context Thread name " + Thread.currentThread().getName() + " id = " + (Thread.currentThread().getId()));

        // Clears the window background drawable, so the content views alone paint the screen.
        getWindow().setBackgroundDrawable(null);

        AWTools.trace(AWTools.AWTRACE_INFO, "AWActivity.runStartup() enters");

        // Pruning pass: the package's external files directory is scanned first when external
        // storage is mounted, then the internal files directory, each entry tested by
        // removeUnusedFile against the top-level asset names.
        String state = Environment.getExternalStorageState();
        File filePath = this.getFilesDir();
        // Remove old resource and download files
        try {
            String[] assets = this.getAssets().list("");
            //Check in external storage area first
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File externalStorage = Environment.getExternalStorageDirectory();
                String packageName = AWTools.getActivity().getPackageName();
                // The external path is assembled by hand as <external
                // storage>/Android/data/<package name>/files.
                File dir = new File(externalStorage.getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + packageName + File.separatorChar + "files");
                AWTools.trace(AWTools.AWTRACE_DEBUG, "removeUnusedResFiles: checking "+dir);
                if(dir.exists()) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File child : files)
                            removeUnusedFile(child, assets);
                    }
                }
            }
            //then check inside app
            AWTools.trace(AWTools.AWTRACE_DEBUG, "removeUnusedResFiles: checking "+filePath);
            if (filePath.exists()) {
                File[] files = filePath.listFiles();
                if (files != null) {
                    for (File child : files)
                        removeUnusedFile(child, assets);
                }
            }
        } catch(Exception e) {
            AWTools.trace(AWTools.AWTRACE_DEBUG,"removeUnusedResFiles: caught exception "+e);
        }

        try {
            // The APK file's modification time is passed to AWTools.unpackAsset with each matching
            // asset. Every top-level asset is tested against every asset rule, so an asset
            // matching two suffixes would be unpacked once per rule.
            long apkDate = new File(this.getPackageCodePath()).lastModified();
            String[] assets = this.getAssets().list("");
            for (int s=0; s<assets.length; s++) {
                String asset = assets[s];
                for (AssetRule a : assetRules) {
                    if (asset.endsWith(a.suffix))
                        AWTools.unpackAsset(asset, apkDate, a.extractOnLaunch);
                }
            }
        } catch (IOException e) {
        }

        // The audio device is created once and kept if it already exists.
        if (audioDevice == null)
            audioDevice = new AuAndroidAudioDevice();

        // When a quit was requested or the activity is finishing, no game view is added and no
        // startup timer is scheduled.
        if (quitRequested) {
            AWTools.trace(AWTools.AWTRACE_INFO, "AWActivity.runStartup() exits (quit requested)");
        } else if (this.isFinishing()) {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "AWActivity.runStartup() exits (activity isFinishing)");
        } else {
            AWTools.trace(AWTools.AWTRACE_INFO, "AWActivity.runStartup creating AWNDKView");
            // An existing game view is reused rather than replaced; only its layout parameters are
            // set again before it is added.
            if (gameView == null) {
                gameView = new GameView(this.getApplication());
                gameView.setContentDescription("Game View");
                gameView.setTag("Game View");
            }
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            gameView.setLayoutParams(layoutParams);
            mainLayout.addView(gameView);
            AWTools.trace(AWTools.AWTRACE_INFO, "AWActivity.runStartup added AWNDKView");
            // Adding the game view put it on top, so the default view is brought back in front and
            // labelled "Loading" until removeDefaultView takes it away.
            if (defaultView != null) {
                mainLayout.bringChildToFront(defaultView);
                defaultView.title = "Loading";
                defaultView.subtitle = "";
            }

            //Start a timer that will call the startup NDK code once all the SDK intialisation etc has finished
            startupTimer = new Timer();
            // Runs every 20 ms after a first 20 ms delay. While startupTimer is non-null,
            // setTimer only records rates.
            startupTimer.scheduleAtFixedRate(new StartupTimerTask(this), 20, 20);
            AWTools.trace(AWTools.AWTRACE_INFO, "AWActivity.runStartup scheduled AWStartupTimerTask");

            AWTools.trace(AWTools.AWTRACE_INFO, "AWActivity.runStartup() exits");
        }

        // A new accelerometer object replaces the static one on each create while
        // accelerometerWanted is true; it is enabled only in onResume.
        if (accelerometerWanted) {
            m_accelerometer = new AWAccelerometer();
            AWTools.trace(AWTools.AWTRACE_DEBUG,"created accelerometer object");
        }

        // Records keepOrientation as it stands at create time, before onPause can clear it.
        keepOrientationSaved = keepOrientation;
        AWTools.errorAlertShowing = false;

        AWTools.trace(AWTools.AWTRACE_INFO, new StringBuilder("AWActivity.onCreate(").append(this.hashCode()).append(") exits").toString());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onPause() {
        AWTools.trace(AWTools.AWTRACE_INFO, new StringBuilder("AWActivity.onPause(").append(this.hashCode()).append(") enters").toString());

        // super.onPause runs before the ndkLinkFailed check, so the framework's own pause always
        // happens even when everything else is skipped.
        super.onPause();
        if (ndkLinkFailed) {
            AWTools.trace(AWTools.AWTRACE_INFO, "NDK Library failed to link: skipping pause");
            return;
        }

        resumed = false;
        stopped = true;

        // The power-off event runs on the game view's queue, not on the UI thread, and holds the
        // AWNDKLib.class lock so it cannot overlap other native calls made under the same lock.
        if (gameView != null) {
            gameView.queueEvent(new Runnable() {
                public void run() {
                    synchronized (AWNDKLib.class) {
                        AWTools.trace(AWTools.AWTRACE_INFO, "AWActivity.onPause{" + getApplication() + "}: calling AWNDKLib.onPowerEvent(false)");
                        AWNDKLib.onPowerEvent(false);
                        AWTools.trace(AWTools.AWTRACE_INFO, "AWActivity.onPause: finished AWNDKLib.onPowerEvent");
                    }
                }
            });
            AWTools.trace(AWTools.AWTRACE_INFO, "AWActivity.onPause: m_gameView.queueEvent called");
        }

        paused = true;
        // setTimer(0) cancels the heartbeat. During startup it only stores 0, so a later
        // successful runNDKStartup starts no heartbeat until onResume asks for 1 again.
        setTimer(0);

        if (audioDevice != null) {
            audioDevice.enable(false);
        }

        AWTools.releaseWakeLock();

        if (m_accelerometer != null) {
            m_accelerometer.enable(false);
            AWTools.trace(AWTools.AWTRACE_DEBUG,"accelerometer disabled");
        }

        // keepOrientation acts once: the first pause after it is set locks the requested
        // orientation to the sensor variant of the current one and clears the flag. An orientation
        // that is neither portrait nor landscape leaves the request unchanged.
        if (keepOrientation) {
            this.keepOrientation = false;
            // lock the current orientation
            switch (AWTools.getActivity().getResources().getConfiguration().orientation) {
                case (Configuration.ORIENTATION_PORTRAIT):
                    AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    AWTools.trace(AWTools.AWTRACE_DEBUG,"Keep orientation : portrait ");
                    break;
                case (Configuration.ORIENTATION_LANDSCAPE):
                    AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    AWTools.trace(AWTools.AWTRACE_DEBUG,"Keep orientation : landscape ");
                    break;
            } // end switch
        } // end keep orientation

        // Deleting the run flag marks this run as having ended cleanly, so onResume's next count
        // starts again from 0.
        deleteRunFlag();
        // Tell listeners that the activity is paused
        for (ListIterator<WeakReference<ActivityLifecycleListener>> iter = lifecycleListeners.listIterator(); iter.hasNext();) {
            WeakReference<ActivityLifecycleListener> l = iter.next();
            if (l.get() != null)
                l.get().onActivityPaused(this);
            else
                iter.remove();
        }

        // The game view is paused last, after the power-off event has been queued to it and the
        // listeners have been told.
        if (gameView != null) {
            AWTools.trace(AWTools.AWTRACE_INFO, "AWActivity.onPause: AWNDKView pausing");
            gameView.onPause();
            AWTools.trace(AWTools.AWTRACE_INFO, "AWActivity.onPause: AWNDKView paused");
        }

        AWTools.trace(AWTools.AWTRACE_INFO, new StringBuilder("AWActivity.onPause(").append(this.hashCode()).append(") exits").toString());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        AWTools.trace(AWTools.AWTRACE_INFO, new StringBuilder("AWActivity.onResume(").append(this.hashCode()).append(") enters").toString());
        super.onResume();
        if (ndkLinkFailed) {
            AWTools.trace(AWTools.AWTRACE_INFO, "NDK Library failed to link: skipping resume");
            return;
        }

        resumed = true;

        if (gameView != null) gameView.onResume();
        stopped = false;
        // Audio is turned on here only if the window already has focus; otherwise
        // onWindowFocusChanged turns it on when focus arrives.
        if (hasFocus && audioDevice != null) {
            audioDevice.enable(true);
        }

        // paused must be cleared before setTimer, which only records the rate while paused.
        paused = false;
        setTimer(1);
        if (m_accelerometer != null) {
            // A nonzero result from enable counts as failure. The object is then dropped and
            // accelerometerWanted cleared, so later resumes of this activity do not try again.
            int res = m_accelerometer.enable(true);
            if (res != 0) {
                // No accelerometer present or other problem initialising.
                // Do not try again.
                AWTools.trace(AWTools.AWTRACE_ERROR,"no Accelerometer detected");
                continueRun = false;
                accelerometerWanted = false;
                m_accelerometer.enable(false);
                m_accelerometer = null;
            } else {
                accelerometerStartTicks = AWTools.getTicks();
                AWTools.trace(AWTools.AWTRACE_DEBUG,"accelerometer enabled");
            }
        }

        // The version code, as a string, is the second line of the run flag; a failed package
        // lookup stores "unknown" instead.
        PackageManager packageManager = this.getPackageManager();
        String versionLabel;
        try {
            PackageInfo info = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionLabel = Integer.toString(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionLabel = "unknown";
        }

        // count the runs of this version; the flag file is deleted again when the app pauses or stops cleanly
        File filePath = this.getFilesDir();
        String flagFilename = new StringBuilder().append(filePath.toString()).append(File.separator).append("runflag").toString();
        File flagFile = new File(flagFilename);
        int currentRuns = 0;
        AWTools.trace(AWTools.AWTRACE_DEBUG,"AWActivity.incrementRunFlag: flag file '"+flagFilename+"', version '"+versionLabel+"'");
        try {
            // createNewFile returns true only when no flag existed, and the count then stays 0. A
            // failed read or parse also leaves it at 0, and a stored version that differs from the
            // current one resets it to 0.
            boolean created = flagFile.createNewFile();
            if (!created) {
                BufferedReader fileReader = new BufferedReader(new FileReader(flagFile));
                String line = fileReader.readLine();
                String line2 = fileReader.readLine();
                fileReader.close();

                currentRuns = Integer.parseInt(line);

                if (line2.equals(versionLabel))
                    AWTools.trace(AWTools.AWTRACE_DEBUG,"AWActivity.incrementRunFlag: current count '" + currentRuns + "'");
                else {
                    AWTools.trace(AWTools.AWTRACE_DEBUG,"AWActivity.incrementRunFlag: new version '" + versionLabel + "' vs '" + line2 + "'");
                    currentRuns = 0;
                }
            }
        } catch (Exception e) {
            AWTools.trace(AWTools.AWTRACE_WARN, new StringBuilder("AWActivity.incrementRunFlag() caught exception: ").append(e.toString()).toString() );
        }
        // Worked trace: a clean previous exit gives 0, so 1 is written; one unclean exit reads 1
        // and writes 2, and the advertising directories are removed; a second reads 2, reaches 3,
        // and the recovery dialog is shown instead.
        currentRuns++;
        // AWAdManager is looked up by reflection, so its absence, or any failure of the static
        // call, is only logged and startup continues.
        if(currentRuns >= 2){
            try {
                Class<?> adManagerClass = Class.forName("com.drarolix.ctl.AWAdManager");
                Method removeAdsMethod = adManagerClass.getMethod("removeAllAdvertisingDirectories");
                removeAdsMethod.invoke(null);
            } catch (Exception e) {
                //Removal failed, but we can continue anyway
                AWTools.trace(AWTools.AWTRACE_WARN, new StringBuilder("Attempt to run removeAllAdvertisingDirectories caught exception: ").append(e.toString()).toString() );
            }
        }
        // From 3 onwards the flag is not rewritten and still holds 2, so every resume reaches 3
        // again and shows the dialog until a clean pause or stop deletes the file.
        if (currentRuns < 3) {
            try {
                FileWriter fileWriter = new FileWriter(flagFile);
                fileWriter.write(Integer.toString(currentRuns) + "\n" + versionLabel + "\n");
                fileWriter.close();
                AWTools.trace(AWTools.AWTRACE_DEBUG,"AWActivity.incrementRunFlag: written new count '" + currentRuns + "'");
            } catch (Exception e) {
                AWTools.trace(AWTools.AWTRACE_WARN, new StringBuilder("AWActivity.incrementRunFlag() caught exception: ").append(e.toString()).toString() );
            } // end try
        } else {
            // the previous app failed to finish correctly... do we continue or nuke?
            recoveryRequested = true;
            continueRun = true;
            // Keeps the startup timer from checking the accelerometer while the recovery dialog is up.
            accelerometerWanted = false;
            this.showDialog(AW_DIALOG_ERROR_CONSIDERABLE);
        }

        // Tell listeners that the activity is resuming
        for (ListIterator<WeakReference<ActivityLifecycleListener>> iter = lifecycleListeners.listIterator(); iter.hasNext();) {
            WeakReference<ActivityLifecycleListener> l = iter.next();
            if (l.get() != null)
                l.get().onActivityResumed(this);
            else
                iter.remove();
        }

        AWTools.trace(AWTools.AWTRACE_INFO, new StringBuilder("AWActivity.onResume(").append(this.hashCode()).append(") exits").toString());
    }

    /**
     * Posts to the UI thread and does nothing unless the activity, the main layout, the default
     * view and the game view all exist. Because it sets defaultView to null, a second call returns
     * early and also skips the navigation bar step.
     */
    public static void removeDefaultView() {
        AWTools.trace(AWTools.AWTRACE_DEBUG,"AWActivity.removeDefaultView() enters");
        AWTools.runOnUiThread(new Runnable() {
            public void run() {
                AWActivity appActivity = AWTools.getActivity();
                if (appActivity == null || appActivity.mainLayout == null || appActivity.defaultView == null || appActivity.gameView == null)
                    return;
                AWTools.trace(AWTools.AWTRACE_DEBUG,"AWActivity.removeDefaultView() trying...");
                try {
                    appActivity.mainLayout.removeView(appActivity.defaultView);
                    appActivity.defaultView = null;
                    // The game view takes focus and is brought to the front once the loading view
                    // is gone.
                    appActivity.gameView.requestFocus();
					appActivity.mainLayout.bringChildToFront(appActivity.gameView);
                    AWTools.trace(AWTools.AWTRACE_DEBUG,"AWActivity.removeDefaultView() done");
                } catch (Exception e) {
                    AWTools.trace(AWTools.AWTRACE_ERROR,"AWActivity.removeDefaultView() FAIL");
                }
				// On Lollipop and later the navigation bar colour comes from a color resource
				// named navbarColour looked up by name; if the lookup finds nothing, getIdentifier
				// returns 0, getColor throws, and the failure is only logged.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				    try {
                        String packageName = appActivity.getPackageName();
                        int resourceId = appActivity.getResources().getIdentifier(packageName + ":color/navbarColour", null, null);
                        appActivity.getWindow().setNavigationBarColor(appActivity.getResources().getColor(resourceId));
                        appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        appActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    } catch (Exception e) {
                        AWTools.trace(AWTools.AWTRACE_WARN, new StringBuilder("AWActivity.setNavigationBarColour() caught exception: ").append(e.toString()).toString());
                    }
				}
            }
        });
    }

    /**
     * Maps a status code to an alert and always returns 1. Negative codes are fatal except -17,
     * which gets a non-fatal alert naming the screen resolution; 0 and positive codes get a plain
     * message alert, e.g. -3 gives a fatal alert ending "Error code -3." and 4 a message alert.
     */
    @Keep
    static public int onError(final int errorCode) {

        String appName = (String)AWTools.getActivity().getPackageManager().getApplicationLabel(AWTools.getActivity().getApplicationInfo());
        String message;
        boolean fatal = errorCode < 0;

        if (errorCode == -17) {
            // the screen size is not supported
            int renderWidth;
            int renderHeight;
            // Any exception while reading the game view's size, including a null game view, falls
            // back to the display metrics of the default display.
            try {
                renderWidth = AWTools.getActivity().gameView.getWidth();
                renderHeight = AWTools.getActivity().gameView.getHeight();
            }
            catch (Exception e) {
                DisplayMetrics metrics  =  new  DisplayMetrics();
                WindowManager windowManager  =  AWTools.getActivity().getWindowManager();
                windowManager.getDefaultDisplay().getMetrics( metrics );
                renderWidth = metrics.widthPixels;
                renderHeight = metrics.heightPixels;
            }
            message = new StringBuilder("We're very sorry, but ").append(appName).append(" is not designed to run on your device, which has a screen resolution of ").append(renderWidth).append("x").append(renderHeight).append(".").toString();
            AWTools.errorAlert(message, false);
        } else if (fatal) {
            message = new StringBuilder("We're very sorry, but ").append(appName).append(" suffered an internal error and must quit.\n\nWe'd love to know about and fix this! It will really help us if you email an application log to us, which contains no personal data.\n\nThanks for your help!\n Error code ").append(errorCode).append(".").toString();
            AWTools.errorAlert(message, fatal);
        } else {
            message = new StringBuilder("We're very sorry, but ").append(appName).append(" suffered an internal error.\n\nWe'd love to know about and fix this! It will really help us if you contact our support team, reporting error code ").append(errorCode).append(".\n\nThanks for your help!").toString();
            AWTools.messageAlert(message);
        }

        // ------------------------------------------------------------------------------------------------
        // report the error via the Flurry module, if present

        try {
            // The error is reported through an AWFlurry object created by reflection; if that
            // class or method is missing, or the call fails, the exception is swallowed.
            Class<?> flurryClass = Class.forName("com.drarolix.ctl.flurry.AWFlurry");
            Object flurryInstance = flurryClass.newInstance();
            Method reportMethod = flurryClass.getMethod("reportError", String.class, String.class);

            reportMethod.invoke(flurryInstance,"onError","AWStatusType " + errorCode);
        } catch (Exception e) {
        }

        return 1;
    }

    /**
     * Static entry point that forwards to setTimer on the current activity and does nothing when
     * AWTools has none.
     */
    @Keep
    static public void staticSetTimer(int ticks) {
        AWActivity activity =  AWTools.getActivity();
        if (activity != null)
            activity.setTimer(ticks);
    }

    /**
     * The result of delete is ignored, so a missing flag file is not an error.
     */
    public void deleteRunFlag() {
        File filePath = this.getFilesDir();
        String flagFilename = new StringBuilder().append(filePath.toString()).append(File.separator).append("runflag").toString();
        File flagFile = new File(flagFilename);
        flagFile.delete();
        AWTools.trace(AWTools.AWTRACE_DEBUG,"AWActivity.deleteRunFlag: deleted flag file '"+flagFilename+"'");
    }

    /**
     * Sets the heartbeat rate, where the period is ticks * 10 ms. The checks run in order: during
     * startup only store the rate; 0 cancels the timer; the same rate with a timer running changes
     * nothing; when quitting or paused only store the rate; otherwise any old timer is replaced by
     * a new one.
     */
    public void setTimer(int ticks) {

        if (startupTimer != null) {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "AWActivity.setTimer(): startup timer has not finished");
            // keep the rate; runNDKStartup applies it once the startup has completed
            timerTicks = ticks;
            return;
        } // end if !null startup timer

        if (ticks == 0) {
            // 0 ticks stops the running timer
            if (runningTimer != null) {
                AWTools.trace(AWTools.AWTRACE_DEBUG,new StringBuilder("AWActivity:setTimer() cancelled timer (").append(runningTimer.hashCode()).append(")").toString());
                runningTimer.cancel();
                runningTimer = null;
            }
            timerTicks = ticks;
            return;
        }

        int periodInTens = 10; // the timer period is ticks * 10 milliseconds
        // Leaving a timer that already runs at the requested rate avoids restarting it and
        // resetting its phase, e.g. a repeated setTimer(1).
        if (ticks == timerTicks && runningTimer != null) {
            timerTicks = ticks;
            return;
        }

        // The stored rate is not applied now; after a pause, onResume's setTimer(1) starts the
        // timer again.
        if (quitRequested || paused) {
            timerTicks = ticks;
            return;
        }

        if (runningTimer != null) {
            AWTools.trace(AWTools.AWTRACE_DEBUG, new StringBuilder("AWActivity.setTimer: cancelling old timer(").append(runningTimer.hashCode()).append(")").toString());
            runningTimer.cancel();
            runningTimer = null;
        }
        runningTimer = new Timer();
        AWTools.trace(AWTools.AWTRACE_DEBUG, new StringBuilder("AWActivity.setTimer: created new timer(").append(runningTimer.hashCode()).append(") at ").append(ticks).append(" ticks").toString());
        // Example: ticks 1 gives a 10 ms first delay and period, ticks 5 gives 50 ms. If
        // scheduling throws IllegalStateException the timer field is cleared, but timerTicks is
        // still updated below.
        try {
            runningTimer.scheduleAtFixedRate(new RunningTimerTask(this), ticks * periodInTens, ticks * periodInTens);
        } catch (IllegalStateException e1) {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "AWActivity:setTimer() exception scheduling new timer: " + e1);
            runningTimer = null;
        }
        timerTicks = ticks;
    }

    /**
     * Takes one directory entry and removes it when its name ends with a fileRules suffix, unless
     * a keepRules suffix also matches or, for a rule with keepIfInBuild, the name equals a
     * top-level asset name. File.delete removes only files and empty directories.
     */
    public void removeUnusedFile(File inDir, String[] assets) {
        // Every rule is tested in turn, so a name matching several rules is judged once per rule.
        for (ResRule r : fileRules) {
            String fn = inDir.getName();

            if (fn.endsWith(r.suffix)) {
                // Assume this file should be removed unless we find a matching "keep" rule
                boolean shouldRemove = true;
                for (KeepRule k : keepRules) {
                    if (fn.endsWith(k.suffix))
                        shouldRemove = false;
                }
                if (shouldRemove == false) {
                    AWTools.trace(AWTools.AWTRACE_DEBUG,new StringBuilder().append("checkAndRemoveFileIfNecessary: file ").append(fn).append(" should be kept").toString());
                }
                else if (r.keepIfInBuild) {
                    if (Arrays.asList(assets).contains(fn)) {
                        AWTools.trace(AWTools.AWTRACE_DEBUG,new StringBuilder().append("checkAndRemoveFileIfNecessary: file ").append(fn).append(" exists in this build").toString());
                        // Do not delete this file as its name matched an asset in this build
                        shouldRemove = false;
                    }
                }

                if (shouldRemove) {
                    // No matching asset in this build, so delete the file
                    inDir.delete();
                    AWTools.trace(AWTools.AWTRACE_DEBUG,new StringBuilder().append("checkAndRemoveFileIfNecessary: file ").append(fn).append(" has been removed").toString());
                }
            } // end if filename ends in the rules     extension
        } // end loop through rules
    }

    /**
     * Hands the asset manager and the list of .pdb asset folders to native startup, then swaps the
     * startup timer for the heartbeat. Returning early on a quit request or a missing activity
     * leaves startupTimer set.
     */
    public void runNDKStartup() {

        //Check activity has not been destroyed
        if (quitRequested || AWTools.getActivity() == null) {
            AWTools.trace(AWTools.AWTRACE_DEBUG,"AWActivity.runNDKStartup: null activity or quit requested - abort");
            return;
        }
        AWTools.trace(AWTools.AWTRACE_INFO,"AWActivity.runNDKStartup: application startup");

        // Scan assets for PDB files:
        ArrayList<String> pdbMatches = new ArrayList<String>();
        // An asset name ending in .pdb is kept only when listing it returns entries, i.e. it is a
        // non-empty folder: an "x.pdb" folder holding 3 files is passed on, while an empty one or
        // a plain file is not.
        try {
            String[] assets = assetManager.list("");
            for (String s: assets) {
                if (s.endsWith(".pdb")) {
                    // Check if it's a folder with some contents:
                    String[] files = assetManager.list(s);
                    if (files.length > 0) {
                        AWTools.trace(AWTools.AWTRACE_INFO,"AWActivity.runNDKStartup: ASSETS(J): " + s);
                        pdbMatches.add(s);
                    }
                }
            }
        } catch (IOException e) {
            AWTools.trace(AWTools.AWTRACE_INFO,"AWActivity.runNDKStartup: ASSETS(J) exception: " + e);
        }
        // The matches are copied into an array sized exactly to the list for the native call.
        String[] pdbs = new String[pdbMatches.size()];
        pdbMatches.toArray(pdbs);

        boolean abort;
        int status;
        // startApp runs under the same AWNDKLib.class lock as the other native calls, and any
        // negative status aborts startup.
        synchronized (AWNDKLib.class) {
            status = AWNDKLib.startApp(this, assetManager, pdbs);
            abort = (status < 0);
        }

        // On failure startupComplete stays false and startupTimer stays non-null. Later setTimer
        // calls then keep only recording the rate, and the heartbeat never starts.
        if (abort) {
            // -15 gets its own non-fatal expiry alert; any other negative status goes through
            // onError.
            if (status == -15) {
                // beta build has expired
                AWTools.errorAlert("This application is beta and has now expired", false);
                AWTools.trace(AWTools.AWTRACE_ERROR,"AWActivity.runNDKStartup: application expired");
            } else {
                onError(status);
                AWTools.trace(AWTools.AWTRACE_ERROR,"AWActivity.runNDKStartup: application startup failed: status " + status);
            }
            return;
        }
        AWTools.trace(AWTools.AWTRACE_INFO,"AWActivity.runNDKStartup: application startup complete");
        startupComplete = true;

        // Must be cleared before setTimer, because while startupTimer is non-null setTimer only
        // records the rate and starts no heartbeat.
        startupTimer = null;
        setTimer(timerTicks); // kick off the heartbeat that makes the game actually run
    }

    /**
     * A suffix that keeps a file from removal by removeUnusedFile, which matches it with endsWith.
     */
    public static class KeepRule {
        public String suffix;
        public KeepRule(String filename, boolean isError){
            suffix = filename;
        }

        /**
         * Treats a KeepRule as equal only to a String with the same text as its suffix, logging
         * each comparison.
         */
        public boolean equals(Object o){
            AWTools.trace(AWTools.AWTRACE_DEBUG,"Comparing "+this+" with "+o);
            return (o instanceof String) && ((String)o).equals(suffix);
        }
    }

    /**
     * A suffix to remove at startup; keepIfInBuild spares a matching file whose name equals a
     * top-level asset name.
     */
    public static class ResRule {
        public String suffix;
        public boolean keepIfInBuild;
        public ResRule(String filename, boolean inBuild){
            suffix = filename;
            keepIfInBuild = inBuild;
        }
    }

    /**
     * A suffix of top-level assets to unpack in onCreate; extractOnLaunch is passed unchanged to
     * AWTools.unpackAsset.
     */
    public static class AssetRule {
        public String suffix;
        public boolean extractOnLaunch;
        public AssetRule(String filename, boolean incremental){
            suffix = filename;
            extractOnLaunch = incremental;
        }
    }

    /**
     * The framework handles the result first, then each registered listener gets the same request
     * code, result code and intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AWTools.trace(AWTools.AWTRACE_DEBUG, "AWActivity.onActivityResult("+requestCode+") called");
        for (ActivityResultListener activityResultListener : activityResultListeners)
            activityResultListener.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void onConfigurationChanged(Configuration newConfig) {

        if (gameView != null) {
            AWTools.trace(AWTools.AWTRACE_INFO,new StringBuilder("AWActivity.onConfigurationChanged: View   w=").append(gameView.getWidth()).append(", h=").append(gameView.getHeight()).toString());
        } else
            AWTools.trace(AWTools.AWTRACE_INFO,"AWActivity.onConfigurationChanged (m_gameView is null)");


        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;

        // The application label is put into every dialog's message.
        String appName = (String)AWTools.getActivity().getPackageManager().getApplicationLabel(AWTools.getActivity().getApplicationInfo());
        // Each case sets its own button texts and listeners, replacing this default.
        String positive = "Restore Defaults";
        String negative;

        final android.content.DialogInterface.OnClickListener negativeListener;
        final android.content.DialogInterface.OnClickListener positiveListener;
        switch (id) {
        // Confirms exit: No does nothing, and Yes stops the native code under the lock and then
        // finishes the activity.
        case AW_DIALOG_EXIT:
            builder = new AlertDialog.Builder(this)
            .setMessage("Are you sure you want to exit "+appName+"?");
            negative = "No";
            negativeListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    // quitRequested is set before finish, so onDestroy takes its quit branch and
                    // runNDKStartup and setTimer hold back.
                    AWTools.getActivity().quitRequested = true;
                    AWTools.trace(AWTools.AWTRACE_DEBUG,"AW_DIALOG_EXIT AWNDKLib.onStop");
                    synchronized (AWNDKLib.class) {
                        AWNDKLib.onStop();
                    }
                    AWTools.getActivity().finish();
                }
            };
            positive = "Yes";
            break;

        // Built on the first showDialog from onResume. Managed dialogs are created once per id and
        // reused, so resetting continueRun here happens only when it is first built.
        case AW_DIALOG_ERROR_CONSIDERABLE:
            // alert the user the previous run failed
            // offer the choice of "continue" or "delete all files"
            continueRun = true;
            negative = "Continue";
            negativeListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    continueRun = false;
                }
            };
            // Restore Defaults deletes every entry in the internal files directory accepted by
            // SaveFileFilter; both this button and Continue clear continueRun.
            positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    java.io.FilenameFilter filterObject = new SaveFileFilter();
                    File[] files = AWTools.getActivity().getFilesDir().listFiles(filterObject);
                    AWTools.trace(AWTools.AWTRACE_ERROR,new StringBuilder("files to delete ").append(files).toString());
                    for (File deleteCandidate : files) {
                        AWTools.trace(AWTools.AWTRACE_ERROR,new StringBuilder("file to delete").append(deleteCandidate.toString()).toString());
                        deleteCandidate.delete();
                    } // end loop to delete
                    continueRun = false;
                } // end onClick method
            };

            builder = new AlertDialog.Builder(this)
                    .setTitle("Oh no!")
                    .setMessage("It looks like "+appName+" stopped responding last time it was run. \n" +
                    "Tap Continue to try and run the game with the current saved game data, or if this doesn't work tap Restore Defaults to clear all saved game data (including any games in progress, statistics and other information) then run the game.");

            positive = "Restore Defaults";
            break;

        // Same two choices and the same deletion as AW_DIALOG_ERROR_CONSIDERABLE, with a message
        // about starting the game upside down; it is not shown from within this class.
        case AW_DIALOG_RECOVERY_MODE:
            // offer the choice of "continue" or "delete all files"
            continueRun = true;
            negative = "Continue";
            negativeListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    continueRun = false;
                }
            };
            positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    java.io.FilenameFilter filterObject = new SaveFileFilter();
                    File[] files = AWTools.getActivity().getFilesDir().listFiles(filterObject);
                    AWTools.trace(AWTools.AWTRACE_ERROR,new StringBuilder("files to delete ").append(files).toString());
                    for (File deleteCandidate : files) {
                        AWTools.trace(AWTools.AWTRACE_ERROR,new StringBuilder("file to delete").append(deleteCandidate.toString()).toString());
                        deleteCandidate.delete();
                    } // end loop to delete
                    continueRun = false;
                } // end onClick method
            };

            builder = new AlertDialog.Builder(this)
                    .setTitle("Recovery mode!")
                    .setMessage("You have started "+appName+" whilst holding your device upside down. \nThat's our secret way of letting you reset the game if it fails each time you run it. Tap Continue to run the game with the current saved game data, or Restore Defaults to clear all saved game data (including any games in progress, statistics and other information) then run the game.");
            positive = "Restore Defaults";
            break;

	// Declining ends the app exactly as the Yes button of the exit dialog does; agreeing does
	// nothing further.
	case AW_DIALOG_CONFIRM_ADS:
            builder = new AlertDialog.Builder(this)
                    .setTitle("User Consent Request")
                    .setMessage(appName + " application may show advertisements using user's location information. Do you agree to use "+appName+" application?");
            negative = "No, I do not agree";
            negativeListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AWTools.getActivity().quitRequested = true;
                    AWTools.trace(AWTools.AWTRACE_DEBUG,"AW_DIALOG_CONFIRM_ADS AWNDKLib.onStop");
                    synchronized (AWNDKLib.class) {
                        AWNDKLib.onStop();
                    }
                    AWTools.getActivity().finish();
                }
            };
            positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                }
            };
            positive = "Yes, I agree";
            break;

    // Any other id goes to the framework's default handling.
    default:
            return super.onCreateDialog(id);

        } // end switch for dialog to trigger.

	// Every dialog is made non-cancelable, so it can be dismissed only by one of its two buttons.
	AlertDialog dialog = builder.setNegativeButton(negative, negativeListener)
			.setPositiveButton(positive, positiveListener)
			.setCancelable(false)
			.create();
	
        return dialog;
    } // end CreateDialog


    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {

        // AWNDKLib.class is the lock shared with every native call in this class.
        Class c = AWNDKLib.class;
        int hashCode = this.hashCode();
        AWTools.trace(AWTools.AWTRACE_INFO, new StringBuilder("AWActivity.onDestroy(").append(hashCode).append(") enters").toString());

        if (ndkLinkFailed) {
            AWTools.trace(AWTools.AWTRACE_INFO, "NDK Library failed to link: skipping destroy");
            super.onDestroy();
            return;
        }

        // Both timers are cancelled so that no startup or heartbeat task runs against a destroyed
        // activity.
        if (startupTimer != null) {
            AWTools.trace(AWTools.AWTRACE_INFO,new StringBuilder("AWActivity.onDestroy: cancelled m_startupTimer(").append(startupTimer.hashCode()).append(")").toString());
            startupTimer.cancel();
        }
        if (runningTimer != null) {
            AWTools.trace(AWTools.AWTRACE_INFO,new StringBuilder("AWActivity.onDestroy: cancelled m_runningTimer(").append(runningTimer.hashCode()).append(")").toString());
            runningTimer.cancel();
        }
        AWTools.trace(AWTools.AWTRACE_INFO,new StringBuilder("AWActivity.onDestroy: quitRequested=").append(quitRequested).append(", m_gameView=").append(gameView).toString());
        // Both branches call AWNDKLib.onDestroy under the lock. A requested quit, or a missing
        // game view, also leaves quitRequested set; otherwise the run flag is deleted, marking a
        // clean end.
        if (quitRequested || gameView == null) {
            synchronized (c) {
                AWTools.trace(AWTools.AWTRACE_INFO, new StringBuilder("AWActivity.onDestroy(").append(hashCode).append("): calling AWNDKLib.onDestroy()").toString());
                AWNDKLib.onDestroy();
                AWTools.trace(AWTools.AWTRACE_INFO, "AWActivity.onDestroy: setting quitRequested");
                quitRequested = true;
            }
        } else {
            synchronized (c) {
                AWTools.trace(AWTools.AWTRACE_DEBUG, new StringBuilder("AWActivity.onDestroy(").append(hashCode).append(") AWNDKLib.onDestroy").toString());
                AWNDKLib.onDestroy();
                deleteRunFlag();
            }
        }

        // Tell listeners that the activity is being destroyed
        for (ListIterator<WeakReference<ActivityLifecycleListener>> iter = lifecycleListeners.listIterator(); iter.hasNext();) {
            WeakReference<ActivityLifecycleListener> l = iter.next();
            if (l.get() != null)
                l.get().onActivityDestroyed(this);
            else
                iter.remove();
        }

        // The receiver is unregistered here only on the path where onCreate registered it, since
        // both are skipped when ndkLinkFailed is set.
        AWTools.releaseWakeLock();
        unregisterReceiver(batteryReceiver);

        // The activity is detached from AWTools before super.onDestroy, so static helpers such as
        // staticSetTimer and removeDefaultView find no activity from this point on.
        AWTools.clearActivity(this);
        AWTools.trace(AWTools.AWTRACE_INFO,new StringBuilder("AWActivity.onDestroy(").append(hashCode).append("): calling super.onDestroy").toString());
        super.onDestroy();
        AWTools.trace(AWTools.AWTRACE_INFO,new StringBuilder("AWActivity.onDestroy(").append(hashCode).append(") exits").toString());
    }

    @Override
    public void onStart() {
        AWTools.trace(AWTools.AWTRACE_INFO,  new StringBuilder("AWActivity.onStart(").append(this.hashCode()).append(") enters").toString());
        super.onStart();
        if (ndkLinkFailed) {
            AWTools.trace(AWTools.AWTRACE_INFO, "NDK Library failed to link: skipping startup");
            return;
        }

        // Large advertising directories are removed on every start through a reflective static
        // call; any failure is logged as a missing class.
        try {
            Class<?> adManagerClass = Class.forName("com.drarolix.ctl.AWAdManager");
            Method removeAdsMethod = adManagerClass.getMethod("removeLargeAdvertisingDirectories");
            removeAdsMethod.invoke(null);
        } catch (Exception e) {
            AWTools.trace(AWTools.AWTRACE_DEBUG,"No class found for AWAdManager");
        }

        // Tell listeners that the activity is starting
        for (ListIterator<WeakReference<ActivityLifecycleListener>> iter = lifecycleListeners.listIterator(); iter.hasNext();) {
            WeakReference<ActivityLifecycleListener> l = iter.next();
            if (l.get() != null)
                l.get().onActivityStarted(this);
            else
                iter.remove();
        }
        AWTools.trace(AWTools.AWTRACE_INFO,  new StringBuilder("AWActivity.onStart(").append(this.hashCode()).append(") exits").toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        Class c = AWNDKLib.class;
        final int hashCode = this.hashCode();
        AWTools.trace(AWTools.AWTRACE_INFO,  new StringBuilder("AWActivity.onStop(").append(hashCode).append(") enters").toString());

        if (ndkLinkFailed) {
            super.onStop();
            AWTools.trace(AWTools.AWTRACE_INFO, "NDK Library failed to link: skipping shutdown");
            return;
        }

        // The whole stop sequence, super.onStop included, runs while holding the AWNDKLib.class
        // lock.
        synchronized (c) {
            if (gameView != null) {
                // The queued task takes the same lock, so it can only run once the wait below
                // releases it. It stops the native code, deletes the run flag and then wakes the
                // waiting thread.
                gameView.queueEvent(new Runnable() {
                    public void run() {
                        synchronized (AWNDKLib.class) {
                            AWTools.trace(AWTools.AWTRACE_DEBUG, new StringBuilder("AWActivity.onStop(").append(hashCode).append(").run: AWNDKLib.onStop starting").toString());
                            AWNDKLib.onStop();
                            deleteRunFlag();
                            AWTools.trace(AWTools.AWTRACE_DEBUG, new StringBuilder("AWActivity.onStop(").append(hashCode).append(").run: AWNDKLib.onStop completed").toString());
                            AWNDKLib.class.notifyAll();
                        }
                    }

                });

                // Wait up to a second for the game view thread to finish AWNDKLib.onStop()
                try {
                    AWTools.trace(AWTools.AWTRACE_DEBUG, new StringBuilder("AWActivity.onStop(").append(hashCode).append("): waiting for AWNDKLib.onStop to complete").toString());
                    // wait releases the lock while blocked, letting the queued task run. After
                    // 1000 ms onStop goes on even if the task has not finished, in which case the
                    // stop and the run flag deletion happen later on the game view's thread.
                    AWNDKLib.class.wait(1000);
                    AWTools.trace(AWTools.AWTRACE_DEBUG, new StringBuilder("AWActivity.onStop(").append(hashCode).append("): AWNDKLib.onStop has completed").toString());
                } catch (Exception e) {
                    AWTools.trace(AWTools.AWTRACE_WARN, new StringBuilder("AWActivity.onStop("+hashCode+"): AWNDKLib.onStop: exception while waiting: "+e).toString());
                }
            }

            // Tell listeners that the activity is stopping
            for (ListIterator<WeakReference<ActivityLifecycleListener>> iter = lifecycleListeners.listIterator(); iter.hasNext();) {
                WeakReference<ActivityLifecycleListener> l = iter.next();
                if (l.get() != null)
                    l.get().onActivityStopped(this);
                else
                    iter.remove();
            }

            super.onStop();
        }
        AWTools.trace(AWTools.AWTRACE_INFO,  new StringBuilder("AWActivity.onStop(").append(hashCode).append(") exits").toString());
    }


    /**
     * {@inheritDoc}
     */
    public void onWindowFocusChanged(boolean hasFocus) {

        // Gaining focus turns audio on only when the activity is not stopped. Losing focus only
        // records the state; audio is turned off in onPause.
        this.hasFocus = hasFocus;
        if (hasFocus && !stopped && audioDevice != null)
        {
            audioDevice.enable(true);
        }

        super.onWindowFocusChanged(hasFocus);
    }
}
