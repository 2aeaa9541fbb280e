/*
 * Collects small static helpers that build strings and StringBuilders, plus a few one-line bridges
 * to Android, Play services and XML parser calls. Each helper performs one fixed sequence of calls
 * and returns its result, keeping no state between calls; RunningTimerTask, for one, starts its
 * log messages with newBuilderFrom.
 */
package app.util.text;

import android.database.Cursor;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzayu;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {
    
    /**
     * Multiplies before dividing, and integer division truncates toward zero: (7, 3, 2, 1) gives
     * 21 / 2 = 10, plus 1 = 11. A large product overflows int, and a zero divider throws
     * ArithmeticException.
     */
    public static int scaleAndOffset(int value, int scale, int divider, int offset) {
        return value * scale / divider + offset;
    }
    
    public static int stringLengthPlus(String text, int delta) {
        // A null text counts as the four characters of "null", so (null, 1) returns 5.
        return String.valueOf(text).length() + delta;
    }

    
    public static RemoteException remoteError(String message, Throwable cause) {
        // The message and cause go only to zzayu.zzc; the returned RemoteException carries
        // neither, and the caller must throw it.
        zzayu.zzc(message, cause);
        return new RemoteException();
    }

    
    public static IObjectWrapper readBinderWrapper(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        // The parcel is recycled after reading, so the caller must not use it afterward.
        parcel.recycle();
        return wrapper;
    }
    
    public static Integer putAndGetColumnIndex(
            HashMap map, String key, Integer value, Cursor cursor, String column) {
        map.put(key, value);
        // The map is updated first; the result is -1 when the cursor has no such column.
        return cursor.getColumnIndex(column);
    }
    
    public static String buildStringWithInt(int capacity, String prefix, int value) {
        // The capacity only sizes the builder's initial buffer and does not limit the result; the
        // int is appended in decimal.
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }
    
    public static String buildFiveParts(int capacity, String a, int b, String c, int d) {
        // Appends a, b, c and d in that order, with ints in decimal; capacity is again only an
        // initial size.
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d).toString();
    }
    
    public static String concatThreeWithCapacity(int capacity, String a, String b) {
        return new StringBuilder(capacity).append(a).append(b).toString();
    }
    
    public static String concatFourWithCapacity(int capacity, String a, String b, String c) {
        return new StringBuilder(capacity).append(a).append(b).append(c).toString();
    }
    
    public static String appendExceptionLabel(RecyclerView view, StringBuilder builder) {
        // Appends to the caller's builder, which keeps the added text, and returns its whole
        // content, not just the label.
        builder.append(view.exceptionLabel());
        return builder.toString();
    }

    
    public static String concatFragment(String a, Fragment fragment, String b) {
        // The fragment contributes its toString() text, or "null" when it is null.
        return a + fragment + b;
    }
    
    public static String concatPair(String a, String b) {
        return a + b;
    }

    
    public static String concatTriple(String a, String b, String c) {
        return a + b + c;
    }

    
    public static String appendTwo(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }
    
    public static String appendPositionDescription(XmlPullParser parser, StringBuilder builder, String suffix) {
        // The caller's builder keeps the appended text, and the result includes anything it held
        // before this call.
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }
    
    public static StringBuilder newBuilderWithParts(int capacity, String a, String b, String c, String d) {
        // Returns the builder itself so callers can keep appending before calling toString.
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
    }
    
    public static StringBuilder newBuilderFrom(String initial) {
        // A null initial value appends "null".
        return new StringBuilder().append(initial);
    }
    
    public static void appendWithChar(StringBuilder builder, String a, char separator, String b) {
        // Returns nothing; the result is visible only in the builder passed in.
        builder.append(a);
        builder.append(separator);
        builder.append(b);
    }
    
    public static String buildFourParts(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d).toString();
    }
    
    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }
}
