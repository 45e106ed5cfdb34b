// Stand-in for CommonTitleBar (com.wuhenzhizao.titlebar.widget.CommonTitleBar): left text button, centre title, right text button.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wuhenzhizao.titlebar.R;

/**
 * Reads app:centerText, app:leftText and app:rightText; a button shows only when its text is set.
 */
public class CommonTitleBar extends FrameLayout {

    public static final int ACTION_LEFT_BUTTON = 2;
    public static final int ACTION_RIGHT_BUTTON = 4;

    private final TextView centerTextView;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(Math.round(48 * getResources().getDisplayMetrics().density));
        // Only these three text attributes are read here; the library's other CommonTitleBar
        // attributes, such as its bar colour and its left, centre and right view types, are
        // ignored in this stub.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        centerTextView = addText(a.getString(R.styleable.CommonTitleBar_centerText), Gravity.CENTER, 0);
        centerTextView.setTextSize(17);
        centerTextView.setTypeface(Typeface.DEFAULT_BOLD);
        String leftText = a.getString(R.styleable.CommonTitleBar_leftText);
        if (leftText != null) addText(leftText, Gravity.START | Gravity.CENTER_VERTICAL, ACTION_LEFT_BUTTON);
        String rightText = a.getString(R.styleable.CommonTitleBar_rightText);
        if (rightText != null) addText(rightText, Gravity.END | Gravity.CENTER_VERTICAL, ACTION_RIGHT_BUTTON);
        a.recycle();
    }

    private TextView addText(String text, int gravity, int action) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(15);
        view.setTextColor(0xFF333333);
        view.setGravity(Gravity.CENTER);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        if (action != 0) {
            view.setOnClickListener(v -> {
                if (listener != null) listener.onClicked(v, action, null);
            });
        }
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }
}
