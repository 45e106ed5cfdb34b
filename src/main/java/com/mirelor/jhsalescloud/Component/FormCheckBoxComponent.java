/*
 * Renders a titled group of tappable text chips in a wrapping flex layout, one chip per item, each
 * styled as checked or unchecked from the item's selected flag. A tap changes the flags on the
 * item objects and then rebuilds every chip through setItems. The items list is therefore the only
 * state, and the views are always redrawn from it. In single-select mode every flag is cleared
 * before the tapped item is toggled.
 */
package com.mirelor.jhsalescloud.Component;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mirelor.jhsalescloud.Common.BaseComponent;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.DensityUtil;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class FormCheckBoxComponent extends BaseComponent<ConstraintLayout> {

    private FlexboxLayout fl_wrapper;

    private TextView tv_title;
    private TextView tv_required;

    private List<FormCheckBoxItem> items;

    /**
     * Read at tap time, so changing it affects the next tap without a rebuild.
     */
    private boolean singleSelect;

    private OnSelectedListener onSelectedListener;

    public FormCheckBoxComponent(Context context) {
        super(context);

        setLayoutId(R.layout.com_form_checkbox);

        setView((ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.com_form_checkbox, null));

        fl_wrapper = getView().findViewById(R.id.com_form_checkbox_fl_wrapper);
        tv_title = getView().findViewById(R.id.com_form_checkbox_tv_title);
        tv_required = getView().findViewById(R.id.com_form_checkbox_tv_required);

        tv_required.setVisibility(View.GONE);
    }

    /**
     * Leaves the view fields unset, so the setters here need the one-argument constructor.
     */
    public FormCheckBoxComponent(Context context, int layoutId) {
        super(context, layoutId);
    }

    /**
     * Discards all existing chips and makes one per item. Calling it again with the same list is
     * how a tap refreshes the display.
     */
    public FormCheckBoxComponent setItems(List<FormCheckBoxItem> items) {
        this.items = items;

        fl_wrapper.removeAllViews();
        for (FormCheckBoxItem item : items) {
            TextView tv = new TextView(getContext());

            if (item.isSelected()) {
                tv.setBackground(getContext().getResources().getDrawable(R.drawable.shape_form_checkbox_checked));
                tv.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
            } else {
                tv.setBackground(getContext().getResources().getDrawable(R.drawable.shape_form_checkbox_uncheck));
                tv.setTextColor(getContext().getResources().getColor(R.color.textColorGray3));
            }

            tv.setText(item.getName());
            tv.setPadding(DensityUtil.dp2px(getContext(), 13), DensityUtil.dp2px(getContext(), 13), DensityUtil.dp2px(getContext(), 13), DensityUtil.dp2px(getContext(), 13));
            tv.setOnClickListener(v -> {
                // In single-select mode, clearing every flag first means the toggle below always
                // ends at true. Tapping an already selected chip keeps it selected, while in
                // multi-select the same tap unselects it.
                if (isSingleSelect()) {
                    for (FormCheckBoxItem i : this.items) {
                        i.setSelected(false);
                    }
                }
                item.setSelected(!item.isSelected());

                // Rebuilds from this.items at tap time, not from the list the chip was created
                // with, so a list set later is the one that gets redrawn.
                setItems(this.items);

                if (onSelectedListener != null) {
                    // Fires on both selecting and unselecting, with nothing to tell which
                    // happened. Callers can read the item states through getItems.
                    onSelectedListener.onSelected(item.getCode(), item.getName());
                }
            });

            fl_wrapper.addView(tv);

            // The params are read after addView because the flex layout supplies
            // FlexboxLayout.LayoutParams when the view is added. Each chip gets 6dp above it and
            // 12dp to its right.
            FlexboxLayout.LayoutParams lp = (FlexboxLayout.LayoutParams) tv.getLayoutParams();
            lp.setMargins(0, DensityUtil.dp2px(getContext(), 6), DensityUtil.dp2px(getContext(), 12), 0);
        }


        return this;
    }

    public List<FormCheckBoxItem> getItems() {
        return items;
    }

    public FormCheckBoxComponent setTitleText(String title) {
        tv_title.setText(title);
        return this;
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    public FormCheckBoxComponent setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
        return this;
    }

    public FormCheckBoxComponent setRequired(boolean required) {
        tv_required.setVisibility(required ? View.VISIBLE : View.GONE);
        return this;
    }

    public OnSelectedListener getOnSelectedListener() {
        return onSelectedListener;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public interface OnSelectedListener {
        void onSelected(String code, String name);
    }

    /**
     * Mutable holder whose selected flag is the checked state. Taps change it in place, so the
     * objects in the caller's list see the change.
     */
    public static class FormCheckBoxItem {
        private String code;
        private String name;
        private boolean selected;

        public FormCheckBoxItem(String code, String name, boolean selected) {
            this.code = code;
            this.name = name;
            this.selected = selected;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
