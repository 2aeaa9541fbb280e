/*
 * Holds a single int constant that callers pass wherever a string resource identifier is expected.
 */
package androidx.fragment;

public final class R$string {

    public static final int status_bar_notification_info_overflow = 0x7f0f00aa;
}
