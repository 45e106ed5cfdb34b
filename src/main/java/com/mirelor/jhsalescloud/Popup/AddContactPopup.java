/*
 * A bottom-sheet form for entering one contact's name, job and phone, which reports the result as
 * a new contact or as an edit of an existing one. Callers chain setName, setJob, setTel and
 * setPosition before the popup is shown. onCreate copies the non-empty prefilled values into a
 * fresh ContactDto and builds three input rows whose watchers write every change into that DTO. It
 * then wires the confirm and delete buttons. Each listener is optional: a null one is skipped, but
 * the button still dismisses the popup.
 */
package com.mirelor.jhsalescloud.Popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirelor.jhsalescloud.Component.FormInputComponent;
import com.mirelor.jhsalescloud.Dto.ContactDto;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.DensityUtil;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;

public class AddContactPopup extends BottomPopupView {
    private Button btnConfirm;
    private TextView btnDelete;
    private ContactDto contact;
    /**
     * -1 means a new contact. Any value of 0 or more marks an existing entry, which shows the
     * delete button and routes confirm to the edit listener.
     */
    private int position = -1;

    private OnAddContactListener onAddContactListener;
    private OnEditContactListener onEditContactListener;
    private OnDeleteContactListener onDeleteContactListener;
    public AddContactPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // 关闭
        findViewById(R.id.popup_add_contact_btn_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.popup_add_contact_v_mask).setOnClickListener(v -> dismiss());

        // 确定
        btnConfirm = findViewById(R.id.popup_add_contact_btn_confirm);
        btnDelete = findViewById(R.id.popup_add_contact_btn_delete);
        // Visibility is decided only once, here in onCreate, so a position set after creation does
        // not bring the delete button back.
        if (getPosition() <= -1) {
            findViewById(R.id.popup_add_contact_btn_delete).setVisibility(GONE);
        }
        btnDelete.setOnClickListener(v -> {
            if (this.onDeleteContactListener != null) {
                this.onDeleteContactListener.onDelete(getPosition());
            }
            dismiss();
        });

        btnConfirm.setOnClickListener(v -> {
            // This runs on click, after onCreate has built contact, so the checks see the latest
            // typed text. The name is checked before the phone, and the job may stay empty.
            if (StringUtil.isNullOrEmpty(contact.name)){
                Toast.makeText(getContext(), "联系人姓名不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtil.isNullOrEmpty(contact.tel)){
                Toast.makeText(getContext(), "联系人电话不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // For example, position 2 calls onEdit(2, contact), while the default -1 calls
            // onAdd(contact).
            if (getPosition() > -1) {
                // 传递联系人对象和位置
                if (this.onEditContactListener != null) {
                    this.onEditContactListener.onEdit(getPosition(),contact);
                }
            }else {
                if (this.onAddContactListener != null) {
                    this.onAddContactListener.onAdd(contact);
                }
            }
            dismiss();
        });

        // 表单
        contact = new ContactDto();
        // Any ContactDto passed to setContact before creation is replaced by the new one. Prefill
        // therefore comes only from the name, job and tel fields, and an empty value leaves the
        // DTO's own default in place.
        if(!StringUtil.isNullOrEmpty(this.getName())) {
            contact.name = this.getName();
        }
        if(!StringUtil.isNullOrEmpty(this.getJob())) {
            contact.job = this.getJob();
        }
        if(!StringUtil.isNullOrEmpty(this.getTel())) {
            contact.tel = this.getTel();
        }
        LinearLayout vg_form = findViewById(R.id.popup_add_contact_ll_form);
        // The watcher copies the whole text into contact on every change. Clearing this field sets
        // contact.name to "", and confirm then refuses with a toast.
        FormInputComponent name_fc = new FormInputComponent(this.getContext())
                .setTitleText("联系人姓名")
                .setEditTextHint("填写联系人姓名")
                .setEditTextText(this.name)
                .setEditTextWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        contact.name = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
        FormInputComponent job_fc = new FormInputComponent(this.getContext())
                .setTitleText("联系人岗位")
                .setEditTextHint("填写联系人岗位")
                .setEditTextText(this.job)
                .setEditTextWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        contact.job = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
        FormInputComponent tel_fc = new FormInputComponent(this.getContext())
                .setTitleText("联系人电话")
                .setEditTextHint("填写联系人电话")
                .setEditTextText(this.tel)
                .setEditTextWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        contact.tel = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
        // addView gives each row LinearLayout layout params, which the casts below rely on. That
        // is why the 12 dp side margins are set only after adding.
        vg_form.addView(name_fc.getView());
        vg_form.addView(job_fc.getView());
        vg_form.addView(tel_fc.getView());
        ((LinearLayout.LayoutParams) name_fc.getView().getLayoutParams()).setMargins(DensityUtil.dp2px(this.getContext(),12),0,DensityUtil.dp2px(this.getContext(),12),0);
        ((LinearLayout.LayoutParams) job_fc.getView().getLayoutParams()).setMargins(DensityUtil.dp2px(this.getContext(),12),0,DensityUtil.dp2px(this.getContext(),12),0);
        ((LinearLayout.LayoutParams) tel_fc.getView().getLayoutParams()).setMargins(DensityUtil.dp2px(this.getContext(),12),0,DensityUtil.dp2px(this.getContext(),12),0);
    }

    public interface OnAddContactListener {
        void onAdd(ContactDto contact);
    }

    /**
     * Returns the same object the text watchers keep writing into, so it reflects what is
     * currently typed.
     */
    public ContactDto getContact() {
        return contact;
    }

    /**
     * A value set after onCreate becomes the target of the watchers and of confirm, because they
     * read this field on each event.
     */
    public void setContact(ContactDto contact) {
        this.contact = contact;
    }

    public OnAddContactListener getOnAddContactListener() {
        return onAddContactListener;
    }

    public AddContactPopup setOnAddContactListener(OnAddContactListener onAddContactListener) {
        this.onAddContactListener = onAddContactListener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public AddContactPopup setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * The empty default puts blank text in the name row when no name is given.
     */
    private String name = "";

    public String getName() {
        return name;
    }

    /**
     * Must be called before the popup is created to take effect, because onCreate reads it only
     * once.
     */
    public AddContactPopup setName(String name) {
        this.name = name;
        return this;
    }

    private String job = "";

    public String getJob() {
        return job;
    }

    public AddContactPopup setJob(String job) {
        this.job = job;
        return this;
    }

    private String tel = "";

    public String getTel() {
        return tel;
    }

    public AddContactPopup setTel(String tel) {
        this.tel = tel;
        return this;
    }

    /**
     * Receives the position given to setPosition unchanged, together with the edited contact.
     */
    public interface OnEditContactListener {
        void onEdit(int position,ContactDto contact);
    }

    public OnEditContactListener getOnEditContactListener() {
        return onEditContactListener;
    }

    public AddContactPopup setOnEditContactListener(OnEditContactListener onEditContactListener) {
        this.onEditContactListener = onEditContactListener;
        return this;
    }

    /**
     * Receives only the position. The popup holds no list, so removing the entry is left to the
     * listener.
     */
    public interface OnDeleteContactListener {
        void onDelete(int position);
    }

    public OnDeleteContactListener getOnDeleteContactListener() {
        return onDeleteContactListener;
    }

    public AddContactPopup setOnDeleteContactListener(OnDeleteContactListener onDeleteContactListener) {
        this.onDeleteContactListener = onDeleteContactListener;
        return this;
    }

    /**
     * Keeps the BottomPopupView default width, as the next two overrides do for height and
     * animation.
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
     * The layout must contain every id that onCreate looks up, including the form container that
     * the three rows are added to.
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_add_contact;
    }
}
