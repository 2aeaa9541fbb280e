/*
 * Uses one notification with id 1 as an unread-count badge: a count of 0 cancels it, and any other
 * count posts or replaces it with "N new message(s)", the app's label and icon, and a tap action
 * that reopens the activity.
 */
package com.drarolix.ctl.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

// Struct: AWNotification
public class AWNotification {

    public static void setApplicationBadge(int badgeCounter) {
        NotificationManager mNotificationManager =
                (NotificationManager) AWTools.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        // Only exactly 0 clears the badge; negative counts take the posting branch.
        if (badgeCounter == 0) {

            mNotificationManager.cancel(1);
            return;

        } else {

            AWTools.trace(AWTools.AWTRACE_DEBUG, "setApplicationBadge");

            String appTitle = (String) AWTools.getActivity().getPackageManager().getApplicationLabel(
                    AWTools.getActivity().getApplicationInfo());

            String pkgName = AWTools.getActivity().getPackageName();

            Resources res = AWTools.getActivity().getResources();

            // load the big icon
            Bitmap icon_large = BitmapFactory.decodeResource(
                    AWTools.getActivity().getResources(),
                    AWTools.getActivity().getApplicationInfo().icon);

            String msg = " new message";
            // 1 gives "1 new message"; 3 gives "3 new messages".
            if (badgeCounter != 1)
                msg += "s";

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(
                            AWTools.getActivity());

            mBuilder.setLargeIcon(icon_large);

            // look up the status bar icon by its resource name
            int resId = res.getIdentifier("ic_stat_notify", "drawable", pkgName);

            mBuilder.setSmallIcon(resId);
            mBuilder.setContentText(badgeCounter + msg);
            mBuilder.setContentTitle(appTitle);

            mBuilder.setNumber(badgeCounter);

            // Creates an Intent for the Activity
            Intent notifyIntent =
                    new Intent(AWTools.getActivity(), AWTools.getActivity().getClass());

            // Brings an existing instance of the activity to the front instead of stacking a new
            // one.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            AWTools.getActivity(),
                            0,notifyIntent,
                            0);

            mBuilder.setContentIntent(pendingIntent);

            // Reusing id 1 replaces the previous badge notification rather than adding another.
            mNotificationManager.notify(1, mBuilder.build());
        }

    }

}
