/*
 * Holds fixed integer resource ids for the base, default, dark and light card view styles.
 */
package app.theme;

public final class StyleIds {
  public static final int Base_CardView=0x7f13000f;
  public static final int CardView=0x7f1300eb;
  public static final int CardView_Dark=0x7f1300ec;
  public static final int CardView_Light=0x7f1300ed;
}
