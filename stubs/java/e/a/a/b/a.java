// Stand-in for the Play billing client (shrunk names, as GoogleAppStore calls it): its log lines.
package e.a.a.b;

import android.util.Log;

public class a {

    public static void a(String tag, String message) {
        Log.v(tag, message);
    }

    public static void b(String tag, String message) {
        Log.w(tag, message);
    }
}
