/*
 * Holds integer dimension resource identifiers as named constants, in two runs of consecutive
 * values of three each.
 */
package app.resources.ids;

public final class DimenIds {
    public static final int fastscroll_default_thickness          = 2131165400;
    public static final int fastscroll_margin                     = 2131165401;
    public static final int fastscroll_minimum_range              = 2131165402;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165413;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165414;
    public static final int item_touch_helper_swipe_escape_velocity     = 2131165415;
}
