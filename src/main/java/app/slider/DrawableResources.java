/*
 * Holds named int constants, sorted by value, including the default_dot and selected_dot pair and
 * a run of notification_ names. Being compile-time constants, they are inlined into the classes
 * that use them, so those classes must be recompiled after a value changes.
 */
package app.slider;

public final class DrawableResources {
    public static final int default_dot = 2131230918;
    public static final int notification_action_background = 2131231428;
    public static final int notification_bg = 2131231429;
    public static final int notification_bg_low = 2131231430;
    public static final int notification_bg_low_normal = 2131231431;
    public static final int notification_bg_low_pressed = 2131231432;
    public static final int notification_bg_normal = 2131231433;
    public static final int notification_bg_normal_pressed = 2131231434;
    public static final int notification_icon_background = 2131231437;
    public static final int notification_template_icon_bg = 2131231438;
    public static final int notification_template_icon_low_bg = 2131231439;
    public static final int notification_tile_bg = 2131231440;
    public static final int notify_panel_notification_icon_bg = 2131231441;
    public static final int selected_dot = 2131231487;
}
