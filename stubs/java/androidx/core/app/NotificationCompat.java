// Stand-in for the support library's NotificationCompat: its builder collects the icon, large
// icon, title, text, number and content intent and builds the platform Notification from them.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    public static class Builder {

        private final Context mContext;
        private int mSmallIcon;
        private Bitmap mLargeIcon;
        private CharSequence mContentTitle;
        private CharSequence mContentText;
        private int mNumber;
        private PendingIntent mContentIntent;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setSmallIcon(int icon) {
            mSmallIcon = icon;
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mLargeIcon = icon;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mContentTitle = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mContentText = text;
            return this;
        }

        public Builder setNumber(int number) {
            mNumber = number;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mContentIntent = intent;
            return this;
        }

        public Notification build() {
            return new Notification.Builder(mContext)
                    .setSmallIcon(mSmallIcon)
                    .setLargeIcon(mLargeIcon)
                    .setContentTitle(mContentTitle)
                    .setContentText(mContentText)
                    .setNumber(mNumber)
                    .setContentIntent(mContentIntent)
                    .build();
        }
    }
}
