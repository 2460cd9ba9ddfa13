/*
 * Re-exports four layout resource ids, the two picker dialog layouts and the month and year item
 * layouts, as public int constants.
 */
package app.datepicker;

/**
 *Layouts for ui uses
 */
public final class LayoutIds {
    public static final int date_picker_layout = R.layout.date_picker_layout;
    public static final int month_yea_picker_layout = R.layout.month_yea_picker_layout;
    public static final int month_layout = R.layout.month_layout;
    public static final int year_layout = R.layout.year_layout;
}
