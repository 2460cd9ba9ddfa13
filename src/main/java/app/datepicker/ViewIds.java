/*
 * Re-exports twelve view resource ids from the picker's layouts as public int constants.
 */
package app.datepicker;

/**
 *ViewIds for ui uses
 */
public final class ViewIds {
    public static final int yearLayoutBtn = R.id.yearLayoutBtn;
    public static final int monthText = R.id.monthText;
    public static final int yearRecyclerview = R.id.yearRecyclerview;
    public static final int btnCancel = R.id.btnCancel;
    public static final int btnOk = R.id.btnOk;
    public static final int header_title = R.id.header_title;
    public static final int headerSectionLayout = R.id.headerSectionLayout;
    public static final int mnr_calenderView = R.id.mnr_calenderView;
    public static final int monthRecyclerview = R.id.monthRecyclerview;
    public static final int monthLayoutBtn = R.id.monthLayoutBtn;
    public static final int txv_dayMonth = R.id.txv_dayMonth;
    /**
     * The same txv_year id is looked up in the date dialog and in each year row by YearAdapter.
     */
    public static final int txv_year = R.id.txv_year;

}
