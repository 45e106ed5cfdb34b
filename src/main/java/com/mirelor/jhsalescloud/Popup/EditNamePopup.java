/*
 * Shows a centred dialog for editing one name. A name given through setName before showing is
 * placed in the field with the cursor after it. Every edit is written back into name, and confirm
 * passes the current name to the listener before closing. Cancel and the mask close without
 * calling the listener, but name still holds whatever was typed, because it is updated on each
 * change.
 */
package com.mirelor.jhsalescloud.Popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.lxj.xpopup.core.CenterPopupView;

public class EditNamePopup extends CenterPopupView {

    private EditText etName;
    private String name;

    private OnConfirmListener onConfirmListener;

    public EditNamePopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        etName = findViewById(R.id.popup_edit_name_et_name);
        // Only a non-empty name is copied into the field; setSelection(name.length()) puts the
        // cursor after the last character.
        if(!StringUtil.isNullOrEmpty(name)) {
            etName.setText(name);
            etName.setSelection(name.length());
        }
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps name in step with the field, so getName returns the typed text; the
                // chained return value is ignored.
                setName(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        findViewById(R.id.popup_edit_name_btn_cancel).setOnClickListener(view -> {
            dismiss();
        });

        findViewById(R.id.popup_edit_name_btn_confirm).setOnClickListener(view -> {
            if(onConfirmListener != null) {
                // Passes getName(), which is still the initial name when nothing was typed.
                onConfirmListener.onConfirm(getName());
            }
           dismiss();
        });

        // A tap outside the dialog's content area closes it just like cancel.
        findViewById(R.id.popup_edit_name_v_mask).setOnClickListener(view -> {

            dismiss();
        });
    }

    public OnConfirmListener getOnConfirmListener() {
        return onConfirmListener;
    }

    public EditNamePopup setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns this for chaining; when called after onCreate it changes the stored name but not the
     * text shown in the field.
     */
    public EditNamePopup setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_edit_name;
    }

    public interface OnConfirmListener {
        void onConfirm(String name);
    }
}
