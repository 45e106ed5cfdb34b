// Stand-in for XPopup's loading popup (com.lxj.xpopup.impl.LoadingPopupView), built in code: a spinner and a title.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {

    public LoadingPopupView(Context context, String title) {
        super(context);
        int dp = Math.round(getResources().getDisplayMetrics().density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(0xCC000000);
        box.setPadding(24 * dp, 20 * dp, 24 * dp, 20 * dp);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        box.addView(new ProgressBar(context));
        TextView tvTitle = new TextView(context);
        // The title view stays in the layout even when the title is null or empty, whereas
        // XPopup's own loading popup hides it then.
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(15);
        tvTitle.setPadding(0, 12 * dp, 0, 0);
        box.addView(tvTitle);
    }
}
