/*
 * Shows a titled list of suppliers, each row reading "no(name)", with an add link and a delete
 * link per row. The list field and the BaseQuickAdapter share one list object. The delete handler
 * removes the row from that list itself, redraws, and only then tells OnDeleteSupplierListener
 * which position went away. The add link just forwards its click to OnAddSupplierListener, which
 * is checked at click time.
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
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FormSupplierComponent extends BaseComponent<ConstraintLayout> {

    private TextView tvTitle;
    private TextView tvAdd;
    private RecyclerView rvList;

    private FormSupplierComponent.OnAddSupplierListener onAddSupplierListener;
    private FormSupplierComponent.OnDeleteSupplierListener onDeleteSupplierListener;

    private BaseQuickAdapter<FormSupplierComponent.FormSupplierItem, BaseViewHolder> adapter;

    /**
     * Must stay the same object the adapter holds. Both the constructor and setItems hand this
     * exact list to the adapter.
     */
    private List<FormSupplierComponent.FormSupplierItem> items;

    public FormSupplierComponent(Context context) {
        super(context);

        setView((ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.com_form_supplier, null));

        tvTitle = getView().findViewById(R.id.com_form_supplier_tv_title);
        tvAdd = getView().findViewById(R.id.com_form_supplier_tv_add);
        rvList = getView().findViewById(R.id.com_form_supplier_rv_list);

        tvAdd.setOnClickListener(view -> {
            if(onAddSupplierListener != null){
                onAddSupplierListener.onClick(view);
            }
        });

        rvList.setLayoutManager(new LinearLayoutManager(getContext()));

        items = new ArrayList<>();
        adapter = new BaseQuickAdapter<FormSupplierComponent.FormSupplierItem, BaseViewHolder>(R.layout.item_form_supplier, items) {
            @Override
            protected void convert(BaseViewHolder holder, FormSupplierComponent.FormSupplierItem item) {
                // Builds text such as "001(North)" from no "001" and name "North". A null name
                // shows as "null" through string concatenation.
                holder.setText(R.id.item_form_supplier_tv_name, item.no + "(" + item.name + ")");

                // Marks the delete link as a child click target, so the handler below receives its
                // taps with the row position.
                holder.addOnClickListener(R.id.item_form_supplier_tv_delete);
            }
        };

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the delete link is registered, and the id check keeps any other child click
                // from removing rows.
                if(view.getId() == R.id.item_form_supplier_tv_delete){
                    // The row is removed before the listener runs. For [A, B, C], a delete on B
                    // passes position 1 while items is already [A, C], so the listener cannot read
                    // the removed item from items.
                    items.remove(position);
                    // Redraws every row instead of animating the removal, and rows after the
                    // removed one shift down by one position.
                    adapter.notifyDataSetChanged();
                    if(onDeleteSupplierListener != null){
                        onDeleteSupplierListener.onClick(view, position);
                    }
                }
            }
        });

        // Every row gets a 1-wide gray line along its bottom edge, running the full width with no
        // insets.
        rvList.addItemDecoration(new Y_DividerItemDecoration(getContext()) {
            @Override
            public Y_Divider getDivider(int itemPosition) {
                Y_Divider divider = new Y_DividerBuilder()
                        .setBottomSideLine(true, getContext().getResources().getColor(R.color.textColorGray1), 1, 0, 0)
                        .create();
                return divider;
            }
        });

        rvList.setAdapter(adapter);
    }

    public FormSupplierComponent(Context context, int layoutId) {
        super(context, layoutId);
    }

    public FormSupplierComponent.OnAddSupplierListener getOnAddSupplierListener() {
        return onAddSupplierListener;
    }

    public FormSupplierComponent setOnAddSupplierListener(FormSupplierComponent.OnAddSupplierListener onAddSupplierListener) {
        this.onAddSupplierListener = onAddSupplierListener;
        return this;
    }

    public FormSupplierComponent.OnDeleteSupplierListener getOnDeleteSupplierListener() {
        return onDeleteSupplierListener;
    }

    /**
     * Returns nothing, unlike the other setters, so it has to end a call chain.
     */
    public void setOnDeleteSupplierListener(FormSupplierComponent.OnDeleteSupplierListener onDeleteSupplierListener) {
        this.onDeleteSupplierListener = onDeleteSupplierListener;
    }

    public FormSupplierComponent setTitleText(String text) {
        tvTitle.setText(text);
        return this;
    }
    /**
     * Replaces the list for both this field and the adapter. Later deletes then remove entries
     * from the caller's list object.
     */
    public FormSupplierComponent setItems(List<FormSupplierComponent.FormSupplierItem> items) {
        this.items = items;
        adapter.setNewData(items);
        adapter.notifyDataSetChanged();
        return this;
    }

    public interface OnAddSupplierListener{
        void onClick(View view);
    }

    public interface OnDeleteSupplierListener{
        void onClick(View view, int position);
    }

    public static class FormSupplierItem{
        private String no;
        private String name;

        public FormSupplierItem(String no, String name) {
            this.no = no;
            this.name = name;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
