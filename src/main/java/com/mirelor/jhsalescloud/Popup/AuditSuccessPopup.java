/*
 * Shows a centred dialog with two lines of text supplied by the caller, closing when the confirm
 * button or the mask view is tapped. Callers chain setInfo1, setInfo2 and setOnConfirmListener
 * before the dialog builds its content, because onCreate copies info1 and info2 into the text
 * views only once. A confirm tap first passes the clicked view to the listener, if one is set, and
 * then dismisses.
 */
package com.mirelor.jhsalescloud.Popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirelor.jhsalescloud.R;
import com.lxj.xpopup.core.CenterPopupView;

public class AuditSuccessPopup extends CenterPopupView {

    private TextView tvInfo1;
    private TextView tvInfo2;
    private Button btnConfirm;

    private String info1;
    private String info2;

    private OnConfirmListener onConfirmListener;

    public AuditSuccessPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        tvInfo1 = findViewById(R.id.popup_audit_success_tv_info1);
        tvInfo2 = findViewById(R.id.popup_audit_success_tv_info2);
        btnConfirm = findViewById(R.id.popup_audit_success_btn_confirm);

        // The texts are read once here, so calling a setter after creation leaves the shown text
        // as it was.
        tvInfo1.setText(getInfo1());
        tvInfo2.setText(getInfo2());

        // The listener runs before dismiss, so it is called while the popup is still showing; with
        // no listener the tap just closes the dialog.
        findViewById(R.id.popup_audit_success_btn_confirm).setOnClickListener(view -> {
            if(onConfirmListener != null) {
                onConfirmListener.onConfirm(view);
            }
            dismiss();
        });

        // A tap on the mask closes the dialog without notifying the listener.
        findViewById(R.id.popup_audit_success_v_mask).setOnClickListener(view -> {
           dismiss();
        });
    }


    public String getInfo1() {
        return info1;
    }

    /**
     * Returns this, so it can be chained with setInfo2 and setOnConfirmListener.
     */
    public AuditSuccessPopup setInfo1(String info1) {
        this.info1 = info1;
        return this;
    }

    public String getInfo2() {
        return info2;
    }

    public AuditSuccessPopup setInfo2(String info2) {
        this.info2 = info2;
        return this;
    }

    public AuditSuccessPopup.OnConfirmListener getOnConfirmListener() {
        return onConfirmListener;
    }

    public AuditSuccessPopup setOnConfirmListener(AuditSuccessPopup.OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    /**
     * The base popup inflates this layout, and it must contain every id that onCreate looks up.
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_audit_success;
    }

    public interface OnConfirmListener {
        void onConfirm(View view);
    }
}
