/*
 * Re-exports three drawable resource ids, the launcher background and foreground and the
 * selected-month background, as public int constants.
 */
package app.datepicker;

/**
 *Drawable Ids for ui uses
 */
public final class DrawableIds {
    public static final int ic_launcher_background = R.drawable.ic_launcher_background;
    public static final int ic_launcher_foreground = R.drawable.ic_launcher_foreground;
    public static final int selected_month_bg = R.drawable.selected_month_bg;
}
