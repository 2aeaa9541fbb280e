// Stand-in for the support library's notification builder, under its shrunk name: it collects
// the icon, large icon, title, text, number and content intent and builds the platform
// Notification from them.
package d.h.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class i {

    public final Context context;
    /** Holds the small icon, which the caller sets directly. */
    public Notification O = new Notification();
    /** The number shown with the notification. */
    public int k;
    /** The content intent. */
    public PendingIntent f;
    public Bitmap largeIcon;
    public CharSequence title;
    public CharSequence text;

    public i(Context context) {
        this.context = context;
    }

    /** Sets the large icon. */
    public i a(Bitmap icon) {
        largeIcon = icon;
        return this;
    }

    /** Sets the text. */
    public i a(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Sets the title. */
    public i b(CharSequence title) {
        this.title = title;
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        return new Notification.Builder(context)
                .setSmallIcon(O.icon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(k)
                .setContentIntent(f)
                .build();
    }
}
