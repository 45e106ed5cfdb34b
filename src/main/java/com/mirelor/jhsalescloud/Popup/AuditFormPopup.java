/*
 * A centered popup that collects a free-text audit reason and hands it to a reject or a confirm
 * listener. A text watcher copies the EditText into the reason field on every change, so the
 * listeners read whatever was typed last. Neither button dismisses the popup; only the mask does,
 * or the listener given the popup.
 */
package com.mirelor.jhsalescloud.Popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.mirelor.jhsalescloud.R;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

public class AuditFormPopup extends CenterPopupView {

    /**
     * Null until the first text change, so a listener can receive null if nothing was typed.
     */
    private String reason;

    private EditText etReason;

    public AuditFormPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // 审核原因输入框
        etReason = findViewById(R.id.popup_audit_form_et_reason);
        etReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copied on every change rather than read at click time; clearing the box leaves
                // an empty string, not null.
                setReason(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 驳回按钮
        findViewById(R.id.popup_audit_form_btn_reject).setOnClickListener(v -> {
            if (onRejectListener != null) {
                onRejectListener.onReject(this, getReason());
            }
        });
        // 确定按钮
        findViewById(R.id.popup_audit_form_btn_confirm).setOnClickListener(v -> {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(this, getReason());
            }
        });
        // 遮罩层
        findViewById(R.id.popup_audit_form_v_mask).setOnClickListener(v -> {
            dismiss();
        });
    }

    public interface OnConfirmListener {
        void onConfirm(BasePopupView popup, String reason);
    }

    private OnConfirmListener onConfirmListener;

    public OnConfirmListener getOnConfirmListener() {
        return onConfirmListener;
    }

    public AuditFormPopup setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public interface OnRejectListener {
        void onReject(BasePopupView popup, String reason);
    }

    private OnRejectListener onRejectListener;

    public OnRejectListener getOnRejectListener() {
        return onRejectListener;
    }

    public AuditFormPopup setOnRejectListener(OnRejectListener onRejectListener) {
        this.onRejectListener = onRejectListener;
        return this;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Only updates the field; the EditText does not show a value set this way.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_audit_form;
    }
}
