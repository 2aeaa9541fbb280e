/*
 * Holds int constants that callers pass wherever a drawable resource identifier is expected; the
 * class has no methods and no state beyond these fixed values.
 */
package androidx.fragment;

/**
 * Final with only static fields, so callers read the constants directly and never need an
 * instance.
 */
public final class R$drawable {

    /**
     * Values rise by one down the list, so each name has its own identifier.
     */
    public static final int notification_action_background = 0x7f0700a4;
    public static final int notification_bg = 0x7f0700a5;
    public static final int notification_bg_low = 0x7f0700a6;
    public static final int notification_bg_low_normal = 0x7f0700a7;
    public static final int notification_bg_low_pressed = 0x7f0700a8;
    public static final int notification_bg_normal = 0x7f0700a9;
    public static final int notification_bg_normal_pressed = 0x7f0700aa;
    public static final int notification_icon_background = 0x7f0700ab;
    public static final int notification_template_icon_bg = 0x7f0700ac;
    public static final int notification_template_icon_low_bg = 0x7f0700ad;
    public static final int notification_tile_bg = 0x7f0700ae;
    public static final int notify_panel_notification_icon_bg = 0x7f0700af;
}
