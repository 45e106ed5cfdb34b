// Stand-in for Android-PickerView's builder (com.bigkoo.pickerview.builder.TimePickerBuilder): the framework's date (then time) picker dialogs.
package com.bigkoo.pickerview.builder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * The wheel's styling setters (sizes, colours, labels, cycling) have nothing to style on the
 * framework dialogs and only return the builder.
 */
public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private boolean[] type;
    private String cancelText;
    private String submitText;
    private String titleText;
    private boolean outSideCancelable = true;
    private Calendar startDate;
    private Calendar endDate;
    private Calendar date;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Year, month, day, hour, minute, second: an hour or minute column adds a time dialog after the date.
     */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public TimePickerBuilder setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    public TimePickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setContentTextSize(int size) {
        return this;
    }

    public TimePickerBuilder setTitleSize(int size) {
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        return this;
    }

    public TimePickerBuilder setTitleColor(int color) {
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int color) {
        return this;
    }

    public TimePickerBuilder setBgColor(int color) {
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        return this;
    }

    public TimePickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    public TimePickerView build() {
        Calendar calendar = Calendar.getInstance();
        if (date != null) calendar.setTimeInMillis(date.getTimeInMillis());
        // Only the hour and minute flags are read here, so the date dialog always opens and no
        // second is ever picked. Seconds keep the value from the set date or from now. The
        // library's wheels show just the columns the flags pick, seconds included.
        boolean withTime = type != null && (type[3] || type[4]);
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            calendar.set(year, month, day);
            if (withTime) {
                TimePickerDialog timeDialog = new TimePickerDialog(context, (timeView, hour, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    listener.onTimeSelect(calendar.getTime(), null);
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                setUp(timeDialog);
                timeDialog.show();
            } else {
                listener.onTimeSelect(calendar.getTime(), null);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (startDate != null) dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        if (endDate != null) dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        setUp(dialog);
        return new TimePickerView(dialog);
    }

    private <D extends AlertDialog & DialogInterface.OnClickListener> void setUp(D dialog) {
        if (titleText != null) dialog.setTitle(titleText);
        if (submitText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, submitText, dialog);
        if (cancelText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, dialog);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
    }
}
