/*
 * Shows a bottom sheet with a title and a list of names. Tapping a row reports the row view and
 * its position to a listener and closes the sheet. The title is read in onCreate, so setTitleText
 * must come before the popup is created. setItems builds the list adapter at once by looking the
 * list view up in the popup's layout.
 */
package com.mirelor.jhsalescloud.Popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.List;

public class SinglePickerPopup extends BottomPopupView {

    private OnSelectedListener onSelectedListener;
    private BaseQuickAdapter<SinglePickerItem, BaseViewHolder> adapter;
    private String title;

    public SinglePickerPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.popup_single_picker_btn_close).setOnClickListener(view -> {
            dismiss();
        });

        findViewById(R.id.popup_single_picker_v_mask).setOnClickListener(view -> {
            dismiss();
        });

        TextView tvTitle = findViewById(R.id.popup_single_picker_tv_title);
        // A null or empty title falls back to the fixed default text.
        if (StringUtil.isNullOrEmpty(title)) {
            tvTitle.setText("请选择");
        } else {
            tvTitle.setText(title);
        }

    }

    /**
     * Returns the base value unchanged. The height and animator overrides below do the same.
     */
    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    /**
     * Looks the list view up at call time, so the layout must already contain it. Positions
     * reported later index into the list passed here.
     */
    public SinglePickerPopup setItems(List<SinglePickerItem> items) {
        RecyclerView rvList = findViewById(R.id.popup_single_picker_rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<SinglePickerItem, BaseViewHolder>(R.layout.item_single_picker, items) {
            @Override
            protected void convert(BaseViewHolder helper, SinglePickerItem item) {
                helper.setText(R.id.item_single_picker_tv_name, item.name);
            }
        };
        // The sheet closes after a tap whether or not a listener is set.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (onSelectedListener != null) onSelectedListener.onSelected(view, position);
            dismiss();
        });
        // Every row gets the same gray bottom line, since getDivider ignores the position.
        rvList.addItemDecoration(new Y_DividerItemDecoration(getContext()) {
            @Override
            public Y_Divider getDivider(int itemPosition) {
                Y_DividerBuilder builder = new Y_DividerBuilder()
                        .setBottomSideLine(true, getContext().getResources().getColor(R.color.textColorGray1), 1.0f, 0.0f, 0.0f);
                return builder.create();
            }
        });
        rvList.setAdapter(adapter);

        return this;
    }

    public OnSelectedListener getOnSelectedListener() {
        return onSelectedListener;
    }

    public SinglePickerPopup setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
        return this;
    }

    /**
     * Read only in onCreate, so a later call does not change a title already shown.
     */
    public SinglePickerPopup setTitleText(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_single_picker;
    }

    /**
     * Gets the tapped row view and its index; mapping the index back to an item is left to the
     * caller, who holds the list given to setItems.
     */
    public interface OnSelectedListener {
        void onSelected(View view, int position);
    }

    public static class SinglePickerItem {
        private String name;

        public SinglePickerItem(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
