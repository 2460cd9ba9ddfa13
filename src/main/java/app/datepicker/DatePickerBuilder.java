package app.datepicker;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// ====================== BUILDER ======================

public final class DatePickerBuilder {

    private final Context context;
    private Function2<? super String, ? super String, Unit> returnCallback;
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
            Function2<? super String, ? super String, Unit> returnDateFormate
    ) {

        // Save callback
        this.returnCallback = returnDateFormate;

        // Wire into controller
        controller.configure(
                postFormate,
                viewFormat,
                 new Function2<String, String, Unit>() {
                    @Override
                    public Unit invoke(String postDate, String show) {
                        // Reads returnCallback when called, so a later setFormats call replaces
                        // the receiver.
                        returnCallback.invoke(postDate, show);
                        return Unit.INSTANCE;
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
