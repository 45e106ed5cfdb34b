/*
 * Handles a confirmed pick in the end-date picker by turning the chosen date into a day-only
 * yyyy-MM-dd string.
 */
package com.mirelor.jhsalescloud.Activity;

import android.view.View;
import android.widget.EditText;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.mirelor.jhsalescloud.Util.FormatUtil;

import java.util.Date;

class EndTimeSelectListener implements OnTimeSelectListener {

    final OrderListActivity activity;
    final EditText etEndTime;

    EndTimeSelectListener(OrderListActivity activity, EditText etEndTime) {
        this.activity = activity;
        this.etEndTime = etEndTime;
    }

    @Override
    public void onTimeSelect(Date date, View v) {
        String data = FormatUtil.formatDate(date, "yyyy-MM-dd");
        etEndTime.setText(data);
        // The query button sends the view model copy as endTime, and the picker reopens on it; the
        // field text is only what the user sees.
        activity.getViewModel().setQueryEndTime(data);
    }
}
