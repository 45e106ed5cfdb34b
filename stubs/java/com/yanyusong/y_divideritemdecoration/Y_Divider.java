// Stand-in for Y_DividerItemDecoration's per-row divider (com.yanyusong.y_divideritemdecoration.Y_Divider).
package com.yanyusong.y_divideritemdecoration;

/**
 * Only top and bottom lines are kept here, whereas the library's divider also holds left and right
 * side lines.
 */
public class Y_Divider {

    final SideLine top;
    final SideLine bottom;

    Y_Divider(SideLine top, SideLine bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    static class SideLine {
        final int color;
        final float widthDp;
        final float startPaddingDp;
        final float endPaddingDp;

        SideLine(int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            this.color = color;
            this.widthDp = widthDp;
            this.startPaddingDp = startPaddingDp;
            this.endPaddingDp = endPaddingDp;
        }
    }
}
