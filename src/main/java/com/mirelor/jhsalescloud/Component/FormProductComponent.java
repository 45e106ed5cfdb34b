/*
 * Shows a product list in a RecyclerView with an add button, each row showing the index, name,
 * SKU, quantity and amount of a FormProductItem. The first constructor inflates the layout and
 * builds a BaseQuickAdapter over the items field. It routes the add button to OnAddProductListener
 * and each row's edit icon to OnEditProductListener. Both listeners are looked up at click time,
 * so they can be set in any order. addItem and setItems change the list and redraw every row.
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
import com.mirelor.jhsalescloud.Util.FormatUtil;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FormProductComponent extends BaseComponent<ConstraintLayout> {

    private TextView btn_add;
    private RecyclerView rv_list;

    private OnAddProductListener onAddProductListener;
    private OnEditProductListener onEditProductListener;

    /**
     * The live list shown by the adapter. getItems returns this same object, and after setItems it
     * is the caller's list, so addItem then appends to that list.
     */
    private List<FormProductItem> items;
    private BaseQuickAdapter<FormProductItem, BaseViewHolder> adapter;

    public FormProductComponent(Context context) {
        super(context);

        setView((ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.com_form_product, null));

        btn_add = getView().findViewById(R.id.com_form_product_btn_add);
        btn_add.setOnClickListener(view -> {
            if(onAddProductListener != null){
                onAddProductListener.onClick(view);
            }
        });

        items = new ArrayList<>();
        rv_list = getView().findViewById(R.id.com_form_product_rv_list);
        rv_list.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));

        adapter = new BaseQuickAdapter<FormProductItem, BaseViewHolder>(R.layout.item_form_product, items) {
            @Override
            protected void convert(BaseViewHolder holder, FormProductItem item) {
                // Registers iv_edit as a child click target, so taps on it reach the
                // OnItemChildClickListener below along with the row position.
                holder.setText(R.id.item_form_product_tv_idx, String.valueOf(item.idx) + ".")
                        .addOnClickListener(R.id.item_form_product_iv_edit);

                // This second setText on the same view replaces the text set just above, so the
                // row ends up showing idx with no trailing dot.
                holder.setText(R.id.item_form_product_tv_idx, String.valueOf(item.idx));

                holder.setText(R.id.item_form_product_tv_name, item.name);

                holder.setText(R.id.item_form_product_tv_sku, item.sku);

                // Quantity goes through FormatUtil.formatQuantity and gets a fixed unit suffix.
                // Amount is shown as the string it was given, with no formatting.
                holder.setText(R.id.item_form_product_tv_quantity, FormatUtil.formatQuantity(item.quantity) + " 箱");

                holder.setText(R.id.item_form_product_tv_price, item.amount);
            }
        };

        // Only iv_edit is registered, so every child click here comes from an edit icon. The
        // position is the index into items, e.g. 0 for the first row.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(onEditProductListener != null){
                    onEditProductListener.onClick(view, position);
                }
            }
        });

        // Every row, including the first, gets a 1-wide gray line on its top edge, inset 36 from
        // the start. Rows are therefore separated by lines drawn above them rather than below.
        rv_list.addItemDecoration(new Y_DividerItemDecoration(getContext()) {
            @Override
            public Y_Divider getDivider(int itemPosition) {
                Y_Divider divider = new Y_DividerBuilder()
                        .setTopSideLine(true, getContext().getResources().getColor(R.color.textColorGray1), 1, 36, 0)
                        .create();
                return divider;
            }
        });

        rv_list.setLayoutManager(new LinearLayoutManager(context));
        rv_list.setAdapter(adapter);

    }

    public FormProductComponent(Context context, int layoutId) {
        super(context, layoutId);
    }

    /**
     * Appends to the current list, hands the same list back to the adapter, then redraws all rows
     * instead of animating the insert. Nothing here numbers the item, so the shown index is
     * whatever idx it already carries.
     */
    public void addItem(FormProductItem item){

        items.add(item);
        adapter.setNewData(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list reference both here and in the adapter, so the two stay the same object
     * that addItem and getItems use.
     */
    public void setItems(List<FormProductItem> items){
        this.items = items;
        adapter.setNewData(items);
        adapter.notifyDataSetChanged();
    }

    public OnAddProductListener getOnAddProductListener() {
        return onAddProductListener;
    }

    public FormProductComponent setOnAddProductListener(OnAddProductListener onAddProductListener) {
        this.onAddProductListener = onAddProductListener;
        return this;
    }

    public interface OnAddProductListener{
        void onClick(View view);
    }

    public OnEditProductListener getOnEditProductListener() {
        return onEditProductListener;
    }

    public FormProductComponent setOnEditProductListener(OnEditProductListener onEditProductListener) {
        this.onEditProductListener = onEditProductListener;
        return this;
    }

    public interface OnEditProductListener{
        void onClick(View view, int position);
    }

    public List<FormProductItem> getItems() {
        return items;
    }

    /**
     * Plain holder for one row. The adapter reads its fields directly, so setter changes appear
     * only on the next redraw, e.g. after addItem or setItems.
     */
    public static class FormProductItem{
        private int idx; //序号
        private String name; //名称
        private String sku; //SKU
        private double quantity; //数量
        private String amount; //金额
        private boolean editable; //可编辑

        public FormProductItem(){}

        public FormProductItem(int idx, String name, String sku, double quantity, String amount, boolean editable) {
            this.idx = idx;
            this.name = name;
            this.sku = sku;
            this.quantity = quantity;
            this.amount = amount;
            this.editable = editable;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public double getQuantity() {
            return quantity;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public int getIdx() {
            return idx;
        }

        public void setIdx(int idx) {
            this.idx = idx;
        }
    }
}
