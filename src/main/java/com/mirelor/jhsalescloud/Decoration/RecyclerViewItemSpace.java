/*
 * Supplies per-item margins to a RecyclerView. Every item first gets the default offset. An item
 * whose adapter position matches a registered special offset then gets that offset instead.
 * setDefaultOffset must run before the list lays out items, because getItemOffsets reads
 * defaultItemOffset without a null check. Special offsets collect in a list that is created on
 * first use.
 */
package com.mirelor.jhsalescloud.Decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewItemSpace extends RecyclerView.ItemDecoration {
    int mTopSpace;
    int mBottomSpace;
    int mLeftSpace;
    int mRightSpace;
    int mExclude;
    /**
     * Position-specific offsets, null until the first addSpecialItemOffset call.
     */
    private List<ItemOffset> specialItemOffsets;
    /**
     * Null until setDefaultOffset is called; getItemOffsets dereferences it on every item.
     */
    private ItemOffset defaultItemOffset;

    /**
     * 设置item的外距，指定位置的item使用特殊外距
     *
     * @param outRect 外距
     * @param view    view
     * @param parent  parent
     * @param state   state
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The default goes in first so that items with no special entry still get margins.
        outRect.left = defaultItemOffset.left;
        outRect.right = defaultItemOffset.right;
        outRect.bottom = defaultItemOffset.bottom;
        outRect.top = defaultItemOffset.top;

        // With no special entries the default stands.
        if (specialItemOffsets == null || specialItemOffsets.size() <= 0) return;

        // The loop never breaks, so if two entries share a position the one added last wins.
        for (ItemOffset io:specialItemOffsets) {
            if (io.position == parent.getChildAdapterPosition(view)) {
                outRect.top = io.top;
                outRect.right = io.right;
                outRect.bottom = io.bottom;
                outRect.left = io.left;
            }
        }
    }

    /**
     * Arguments run top, right, bottom, left (clockwise), not in Rect's left, top, right, bottom
     * order.
     */
    public void setDefaultOffset(int top, int right, int bottom, int left)
    {
        defaultItemOffset = new ItemOffset(top, right, bottom, left);
    }

    /**
     * Entries are appended without a duplicate check.
     */
    public void addSpecialItemOffset(int position, int top, int right, int bottom, int left)
    {
        if (specialItemOffsets == null)
            specialItemOffsets = new ArrayList<>();
        specialItemOffsets.add(new ItemOffset(position, top, right, bottom, left));
    }

    /**
     * Four margins plus the adapter position they apply to.
     */
    private class ItemOffset {
        private int top;
        private int right;
        private int bottom;
        private int left;

        private int position;

        /**
         * Position 0 here is never compared, because only special entries are matched by position.
         */
        public ItemOffset(int top, int right, int bottom, int left)
        {
            this(0, top, right, bottom, left);
        }

        public ItemOffset(int position, int top, int right, int bottom, int left)
        {
            this.position = position;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getBottom() {
            return bottom;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
