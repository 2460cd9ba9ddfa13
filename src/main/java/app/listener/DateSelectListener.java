package app.listener;

/** Receives the date picked in AppHelper.showDatePicker, in the posting and in the display format. */
public interface DateSelectListener {
    void onDateSelected(String postDataFormat, String viewDataFormat);
}
