/*
 * Provides a titled text-entry row with an optional right-hand text and a required marker, both
 * hidden at first. When a select listener is set, tapping the input or the right-hand text hides
 * the soft keyboard and passes the tap to that listener. Together with
 * setEditTextFocusable(false), this lets the row act as a picker instead of a typing field.
 */
package com.mirelor.jhsalescloud.Component;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirelor.jhsalescloud.Common.BaseComponent;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.ScreenUtil;

public class FormInputComponent extends BaseComponent<ConstraintLayout> {

    private TextView tvTitle;
    private TextView tvRight;
    private TextView tvRequired;
    private EditText etInput;

    private OnSelectListener onSelectListener;

    public FormInputComponent(Context context) {
        super(context);

        setLayoutId(R.layout.com_form_input);

        setView((ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.com_form_input, null));

        // Hides the right-hand text before it is bound to a field; setRightText is what shows it
        // again.
        getView().findViewById(R.id.com_form_input_tv_right).setVisibility(View.GONE);

        tvTitle = getView().findViewById(R.id.com_form_input_tv_title);
        tvRight = getView().findViewById(R.id.com_form_input_tv_right);
        tvRequired = getView().findViewById(R.id.com_form_input_tv_required);
        etInput = getView().findViewById(R.id.com_form_input_et_input);

        // Without a listener the tap is left to the EditText, and the keyboard is not hidden.
        etInput.setOnClickListener(view -> {
            if (onSelectListener != null){
                ScreenUtil.hideSoftKeyboard(getContext());
                onSelectListener.onSelect(view);
            }
        });

        tvRight.setOnClickListener(view -> {
            if (onSelectListener != null){
                ScreenUtil.hideSoftKeyboard(getContext());
                onSelectListener.onSelect(view);
            }
        });

        tvRequired.setVisibility(View.GONE);
    }

    /**
     * Leaves the view fields unset, so the setters here need the one-argument constructor.
     */
    public FormInputComponent(Context context, int layoutId) {
        super(context, layoutId);
    }

    public FormInputComponent setEditTextText(String text) {
        etInput.setText(text);
        // Moves the cursor to the end, to position 3 for abc. Any exception, such as from a null
        // text, is dropped, so the text is still set.
        try {
            etInput.setSelection(text.length());
        } catch (Exception ex) {

        }
        return this;
    }

    public FormInputComponent setEditTextWatcher(TextWatcher textWatcher) {
        etInput.addTextChangedListener(textWatcher);
        return this;
    }

    public FormInputComponent setEditTextHint(String hint) {
        etInput.setHint(hint);
        return this;
    }

    public FormInputComponent setRequired(boolean required) {
        tvRequired.setVisibility(required ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Soft input on focus and the cursor are switched off whatever the argument is, so even true
     * gives a focusable field with no keyboard and no visible cursor.
     */
    public FormInputComponent setEditTextFocusable(boolean focusable) {
        etInput.setFocusable(focusable);
        etInput.setFocusableInTouchMode(focusable);
        etInput.setShowSoftInputOnFocus(false);
        etInput.setCursorVisible(false);
        return this;
    }

    public FormInputComponent setTitleText(String title) {
        tvTitle.setText(title);
        return this;
    }

    public FormInputComponent setTitleVisiablity(int visiblity) {
        tvTitle.setVisibility(visiblity);
        return this;
    }

    /**
     * Also makes the right-hand text visible, undoing the hiding done in the constructor.
     */
    public FormInputComponent setRightText(String right) {
        tvRight.setText(right);
        tvRight.setVisibility(View.VISIBLE);
        return this;
    }

    public FormInputComponent setRightVisiablity(int visiblity) {
        tvRight.setVisibility(visiblity);
        return this;
    }

    public OnSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    public FormInputComponent setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }

    public interface OnSelectListener {
        void onSelect(View v);
    }
}
