/*
 * Lists named int constants grouped by name prefix, for code in this package to refer to by name
 * instead of by number. Each is a static final int with a constant initializer, so the Java
 * compiler copies the value into every class that reads it; changing a number here has no effect
 * on those classes until they are recompiled.
 */
package app.slider;

public final class DimenResources {
    /**
     * baseCardElevation stands apart from the prefixed groups below, which each hold consecutive
     * values.
     */
    public static final int baseCardElevation = 2131165272;
    public static final int compat_button_inset_horizontal_material = 2131165282;
    public static final int compat_button_inset_vertical_material = 2131165283;
    public static final int compat_button_padding_horizontal_material = 2131165284;
    public static final int compat_button_padding_vertical_material = 2131165285;
    public static final int compat_control_corner_material = 2131165286;
    public static final int compat_notification_large_icon_max_height = 2131165287;
    public static final int compat_notification_large_icon_max_width = 2131165288;
    /**
     * Values rise with the name order throughout the file, from 2131165272 to 2131165661.
     */
    public static final int fastscroll_default_thickness = 2131165400;
    public static final int fastscroll_margin = 2131165401;
    public static final int fastscroll_minimum_range = 2131165402;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165413;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165414;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165415;
    public static final int notification_action_icon_size = 2131165647;
    public static final int notification_action_text_size = 2131165648;
    public static final int notification_big_circle_margin = 2131165649;
    public static final int notification_content_margin_start = 2131165650;
    public static final int notification_large_icon_height = 2131165651;
    public static final int notification_large_icon_width = 2131165652;
    public static final int notification_main_column_padding_top = 2131165653;
    public static final int notification_media_narrow_margin = 2131165654;
    public static final int notification_right_icon_size = 2131165655;
    public static final int notification_right_side_padding_top = 2131165656;
    public static final int notification_small_icon_background_padding = 2131165657;
    public static final int notification_small_icon_size_as_large = 2131165658;
    public static final int notification_subtext_size = 2131165659;
    public static final int notification_top_pad = 2131165660;
    public static final int notification_top_pad_large_text = 2131165661;
}
