// Stand-in for Y_DividerItemDecoration's builder (com.yanyusong.y_divideritemdecoration.Y_DividerBuilder).
package com.yanyusong.y_divideritemdecoration;

/**
 * There are no left or right side-line setters here, unlike the library's builder.
 */
public class Y_DividerBuilder {

    private Y_Divider.SideLine top;
    private Y_Divider.SideLine bottom;

    public Y_DividerBuilder setTopSideLine(boolean isHave, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        top = isHave ? new Y_Divider.SideLine(color, widthDp, startPaddingDp, endPaddingDp) : null;
        return this;
    }

    public Y_DividerBuilder setBottomSideLine(boolean isHave, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        bottom = isHave ? new Y_Divider.SideLine(color, widthDp, startPaddingDp, endPaddingDp) : null;
        return this;
    }

    public Y_Divider create() {
        return new Y_Divider(top, bottom);
    }
}
