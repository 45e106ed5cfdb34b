// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration): draws the top/bottom lines each row asks for.
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Anonymous subclasses call their enclosing class's getContext/getResourceColor, so none is declared here.
 */
public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final float density;
    private final Paint paint = new Paint();

    public Y_DividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public abstract Y_Divider getDivider(int itemPosition);

    private int px(float dp) {
        return Math.round(dp * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Y_Divider divider = getDivider(parent.getChildAdapterPosition(view));
        // Left and right offsets stay 0 here because this stub has no side lines, whereas the
        // library also offsets and draws left and right lines.
        outRect.set(0, divider.top == null ? 0 : px(divider.top.widthDp), 0, divider.bottom == null ? 0 : px(divider.bottom.widthDp));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Y_Divider divider = getDivider(parent.getChildAdapterPosition(child));
            if (divider.top != null) {
                drawLine(c, child, divider.top, child.getTop() - px(divider.top.widthDp));
            }
            if (divider.bottom != null) {
                drawLine(c, child, divider.bottom, child.getBottom());
            }
        }
    }

    private void drawLine(Canvas c, View child, Y_Divider.SideLine line, int top) {
        paint.setColor(line.color);
        c.drawRect(child.getLeft() + px(line.startPaddingDp), top, child.getRight() - px(line.endPaddingDp), top + px(line.widthDp), paint);
    }
}
