// Stand-in for XPopup's confirm dialog (com.lxj.xpopup.impl.ConfirmPopupView), built in code: title, content, 取消 and 确定.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {

    public ConfirmPopupView(Context context, String title, String content, OnConfirmListener listener, int primaryColor) {
        super(context);
        int dp = Math.round(getResources().getDisplayMetrics().density);
        setBackgroundColor(0x80000000);
        // Any tap on the dimmed backdrop dismisses, whatever was passed to dismissOnTouchOutside;
        // the library honours that flag.
        setOnClickListener(v -> dismiss());

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(20 * dp, 20 * dp, 20 * dp, 8 * dp);
        box.setClickable(true);
        addView(box, new LayoutParams(280 * dp, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(0xFF333333);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(tvTitle);

        TextView tvContent = new TextView(context);
        tvContent.setText(content);
        tvContent.setTextSize(15);
        tvContent.setTextColor(0xFF666666);
        tvContent.setPadding(0, 12 * dp, 0, 12 * dp);
        box.addView(tvContent);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        box.addView(buttons);
        TextView btnCancel = button(context, "取消", 0xFF666666, dp);
        btnCancel.setOnClickListener(v -> dismiss());
        buttons.addView(btnCancel);
        TextView btnConfirm = button(context, "确定", primaryColor, dp);
        btnConfirm.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm();
            dismiss();
        });
        buttons.addView(btnConfirm);
    }

    private static TextView button(Context context, String text, int color, int dp) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(color);
        button.setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);
        return button;
    }
}
