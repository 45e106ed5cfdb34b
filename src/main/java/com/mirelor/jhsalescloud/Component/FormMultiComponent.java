/*
 * Renders a titled form row whose items appear as tappable chips that wrap across lines in a
 * FlexboxLayout, plus a right-hand text view. setItems rebuilds the chips from FormMultiItem names
 * and sizes the wrapper. setOnSelectListener wires the right text and the wrapper to one
 * OnSelectListener, which receives the tapped view. Chips check for a listener when they are
 * built, so call setOnSelectListener before setItems if the chips should respond.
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

public class FormMultiComponent extends BaseComponent<ConstraintLayout> {

    private TextView tvTitle;
    private FlexboxLayout flWrapper;
    private TextView tvRight;

    /**
     * Holds the last list passed to setItems. Chips copy each name when they are built, so a later
     * setName on an item does not change the shown text.
     */
    private List<FormMultiItem> items;
    private FormMultiComponent.OnSelectListener onSelectListener;

    public FormMultiComponent(Context context) {
        super(context);

        // Inflated with a null parent, so the root keeps no layout params from the XML until the
        // caller adds getView() to a container.
        setView((ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.com_form_multi, null));

        tvTitle = getView().findViewById(R.id.com_form_multi_tv_title);
        flWrapper = getView().findViewById(R.id.com_form_multi_fl_wrapper);
        tvRight = getView().findViewById(R.id.com_form_multi_tv_right);
    }

    /**
     * Builds the row from the given layout, which holds the same views as com_form_multi.
     */
    public FormMultiComponent(Context context, int layoutId) {
        super(context, layoutId);

        setView((ConstraintLayout) LayoutInflater.from(context).inflate(layoutId, null));

        tvTitle = getView().findViewById(R.id.com_form_multi_tv_title);
        flWrapper = getView().findViewById(R.id.com_form_multi_fl_wrapper);
        tvRight = getView().findViewById(R.id.com_form_multi_tv_right);
    }

    public FormMultiComponent setTitleText(String text) {
        tvTitle.setText(text);
        return this;
    }

    public FormMultiComponent setRightText(String text) {
        tvRight.setText(text);
        return this;
    }

    public FormMultiComponent setItems(List<FormMultiItem> items) {
        this.items = items;

        // A null or empty list takes the else branch: the wrapper is emptied and fixed at 40dp so
        // the row keeps its height with no chips. Otherwise the wrapper wraps its chips.
        if(items != null && items.size() > 0) {
            ((ConstraintLayout.LayoutParams) flWrapper.getLayoutParams()).height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

            // Existing chips are removed first, so repeated calls replace the chip set instead of
            // appending to it.
            flWrapper.removeAllViews();
            for (FormMultiItem item : items) {
                TextView view = new TextView(getContext());

                view.setText(item.getName());
                view.setBackground(getContext().getDrawable(R.drawable.shape_form_multi_item));
                view.setTextColor(getContext().getResources().getColor(R.color.colorSeafoamBlue));
                // The plain setTextSize(float) overload reads the value as scaled pixels, so chips
                // use 12sp text.
                view.setTextSize(12);
                view.setPadding(DensityUtil.dp2px(getContext(), 12), DensityUtil.dp2px(getContext(), 8), DensityUtil.dp2px(getContext(), 12), DensityUtil.dp2px(getContext(), 8));
                // The chip is added before its layout params are touched, because addView gives it
                // FlexboxLayout params. Before this call, getLayoutParams() on the new TextView
                // has nothing to cast.
                flWrapper.addView(view);

                ((FlexboxLayout.LayoutParams) view.getLayoutParams()).setMargins(DensityUtil.dp2px(getContext(), 6), DensityUtil.dp2px(getContext(), 7), 0, 0);
                ((FlexboxLayout.LayoutParams) view.getLayoutParams()).setMinWidth(DensityUtil.dp2px(getContext(), 50));
                ((FlexboxLayout.LayoutParams) view.getLayoutParams()).width = FlexboxLayout.LayoutParams.WRAP_CONTENT;

                // Chips get a click handler only if a listener was set before this call; a
                // listener set later reaches tvRight and the wrapper, not existing chips. A
                // listener cleared later leaves the chips doing nothing.
                if(onSelectListener != null){
                    // Passes the chip itself, so the listener can read the tapped item's text from
                    // it. The field is read again at click time.
                    view.setOnClickListener(view1 -> {
                        if(onSelectListener != null){
                            onSelectListener.onSelect(view1);
                        }
                    });
                }
            }
        } else {
            ((ConstraintLayout.LayoutParams) flWrapper.getLayoutParams()).height = DensityUtil.dp2px(getContext(), 40);

            flWrapper.removeAllViews();
        }

        return this;
    }

    public FormMultiComponent.OnSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    /**
     * Each lambda captures the listener passed here, not the field. Passing null later therefore
     * leaves tvRight and the wrapper calling the earlier listener, and only a new non-null
     * listener replaces it. Taps on tvRight or on the wrapper's empty area hand those views to
     * onSelect.
     */
    public FormMultiComponent setOnSelectListener(FormMultiComponent.OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        if(onSelectListener != null){
            tvRight.setOnClickListener(view -> {
                onSelectListener.onSelect(view);
            });
            flWrapper.setOnClickListener(view -> {
                onSelectListener.onSelect(view);
            });
        }
        return this;
    }

    public interface OnSelectListener{
        void onSelect(View view);
    }

    public static class FormMultiItem{
        private String name;

        public FormMultiItem(String name) {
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
