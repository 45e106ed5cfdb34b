// Stand-in for FlycoTabLayout's CommonTabLayout (com.flyco.tablayout.CommonTabLayout): a row of text tabs with number badges.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {

    /**
     * Colours are fixed here; the styling attributes the library reads from the layout for text,
     * indicator and badges are never read, and only the attributes passed to LinearLayout take
     * effect.
     */
    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int UNSELECTED_COLOR = 0xFF888888;
    private static final int BADGE_COLOR = 0xFFF44336;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTabSelectListener listener;
    private int currentTab;
    private int[] msgNum = new int[0];
    private float[] msgLeft = new float[0];
    private float[] msgBottom = new float[0];

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * density);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabs) {
        removeAllViews();
        msgNum = new int[tabs.size()];
        msgLeft = new float[tabs.size()];
        msgBottom = new float[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(i).getTabTitle());
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            int padding = Math.round(10 * density);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(v -> {
                if (position == currentTab) {
                    if (listener != null) listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(0);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    public void showMsg(int position, int num) {
        msgNum[position] = num;
        invalidate();
    }

    public void hideMsg(int position) {
        msgNum[position] = 0;
        invalidate();
    }

    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        msgLeft[position] = leftPadding;
        msgBottom[position] = bottomPadding;
        invalidate();
    }

    /**
     * Badges are drawn beside the top right of each tab's title.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < msgNum.length && i < getChildCount(); i++) {
            // A count of zero or less draws nothing here, where the library shows a plain dot for
            // it.
            if (msgNum[i] <= 0) continue;
            TextView tab = (TextView) getChildAt(i);
            // The whole count is drawn however large, with the circle widened to fit, while the
            // library shows 99+ for anything above 99.
            String text = String.valueOf(msgNum[i]);
            float radius = Math.max(8 * density, paint.measureText(text) / 2 + 4 * density);
            float x = tab.getLeft() + (tab.getWidth() + tab.getPaint().measureText(tab.getText().toString())) / 2 + msgLeft[i] + radius;
            float y = tab.getTop() + (tab.getHeight() - tab.getTextSize()) / 2 - msgBottom[i] + radius;
            paint.setColor(BADGE_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(0xFFFFFFFF);
            canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
