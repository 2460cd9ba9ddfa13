/*
 * Builds and runs a picker dialog in one of two modes: a full date, with a CalendarView plus a
 * year list, or a month grid plus a year list. setType is optional and defaults to MONTH_YEAR.
 * configure must run before an OK tap, because the callback it stores is invoked without a null
 * check. show rebuilds the year list, inflates the mode's layout and wires the listeners. Taps
 * write the picked year, month and day into shared string fields, and OK turns them into a
 * post-format string and a view-format string through formatDate. Highlighting is kept by the
 * selected flags on the list models plus the remembered index of the flagged item.
 */
package app.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.datepicker.DatePickerBuilder.DatePickerType;

import kotlin.jvm.functions.Function0;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// ====================== CONTROLLER ======================

public final class DatePickerController {

    private final Context context;
    private String monthName = "";
    /**
     * When set from Calendar the month number is 1-based with no padding ("3"), but when set from
     * a month tap it is zero-padded ("03"). The MM parse in returnSelectedDate accepts both.
     */
    private String monthNumber = "";
    private String dayOfMonth = "";

    /**
     * Picked year as a string; populateYears resets it to the current year on every show.
     */
    private String year = "";
    private int selectedMonthIndexOld, selectedYearIndexOld;
    /**
     * Positions of the month and year models whose selected flag is currently true; each tap
     * clears the flag at this index before flagging the new item.
     */
    private int selectedMonthIndex, selectedYearIndex;

    private final Dialog dialog;
    private YearAdapter yearAdapter;
    private MonthAdapter monthAdapter;

    /**
     * The month-year dialog is used when setType is never called.
     */
    private DatePickerType dateType = DatePickerType.MONTH_YEAR;
    private final ArrayList<YearModel> yearList = new ArrayList<>();
    /**
     * Twelve fixed entries in calendar order, so the 0-based Calendar.MONTH value indexes this
     * list directly.
     */
    private final ArrayList<MonthModel> monthList;

    private String headerText = "";
    /**
     * Zero means updateHeader applies no background.
     */
    private int headerBackgroundRes;

    /**
     * Number of years listed, counting back from the current year.
     */
    private int yearRange = 20;

    /**
     * Used when configure has not been called; the OK handlers pass it to formatDate as the output
     * pattern.
     */
    private String postFormat = "yyyy-mm-dd";
    private String viewFormat = "";
    private Function2<? super String, ? super String, Unit> onDateSelected;

    public DatePickerController(Context context) {
        this.context = context;
        this.yearAdapter = new YearAdapter(context);
        this.monthAdapter = new MonthAdapter(context);
        // One dialog is reused across show calls; each show sets its content view again.
        this.dialog = new Dialog(context);

        monthList = new ArrayList<>(Arrays.asList(
                new MonthModel("01","Jan", false),
                new MonthModel("02","Feb", false),
                new MonthModel("03","Mar", false),
                new MonthModel("04","Apr", false),
                new MonthModel("05","May", false),
                new MonthModel("06","Jun", false),
                new MonthModel("07","Jul", false),
                new MonthModel("08","Aug", false),
                new MonthModel("09","Sep", false),
                new MonthModel("10","Oct", false),
                new MonthModel("11","Nov", false),
                new MonthModel("12","Dec", false)
        ));
    }

    // ================= PUBLIC API =================

    public void configure(
            String postDateFormat,
            String viewDateFormat,
            Function2<? super String, ? super String, Unit> returnDate

    ) {
        // Only stores the patterns and the callback; returnSelectedDate reads them when OK is
        // tapped.
        this.postFormat = postDateFormat;
        this.viewFormat = viewDateFormat;
        this.onDateSelected = returnDate;
    }

    public void setType(DatePickerType type) {
        this.dateType = type;
    }

    /**
     * Parses convertDate with inputFormat and prints it with outputFormat, both in the default
     * locale. Any exception, such as an invalid pattern or text that does not parse, returns
     * convertDate unchanged. Example: "2024/3/5" with "yyyy/MM/dd" and "dd.MM.yyyy" gives
     * "05.03.2024".
     */
    public String formatDate(String convertDate,String inputFormat, String outputFormat) {
        String inputDate = convertDate;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat(inputFormat);
            SimpleDateFormat sdf2 = new SimpleDateFormat(outputFormat);
            java.util.Date date = sdf1.parse(inputDate);
            return sdf2.format(date);
        } catch (Exception e) {
            return convertDate;
        }
    }

    public void show() {
        // Must run before setupYearList, which flags index 0 of the rebuilt list as the current
        // year.
        populateYears();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so March gives 2.
        int monthNo = calendar.get(Calendar.MONTH);
        int yearNo = calendar.get(Calendar.YEAR);

        if (dateType.equals(DatePickerType.DATE)) {
            dialog.setContentView(R.layout.date_picker_layout);

            CalendarView calendarView = dialog.findViewById(R.id.mnr_calenderView);

            TextView year = dialog.findViewById(R.id.txv_year);
            TextView dayMonth = dialog.findViewById(R.id.txv_dayMonth);
            RecyclerView yearRecycler = dialog.findViewById(R.id.yearRecyclerview);

            TextView cancel = dialog.findViewById(R.id.btnCancel);
            TextView ok = dialog.findViewById(R.id.btnOk);

            year.setOnClickListener(v -> showYearPicker(yearRecycler, calendarView, dayMonth, year, v));
            dayMonth.setOnClickListener(v -> showCalendar(yearRecycler, calendarView, year, dayMonth, v));
            calendarView.setOnDateChangeListener(this::onCalendarDateChanged);

            // Seeds year, month and day from the calendar's initial date, so OK returns a date
            // even if the calendar is never tapped.
            long date = calendarView.getDate();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            this.year = String.valueOf(cal.get(Calendar.YEAR));
            // The +1 turns the 0-based Calendar month into the 1-based number that the yyyy/MM/dd
            // parse expects.
            this.monthNumber = String.valueOf(cal.get(Calendar.MONTH) + 1);
            this.dayOfMonth = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            Log.e("y-m-d",this.year  +"-" + this.monthNumber +"-" + this.dayOfMonth);
            // Picking a year here switches back to the calendar and moves it to that year, keeping
            // the stored month and day.
            setupYearList(year, yearRecycler, String.valueOf(yearNo), new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    yearRecycler.setVisibility(View.INVISIBLE);
                    calendarView.setVisibility(View.VISIBLE);
                    year.setAlpha(0.5f);
                    dayMonth.setAlpha(1.0f);

                    Calendar cal = Calendar.getInstance();
                    // Calendar is lenient, so a stored day that does not exist in the picked year
                    // rolls forward; for example, February 29 with 2023 becomes March 1.
                    cal.set(Calendar.YEAR, Integer.parseInt(getYear()));
                    cal.set(Calendar.MONTH, Integer.parseInt(getMonthNumber()) - 1); // month indexing starts from 0 in Calendar class
                    cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(getDay()));
                    long selectedDateMillis = cal.getTimeInMillis();
                    calendarView.setDate(selectedDateMillis);
                    return Unit.INSTANCE;
                }
            });

            cancel.setOnClickListener(this::onCancelClicked);
            ok.setOnClickListener(this::onDateOkClicked);

        } else if (dateType.equals(DatePickerType.MONTH_YEAR)) {

            dialog.setContentView(R.layout.month_yea_picker_layout);
            // Stretches the dialog to full width, with its height wrapping the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            RecyclerView monthRecycler = dialog.findViewById(R.id.monthRecyclerview);
            RecyclerView yearRecycler = dialog.findViewById(R.id.yearRecyclerview);

            TextView cancel = dialog.findViewById(R.id.btnCancel);
            TextView ok = dialog.findViewById(R.id.btnOk);

            TextView monthLayoutBtn = dialog.findViewById(R.id.monthLayoutBtn);
            TextView yearLayoutBtn = dialog.findViewById(R.id.yearLayoutBtn);

            LinearLayout headerSectionLayout = dialog.findViewById(R.id.headerSectionLayout);
            TextView headerTitle = dialog.findViewById(R.id.header_title);

            updateHeader(headerSectionLayout, headerTitle);

            // Example: in March monthNo is 2, so monthNumber becomes "3" and monthList index 2 is
            // flagged.
            monthNumber = String.valueOf(monthNo + 1);

            // Clears the flag left by an earlier show before flagging the current month, so only
            // one month is highlighted when the dialog is reopened.
            monthList.get(selectedMonthIndex).setSelected(false);
            monthList.get(monthNo).setSelected(true);
            selectedMonthIndex = monthNo;

            // On a month tap, the callback records the name and number and moves the flag from the
            // old index to the tapped one, redrawing both rows. It then switches to the year list,
            // so a month is picked before a year.
            monthAdapter.setData(monthList, String.valueOf(monthNo), new Function2<MonthModel, Integer, Unit>() {
                @Override
                public Unit invoke(MonthModel selectModel, Integer position) {

                    setMonthName(selectModel.getMonthName());
                    setMonthNumber(selectModel.getMonthValue());
                    getMonthList().get(getSelectedMonthIndex()).setSelected(false);
                    getMonthAdapter().notifyItemChanged(getSelectedMonthIndex());

                    getMonthList().get(position).setSelected(true);
                    getMonthAdapter().notifyItemChanged(position);
                    setSelectedMonthIndex(position);

                    monthRecycler.setVisibility(View.INVISIBLE);
                    yearRecycler.setVisibility(View.VISIBLE);

                    monthLayoutBtn.setText(getMonthName());
                    yearLayoutBtn.setText(getYear());
                    yearLayoutBtn.setAlpha(1f);
                    monthLayoutBtn.setAlpha(0.5f);
                    return Unit.INSTANCE;
                }
            }, selectedMonthIndexOld, selectedYearIndexOld);

            // Four columns, so the twelve months show as a three-row grid.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false);
            monthRecycler.setAdapter(monthAdapter);
            monthRecycler.setLayoutManager(gridLayoutManager);

            monthLayoutBtn.setOnClickListener(v -> showMonthList(monthRecycler, yearRecycler, monthLayoutBtn, yearLayoutBtn, v));
            yearLayoutBtn.setOnClickListener(v -> showYearList(monthRecycler, yearRecycler, yearLayoutBtn, monthLayoutBtn, v));
            cancel.setOnClickListener(this::onCancelClicked);
            ok.setOnClickListener(this::onMonthOkClicked);

            // In this mode a year tap only updates the year button, because NoOpAction adds
            // nothing further.
            setupYearList(yearLayoutBtn, yearRecycler, String.valueOf(yearNo), NoOpAction.INSTANCE);
        }

        dialog.show();
    }



    /**
     * Rebuilds the list newest first. With a current year of 2024 and a range of 20 it holds 2024
     * down to 2005, so index 0 is the current year.
     */
    private void populateYears() {
        int currYear = Calendar.getInstance().get(Calendar.YEAR);
        year = String.valueOf(currYear);
        yearList.clear();
        for (int i = 0; i < yearRange; i++) {
            yearList.add(new YearModel(String.valueOf(currYear - i), false));
        }
    }

    // ================= UI ACTIONS =================

    private void showYearPicker( RecyclerView yearRecycler,  CalendarView calendarView,TextView dayMonth, TextView year, View v) {
        // Switches between the year list and the calendar by visibility, and dims the inactive
        // header label to half opacity.
        yearRecycler.setVisibility(View.VISIBLE);
        calendarView.setVisibility(View.INVISIBLE);
        dayMonth.setAlpha(0.5f);
        year.setAlpha(1.0f);
    }

    private void showCalendar( RecyclerView yearRecycler, CalendarView calendarView,TextView year, TextView dayMonth, View v) {
        yearRecycler.setVisibility(View.INVISIBLE);
        calendarView.setVisibility(View.VISIBLE);
        year.setAlpha(0.5f);
        dayMonth.setAlpha(1.0f);
    }

    /**
     * Stores a calendar tap; month arrives 0-based, so December (11) is saved as "12".
     */
    private void onCalendarDateChanged( CalendarView calendarView,int year, int month, int dayOfMonth) {
        this.year = String.valueOf(year);
        this.monthNumber = String.valueOf(month + 1);
        this.dayOfMonth = String.valueOf(dayOfMonth);
        Log.e("y-m-d",this.year  +"-" + this.monthNumber +"-" + this.dayOfMonth);
    }

     /**
      * Returns the full date held in the fields, which is the seeded initial date unless a
      * calendar tap or year pick has changed it, then closes the dialog.
      */
     private void onDateOkClicked(View v) {
         Log.e("y-m-d",this.year  +"-" + this.monthNumber +"-" + this.dayOfMonth);
         returnSelectedDate(
                 (this.year),
                 (this.monthNumber),
                 (this.dayOfMonth)
         );
         dialog.dismiss();
    }

    /**
     * Same visibility and opacity toggle as in date mode, here between the month grid and the year
     * list.
     */
    private void showMonthList( RecyclerView monthRecycler, RecyclerView yearRecycler,TextView monthLayoutBtn, TextView yearLayoutBtn, View v) {
        monthRecycler.setVisibility(View.VISIBLE);
        yearRecycler.setVisibility(View.INVISIBLE);
        monthLayoutBtn.setAlpha(1f);
        yearLayoutBtn.setAlpha(0.5f);
    }

    private void showYearList(
             RecyclerView monthRecycler, RecyclerView yearRecycler,TextView yearLayoutBtn, TextView monthLayoutBtn,View v
    ) {

        monthRecycler.setVisibility(View.INVISIBLE);
        yearRecycler.setVisibility(View.VISIBLE);
        yearLayoutBtn.setAlpha(1f);
        monthLayoutBtn.setAlpha(0.5f);
    }

    private void onCancelClicked(View v) {
        dialog.dismiss();
    }

  
    /**
     * The null day makes returnSelectedDate take the month-year path.
     */
    private void onMonthOkClicked(View v) {
        returnSelectedDate(
                (this.year),
                (this.monthNumber),
                (null)
        );
        dialog.dismiss();
        Log.e("year-Month",this.year  +"-" + this.monthNumber);
    }

    // ================= COMMON =================

    private void setupYearList(
            TextView year,
            RecyclerView yearRecycler,
            String displayYear,
            Function0<Unit> onYearSelected
    ) {
        // Index 0 is the current year and selectedYearIndex is reset to 0, so the flag and the index
        // agree before the first tap.
        yearList.get(0).setSelected(true);
        selectedYearIndex = 0;
        // The adapter keeps this same list, so the flag changes below are what the rows show when
        // they rebind. On a year tap the callback stores the year, clears the old flag, flags the
        // tapped row, records its index, updates the label and then runs the mode's extra action.
        yearAdapter.configure(
                yearList,
                displayYear,
                new Function2<YearModel, Integer, Unit>() {
                    @Override
                    public Unit invoke(YearModel changeYear, Integer position) {
                        setYear(changeYear.getYear());
                        getYearList().get(getSelectedYearIndex()).setSelected(false);
                        // The old row is redrawn before its index is overwritten below; reversing
                        // these steps would leave the old row highlighted.
                        getYearAdapter().notifyItemChanged(getSelectedYearIndex());

                        getYearList().get(position).setSelected(true);
                        getYearAdapter().notifyItemChanged(position);
                        setSelectedYearIndex(position);

                        year.setText(getYear());
                        onYearSelected.invoke();
                        return Unit.INSTANCE;
                    }
                }
        );

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        yearRecycler.setAdapter(yearAdapter);
        yearRecycler.setLayoutManager(linearLayoutManager);
    }

    /**
     * Applies the header background only when a resource id is set, and shows a fixed prompt when
     * headerText is empty.
     */
    private void updateHeader(LinearLayout headerLayout, TextView headerTitle) {
        if (headerBackgroundRes != 0)
            headerLayout.setBackgroundResource(headerBackgroundRes);

        headerTitle.setText(
                headerText.isEmpty() ? "Please Select Month and Year" : headerText
        );
    }

    /**
     * Joins the pieces with slashes and formats the result twice: with postFormat for the first
     * callback argument and with viewFormat for the second. Example: "2024", "3", "5" gives
     * "2024/3/5", parsed as yyyy/MM/dd. With a null day, "2024/3" is parsed as yyyy/MM and falls
     * on the first of the month.
     */
    private void returnSelectedDate(
            String year,
            String month,
            String day
    ) {
        String newMonth = "";
        String newDayNoDate = "";

        if (day != null) {
            newMonth = formatDate(
                    year + "/" + month + "/" + day,
                    "yyyy/MM/dd",
                    postFormat
            );
            newDayNoDate = year + "/" + month + "/" + day;
        } else {
            newMonth = formatDate(
                    year + "/" + month,
                    "yyyy/MM",
                    postFormat
            );
            newDayNoDate = year + "/" + month;
        }

        // View format (UI / display)
        String newView = formatDate(newDayNoDate, day != null ? "yyyy/MM/dd" : "yyyy/MM", viewFormat);

        // Return the post-format and view-format dates
        onDateSelected.invoke(newMonth,newView);
    }

    /**
     * Private accessors used by the anonymous callbacks in show and setupYearList.
     */
    private ArrayList<MonthModel> getMonthList() {
        return monthList;
    }

    private int getSelectedMonthIndex() {
        return selectedMonthIndex;
    }

    private void setSelectedMonthIndex(int selectedMonthIndex) {
        this.selectedMonthIndex = selectedMonthIndex;
    }

    private MonthAdapter getMonthAdapter() {
        return monthAdapter;
    }

    /**
     * Day of month as a string, read when a year pick moves the calendar.
     */
    private String getDay() {
        return dayOfMonth;
    }
    private String getMonthName() {
        return monthName;
    }

    private void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    private String getMonthNumber() {
        return monthNumber;
    }

    private void setMonthNumber(String monthNumber) {
        this.monthNumber = monthNumber;
    }

    private String getYear() {
        return year;
    }

    private void setYear(String year) {
        this.year = year;
    }

    private int getSelectedYearIndex() {
        return selectedYearIndex;
    }

    private void setSelectedYearIndex(int selectedYearIndex) {
        this.selectedYearIndex = selectedYearIndex;
    }

    private YearAdapter getYearAdapter() {
        return yearAdapter;
    }

    private ArrayList<YearModel> getYearList() {
        return yearList;
    }

}
