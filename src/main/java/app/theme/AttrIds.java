/*
 * Holds fixed integer resource ids for the attributes a card view reads: its style, padding on
 * each side, background color, corner radius, elevation and two layout flags. They are
 * compile-time constants, so classes that use them inline these numbers when compiled.
 */
package app.theme;

public final class AttrIds {
    public static final int cardViewStyle = 0x7f0400a4;

    public static final int contentPadding = 0x7f04014a;
    public static final int contentPaddingBottom = 0x7f04014b;
    public static final int contentPaddingLeft = 0x7f04014d;
    public static final int contentPaddingRight = 0x7f04014e;
    public static final int contentPaddingTop = 0x7f040150;
    public static final int cardBackgroundColor = 0x7f040096;
    public static final int cardCornerRadius = 0x7f040097;
    public static final int cardElevation = 0x7f040098;
    public static final int cardMaxElevation = 0x7f04009a;
    public static final int cardPreventCornerOverlap = 0x7f04009b;
    public static final int cardUseCompatPadding = 0x7f0400a3;
}
