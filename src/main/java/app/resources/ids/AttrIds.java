/*
 * Holds integer attribute resource identifiers as named constants. All but recyclerViewStyle recur
 * in StyleableIds.RecyclerView, where index constants locate them.
 */
package app.resources.ids;

// Named attribute IDs
public final class AttrIds {
    public static final int fastScrollEnabled                     = 2130969045;
    public static final int fastScrollHorizontalThumbDrawable     = 2130969046;
    public static final int fastScrollHorizontalTrackDrawable     = 2130969047;
    public static final int fastScrollVerticalThumbDrawable       = 2130969048;
    public static final int fastScrollVerticalTrackDrawable       = 2130969049;
    public static final int layoutManager                         = 2130969217;
    /**
     * The only constant here absent from StyleableIds.RecyclerView.
     */
    public static final int recyclerViewStyle                     = 2130969527;
    public static final int reverseLayout                         = 2130969532;
    public static final int spanCount                             = 2130969593;
    public static final int stackFromEnd                          = 2130969605;
}
