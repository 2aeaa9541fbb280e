/*
 * Connects Java to the native game library. It declares the native entry points for startup,
 * sizing, painting, input, power, lifecycle and consent, and provides static helpers that native
 * code can call back into; the @Keep annotations keep them reachable. The helpers resize the GL
 * surface buffer, resolve app storage directories and persist a consent value. Every helper reads
 * the current activity through AWTools.getActivity(). All but setScaledView use it without a null
 * check, so they need a live activity when called.
 */
package com.drarolix.ctl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.SurfaceHolder;

import app.util.text.TextHelper;

import com.drarolix.ctl.util.AWTools;

import java.io.File;

import proguard.annotation.Keep;

public class AWNDKLib
{

    @Keep
    public static void setScaledView(final int width, final int height) {
        // The resize runs through AWTools.runOnUiThread, not directly on the caller's thread. If
        // the activity, its gameView or the holder is missing, the call logs what it reached and
        // changes nothing.
        AWTools.runOnUiThread(new Runnable() {
            public void run()
            {
                AWTools.trace(AWTools.AWTRACE_INFO, TextHelper.newBuilderFrom("setScaledView(").append(width).append(",").append(height).append(")").toString());
                AWActivity activity = AWTools.getActivity();
                if (activity != null)
                {
                    GLSurfaceView view = activity.gameView;
                    if (view != null)
                    {
                        AWTools.trace(AWTools.AWTRACE_INFO, "view=" + view);
                        SurfaceHolder holder = view.getHolder();
                        if (holder != null)
                        {
                            AWTools.trace(AWTools.AWTRACE_INFO, "holder=" + holder);
                            // A fixed size makes the surface buffer exactly width x height, and
                            // the system scales that buffer to fit the view.
                            holder.setFixedSize(width, height);
                        }
                    }
                }
            }
        } );
    }

    public native static String getAppInfo();
    public native static int startApp(Activity parent, AssetManager midletResources, String[] startupParams);
    public native static void init(int width, int height);
    public native static void resize(int width, int height);
    public native static void onPowerEvent(boolean plugged);

    public native static int runTimer();

    public native static void onPaint();
    public native static void onStop();
    public native static void glInit();
    public native static void onTouchEvent(int pid, int eventType, int x, int y);
    public native static void onKeyEvent(char c);
    public native static void onNativeUIEvent(boolean onNativeUIEvent);
    public native static void onDestroy();

    /**
     * Gates getExternalDataPath. It starts false, so that method returns the internal data path
     * until something sets this to true.
     */
    public static boolean externalStorageEnabled;


    @Keep
    public static String getDataPath() {
        Activity activity = AWTools.getActivity();
        // This is the app-private internal files directory, which needs no storage permission or
        // mounted media.
        return activity.getFilesDir().getAbsolutePath();
    }

    @Keep
    public static String getCachePath() {
        File cacheDir = AWTools.getActivity().getCacheDir();
        String rv = cacheDir.getAbsolutePath();
        return rv;
    }

    @Keep
    public static void updateGDPRConsentSharedPreference(int gdprConsentInt) {
        Activity activity = AWTools.getActivity();
        // The value goes to a private preferences file named after the package, under the key
        // GDPRConsentInt. commit() writes synchronously, so the value is on disk when the method
        // returns.
        SharedPreferences.Editor editor = activity.getSharedPreferences("com.drarolix.ctl",Context.MODE_PRIVATE).edit();

        editor.putInt("GDPRConsentInt", gdprConsentInt);
        editor.commit();
    }

    @Keep
    public static String getExternalDataPath()
    {
        String rv = "";
        String state = Environment.getExternalStorageState();
        // The external path is used only when the flag is set and storage reports MEDIA_MOUNTED.
        // Otherwise the method falls back to getDataPath(), so with the flag false it returns the
        // internal files directory.
        if (externalStorageEnabled && state.equals(Environment.MEDIA_MOUNTED)) {
            File pFile = AWTools.getActivity().getExternalFilesDir(null);
            if (pFile != null) {
                rv = pFile.getAbsolutePath();
            } else {
                // No app-specific external directory; build the conventional path by hand
                final String packageName = AWTools.getActivity().getPackageName();
                // This builds <external storage root>/Android/data/<package>/files. The directory
                // is only named here, not created.
                final File externalPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+
                        File.separatorChar+"Android" +
                        File.separatorChar+"data"+
                        File.separatorChar+packageName+
                        File.separatorChar+"files");

                rv = externalPath.getAbsolutePath();
            }
        } else
            rv = getDataPath();

        return rv;
    }

    @Keep
    public static String getPublicDownloadPath()
    {
        String rv = "";
            // This builds <external storage root>/Download/<package>/files and creates it with
            // mkdirs(). The path is returned whether or not the directory could be created.
            final String packageName = AWTools.getActivity().getPackageName();
            final File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+
                    File.separatorChar+"Download" +
                    File.separatorChar+packageName+
                    File.separatorChar+"files");
                directory.mkdirs();
                AWTools.trace(AWTools.AWTRACE_DEBUG, "getPublicDownloadPath = " + directory.getAbsolutePath());
                rv = directory.getAbsolutePath();

        return rv;
    }

    /**
     * These native consent accessors are separate from updateGDPRConsentSharedPreference, so the
     * stored preference and the native value are set by different calls.
     */
    public native static int getGDPRConsent();
    public native static void setGDPRConsent(int gdprConsent);


}
