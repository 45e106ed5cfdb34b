/*
 * Displays a read-only form row made of title, label, detail and right-hand texts, with fluent
 * setters that each change one view and return the component. Taps on the right-hand text go to
 * the registered listener, if any; the other texts take no input.
 */
package com.mirelor.jhsalescloud.Component;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mirelor.jhsalescloud.Common.BaseComponent;
import com.mirelor.jhsalescloud.R;

public class FormFieldComponent extends BaseComponent<ConstraintLayout> {

    private TextView tv_title;
    private TextView tv_label;
    private TextView tv_detail;
    private TextView tv_right;

    private OnRightClickListener onRightClickListener;

    public FormFieldComponent(Context context) {
        super(context);

        setLayoutId(R.layout.com_form_field);

        setView((ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.com_form_field, null));

        tv_title = getView().findViewById(R.id.com_form_field_tv_title);
        tv_label = getView().findViewById(R.id.com_form_field_tv_label);
        tv_detail = getView().findViewById(R.id.com_form_field_tv_detail);
        tv_right = getView().findViewById(R.id.com_form_field_tv_right);

        // The listener is looked up at tap time, so setting it after construction still takes
        // effect.
        tv_right.setOnClickListener(v -> {
            if (onRightClickListener != null) {
                onRightClickListener.onClick(v);
            }
        });
    }

    /**
     * Leaves the view fields unset, so the setters here need the one-argument constructor.
     */
    public FormFieldComponent(Context context, int layoutId) {
        super(context, layoutId);
    }

    public FormFieldComponent setTitleText(String text) {
        tv_title.setText(text);
        return this;
    }

    public FormFieldComponent setTitleVisibility(int visiblity) {
        tv_title.setVisibility(visiblity);
        return this;
    }

    public FormFieldComponent setLabelText(String text) {
        tv_label.setText(text);
        return this;
    }

    public FormFieldComponent setDetailText(String text) {
        tv_detail.setText(text);
        return this;
    }

    /**
     * Expects a resolved color value, not a resource id.
     */
    public FormFieldComponent setDetailTextColor(@ColorInt int color) {
        tv_detail.setTextColor(color);
        return this;
    }

    public FormFieldComponent setRightText(String text) {
        tv_right.setText(text);
        return this;
    }

    public FormFieldComponent setRightVisibility(int visiblity) {
        tv_right.setVisibility(visiblity);
        return this;
    }

    /**
     * When shown, both texts get the bottom-line drawable. When hidden, the background is cleared
     * and then filled white, so the row keeps an opaque white backing instead of none.
     */
    public FormFieldComponent showBottomLine(boolean show) {
        tv_label.setBackground(show ? getContext().getDrawable(R.drawable.shape_form_field_bottom) : null);
        tv_detail.setBackground(show ? getContext().getDrawable(R.drawable.shape_form_field_bottom) : null);

        if (!show) {
            tv_label.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
            tv_detail.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
        }

        return this;
    }

    public OnRightClickListener getOnRightClickListener() {
        return onRightClickListener;
    }

    public FormFieldComponent setOnRightClickListener(OnRightClickListener onRightClickListener) {
        this.onRightClickListener = onRightClickListener;
        return this;
    }

    public interface OnRightClickListener {
        void onClick(View v);
    }
}
