/*
 * Shows a titled list of contacts, each as one line of text with an edit button, plus an add
 * control. The component only reports taps. A tap on add goes to the add listener with the tapped
 * view, and a tap on edit goes to the edit listener with the row position. The caller then changes
 * the list and passes it back through setItems or addItem. The items field and the adapter hold
 * the same list after construction and after each setItems.
 */
package com.mirelor.jhsalescloud.Component;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirelor.jhsalescloud.Common.BaseComponent;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FormContactComponent extends BaseComponent<ConstraintLayout> {

    private TextView tvTitle;
    private TextView tvAdd;
    private RecyclerView rvList;
    private TextView tvRequired;

    private List<FormContactItem> items;

    private BaseQuickAdapter<FormContactItem, BaseViewHolder> adapter;

    private OnAddContactListener onAddContactListener;

    private OnEditContactListener onEditContactListener;


    public FormContactComponent(Context context) {
        super(context);

        setView((ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.com_form_contact, null));

        tvTitle = getView().findViewById(R.id.com_form_contact_tv_title);
        tvAdd = getView().findViewById(R.id.com_form_contact_tv_add);
        rvList = getView().findViewById(R.id.com_form_contact_rv_list);
        tvRequired = getView().findViewById(R.id.com_form_contact_tv_required);

        tvAdd.setOnClickListener(v -> {
            if (onAddContactListener != null) {
                onAddContactListener.onAdd(v);
            }
        });

        tvRequired.setVisibility(View.GONE);

        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        items = new ArrayList<>();
        // Built on the same list object as the items field, so getItems returns the list being
        // shown.
        adapter = new BaseQuickAdapter<FormContactItem, BaseViewHolder>(R.layout.item_form_contact, items) {
            @Override
            protected void convert(BaseViewHolder helper, FormContactItem item) {
                // Builds the name, then the job in brackets only when present, then the tel with
                // no separator. Name Li, job Buyer and tel 123 give Li(Buyer)123; with an empty
                // job the result is Li123.
                StringBuilder sb = new StringBuilder();

                sb.append(item.getName());

                if (!StringUtil.isNullOrEmpty(item.getJob())){
                    sb.append("(");
                    sb.append(item.getJob());
                    sb.append(")");
                }

                sb.append(item.getTel());

                // Registering the edit button as a child click routes its taps to the item-child
                // listener below rather than to an item click.
                helper.setText(R.id.item_form_contact_tv_name, sb.toString())
                .addOnClickListener(R.id.item_form_contact_btn_edit);
            }
        };
        // No header is added to this adapter, so position is the index in the items list.
        adapter.setOnItemChildClickListener((adapter, v, position) -> {
            if (onEditContactListener != null) {
                onEditContactListener.onEdit(v, position);
            }
        });
        rvList.addItemDecoration(new Y_DividerItemDecoration(getContext()) {
            @Override
            public Y_Divider getDivider(int itemPosition) {
                // Every row gets the same gray bottom line; itemPosition is not consulted.
                Y_DividerBuilder builder = new Y_DividerBuilder()
                        .setBottomSideLine(true, FormContactComponent.this.getContext().getResources().getColor(R.color.textColorGray1), 1, 0, 0);
                return builder.create();
            }
        });
        rvList.setAdapter(adapter);

    }

    /**
     * Leaves the views and the adapter unset, so the setters here need the one-argument
     * constructor.
     */
    public FormContactComponent(Context context, int layoutId) {
        super(context, layoutId);
    }

    public OnAddContactListener getOnAddContactListener() {
        return onAddContactListener;
    }

    public FormContactComponent setOnAddContactListener(OnAddContactListener onAddContactListener) {
        this.onAddContactListener = onAddContactListener;
        return this;
    }

    public List<FormContactItem> getItems() {
        return items;
    }

    /**
     * Adopts the caller's list as both the field and the adapter's data, so later addItem calls
     * append to the caller's list.
     */
    public FormContactComponent setItems(List<FormContactItem> items) {
        this.items = items;
        adapter.setNewData(items);
        adapter.notifyDataSetChanged();
        return this;
    }

    public FormContactComponent setRequired(boolean required) {
        tvRequired.setVisibility(required ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Re-creates the list if setItems was given null, then appends the item and hands the same
     * list back to the adapter.
     */
    public FormContactComponent addItem(FormContactItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
        adapter.setNewData(items);
        return this;
    }

    public OnEditContactListener getOnEditContactListener() {
        return onEditContactListener;
    }

    public FormContactComponent setOnEditContactListener(OnEditContactListener onEditContactListener) {
        this.onEditContactListener = onEditContactListener;
        return this;
    }

    public FormContactComponent setTitleText(String t) {
        tvTitle.setText(t);
        return this;
    }

    public interface OnAddContactListener {
        void onAdd(View v);
    }

    public interface OnEditContactListener {
        void onEdit(View v, int position);
    }

    /**
     * Plain holder. The job may be null or empty, which drops the bracketed part from the row
     * text.
     */
    public static class FormContactItem {
        private String name;
        private String job;
        private String tel;

        public FormContactItem(String name, String job, String tel) {
            this.name = name;
            this.job = job;
            this.tel = tel;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }
    }
}
