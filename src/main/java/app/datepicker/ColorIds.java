/*
 * Exposes the black, white and blue color resource ids as public constants.
 */
package app.datepicker;

/**
 *Colors for ui uses
 */
public final class ColorIds {
    public static final int black = R.color.black;
    public static final int white = R.color.white;
    public static final int blue = R.color.blue;
}
