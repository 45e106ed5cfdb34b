// Stand-in for Android-PickerView's time picker (com.bigkoo.pickerview.view.TimePickerView): shows the framework date picker dialog.
package com.bigkoo.pickerview.view;

import android.app.Dialog;

public class TimePickerView {

    private final Dialog dialog;

    public TimePickerView(Dialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }
}
