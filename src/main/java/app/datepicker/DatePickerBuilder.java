package app.datepicker;

import android.content.Context;

import q9.v_2;

// ====================== BUILDER ======================

public final class DatePickerBuilder {

    private final Context context;
    private ba.p_2<? super String, ? super String, v_2> returnCallback;
    private final DatePickerController controller;

    public DatePickerBuilder(Context context) {
        this.context = context;
        // The controller is created up front, so setFormats and setType can be called in any order
        // before show.
        this.controller = new DatePickerController(context);
    }

    // ================= PUBLIC API =================

    /**
     * Sets the date formats and the callback that receives the picked date.
     *
     * @param postFormate to get post format date
     * @param viewFormat to get view formate date
     * @param returnDateFormate to get post format and view formate date
     * @return this builder.
     */
    public DatePickerBuilder setFormats(
            String postFormate,
            String viewFormat,
            ba.p_2<? super String, ? super String, v_2> returnDateFormate
    ) {

        // Save callback
        this.returnCallback = returnDateFormate;

        // Wire into controller
        controller.configure(
                postFormate,
                viewFormat,
                 new ba.p_2<String, String, v_2>() {
                    @Override
                    public v_2 g(String postDate, String show) {
                        // Reads returnCallback when called, so a later setFormats call replaces
                        // the receiver.
                        returnCallback.g(postDate, show);
                        return v_2.a;
                    }
                }
        );
        return this;
    }

    public DatePickerBuilder setType(DatePickerType type) {
        controller.setType(type);
        return this;
    }

    public void show() {
        controller.show();
    }

    /**
     * DATE returns year, month and day; MONTH_YEAR returns only year and month.
     */
    public enum DatePickerType {
        DATE,
        MONTH_YEAR
    }
}
