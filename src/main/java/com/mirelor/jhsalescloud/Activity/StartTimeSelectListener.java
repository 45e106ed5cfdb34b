/*
 * Handles a confirmed pick in the start-date picker by turning the chosen date into a day-only
 * yyyy-MM-dd string.
 */
package com.mirelor.jhsalescloud.Activity;

import android.view.View;
import android.widget.EditText;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.mirelor.jhsalescloud.Util.FormatUtil;

import java.util.Date;

class StartTimeSelectListener implements OnTimeSelectListener {

    final OrderListActivity activity;
    final EditText etStartTime;

    StartTimeSelectListener(OrderListActivity activity, EditText etStartTime) {
        this.activity = activity;
        this.etStartTime = etStartTime;
    }

    @Override
    public void onTimeSelect(Date date, View v) {
        String data = FormatUtil.formatDate(date, "yyyy-MM-dd");
        etStartTime.setText(data);
        // The query button sends the view model copy as startTime, and the picker reopens on it;
        // the field text is only what the user sees.
        activity.getViewModel().setQueryStartTime(data);
    }
}
