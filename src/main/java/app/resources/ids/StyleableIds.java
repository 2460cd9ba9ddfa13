/*
 * Groups attribute identifiers into one array plus index constants giving each attribute's
 * position, so reading the array at an index yields the matching identifier.
 */
package app.resources.ids;

public final class StyleableIds {
    /**
     * Values ascend; positions 3 to 11 hold the AttrIds values named by the matching index
     * constants, for example index 3 holds fastScrollEnabled's value.
     */
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969217, 2130969532, 2130969593, 2130969605};

    /**
     * The three android_ constants cover positions 0 to 2, listed here out of index order.
     */
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
}
