/*
 * Shows a bottom sheet for picking several suppliers, narrowed by a typed keyword and by one of
 * three tabs that filter on the given city, on the given province, or on neither. The text field
 * and the tab bar each store the current keyword or tab index and then call loadData. loadData
 * builds a JSON filter, fetches the first page, and replaces the rows only if keyword and tab
 * still match what they were at request time. Ticks live in a separate selected list matched by
 * id, so they persist when rows are rebuilt. City, province, customer type, listener and any
 * preselected list are set before the popup is created, since the first load runs in onCreate.
 */
package com.mirelor.jhsalescloud.Popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.CustomerDto;
import com.mirelor.jhsalescloud.Entity.TabEntity;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Service.CustomerService;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lxj.xpopup.core.BottomPopupView;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectSupplierPopup extends BottomPopupView {

    private OnSelectedListener onSelectedListener;
    private List<PopupSelectSupplierItem> items;
    /**
     * 0 filters by cityId, 1 by provinceId, and any other value adds no location filter. It starts
     * at 0, so the first load uses the city filter.
     */
    private int tabIdx = 0;
    /**
     * Starts empty so clicks work without setSelectedItems. A list passed in replaces it and is
     * then changed in place by row clicks.
     */
    private List<PopupSelectSupplierItem> selectedItems = new ArrayList<>();
    private BaseQuickAdapter<PopupSelectSupplierItem, BaseViewHolder> adapter;
    private RecyclerView rvList;
    private EditText etInput;
    private Button btnConfirm;
    /**
     * The filter values are read only when loadData runs and stay 0 if never set.
     */
    private int provinceId;
    private int cityId;
    /**
     * Starts empty, so the first request sends "keyword":"".
     */
    private String keyword = "";
    private int customerType;

    public SelectSupplierPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();


        // Closing through the button or the mask skips the listener, but ticks already made remain
        // in the selected list.
        findViewById(R.id.popup_select_supplier_btn_close).setOnClickListener(view -> {
            dismiss();
        });
        findViewById(R.id.popup_select_supplier_v_mask).setOnClickListener(view -> {
            dismiss();
        });

        btnConfirm = findViewById(R.id.popup_select_supplier_btn_confirm);
        etInput = findViewById(R.id.popup_select_supplier_et_input);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keyword is stored before loading because loadData and its callback both read
                // it through getKeyword.
                setKeyword(s.toString());
                loadData();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The listener receives the live selected list, not a copy.
        btnConfirm.setOnClickListener(view -> {
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(selectedItems);
            }
            dismiss();
        });

        CommonTabLayout tlTab = findViewById(R.id.popup_select_supplier_tl_tab);
        ArrayList<CustomTabEntity> tabItems = new ArrayList<>();
        tabItems.add(new TabEntity("城内供应商"));
        tabItems.add(new TabEntity("省内供应商"));
        tabItems.add(new TabEntity("所有供应商"));
        tlTab.setTabData(tabItems);
        // Switching tabs reloads with the new location filter. Reselecting the current tab does
        // nothing.
        tlTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabIdx = position;
                loadData();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        rvList = findViewById(R.id.popup_select_supplier_rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        items = new ArrayList<>();
        adapter = new BaseQuickAdapter<PopupSelectSupplierItem, BaseViewHolder>(R.layout.item_select_supplier, items) {
            @Override
            protected void convert(BaseViewHolder helper, PopupSelectSupplierItem item) {
                // Picks the tick icon from the row's flag and labels the row as number then name
                // in brackets; for example, S01 and North give S01(North).
                helper.setImageDrawable(R.id.item_select_supplier_iv_select, item.isSelected() ? getContext().getResources().getDrawable(R.mipmap.jh_round_selected) : getContext().getResources().getDrawable(R.mipmap.jh_round_unselect))
                .setText(R.id.item_select_supplier_tv_name, item.no + "(" + item.name + ")");
            }
        };
        // Every row gets the same gray top line, since getDivider ignores the position.
        rvList.addItemDecoration(new Y_DividerItemDecoration(getContext()) {
            @Override
            public Y_Divider getDivider(int itemPosition) {
                Y_DividerBuilder builder = new Y_DividerBuilder()
                        .setTopSideLine(true, getContext().getResources().getColor(R.color.textColorGray1), 1.0f, 0.0f, 0.0f);
                return builder.create();
            }
        });
        rvList.setAdapter(adapter);

        // The first load runs with an empty keyword and tab 0, so it filters by whatever cityId
        // was set before creation.
        loadData();

        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Toggles the tapped row and mirrors it into selectedItems by id. A tick adds the row
            // unless that id is already present. An untick removes the last entry with that id, if
            // there is one.
            PopupSelectSupplierItem item = items.get(position);
            item.setSelected(!item.isSelected());

            if (item.isSelected()) {
                boolean deduplication = false;
                for (PopupSelectSupplierItem selectedItem : selectedItems) {
                    if (item.id == selectedItem.id) deduplication = true;
                }
                if (!deduplication) selectedItems.add(item);
            } else {
                int selectedIdx = -1;
                for (int i = 0; i < selectedItems.size(); i++) {
                    PopupSelectSupplierItem selectedItem = selectedItems.get(i);
                    if (item.id == selectedItem.id) {
                        selectedIdx = i;
                    }
                }
                if (selectedIdx > -1) selectedItems.remove(selectedIdx);
            }
            // Only the tapped row is rebound, and the same object is put back at its position.
            this.adapter.setData(position, item);
            this.adapter.notifyItemChanged(position);
        });
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private void loadData() {
        // Example: keyword a, tab 1, provinceId 5 and customerType 3 give
        // {"keyword":"a","provinceId":"5","customerType":3,"auditStatus":2}. Tab 2 adds no
        // location key. The location ids are sent as strings, while customerType and auditStatus
        // are sent as numbers.
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("{");
        whereBuilder.append("\"keyword\":\"" + escapeJson(getKeyword()) + "\"");
        if (tabIdx == 0) {
            whereBuilder.append(",");
            whereBuilder.append("\"cityId\":\"" + getCityId() + "\"");
        }
        if (tabIdx == 1) {
            whereBuilder.append(",");
            whereBuilder.append("\"provinceId\":\"" + getProvinceId() + "\"");
        }
        whereBuilder.append(",");
        whereBuilder.append("\"customerType\":" + getCustomerType());
        whereBuilder.append(",");
        whereBuilder.append("\"auditStatus\":2");
        whereBuilder.append("}");
        // Page 1 with size 20, so only the first 20 matches appear. An answer to an earlier
        // keyword or tab is dropped.
        final String requestedKeyword = getKeyword();
        final int requestedTab = tabIdx;
        RetrofitUtil.get().create(CustomerService.class).list(whereBuilder.toString(), 1, 20)
                .enqueue(new Callback<CommonResponse<List<CustomerDto>>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<List<CustomerDto>>> call, Response<CommonResponse<List<CustomerDto>>> response) {
                        if (response.isSuccessful() && response.body().errorCode == 0
                                && requestedKeyword.equals(getKeyword()) && requestedTab == tabIdx) {
                            // Rows are rebuilt from the answer, all unticked, then re-ticked by id
                            // from selectedItems. The null and size check skips this step when
                            // nothing is selected.
                            items = new ArrayList<>();
                            for (CustomerDto customer : response.body().data) {
                                items.add(new PopupSelectSupplierItem(customer.id, customer.no, customer.name, false));
                            }

                            if (selectedItems != null && selectedItems.size() > 0) {
                                for (PopupSelectSupplierItem selectedItem : selectedItems) {
                                    for (PopupSelectSupplierItem item : items) {
                                        if (item.id == selectedItem.id) {
                                            item.setSelected(true);
                                        }
                                    }
                                }
                            }

                            // The adapter gets the same list that items now holds, so click
                            // positions keep matching it.
                            adapter.setNewData(items);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<List<CustomerDto>>> call, Throwable t) {

                    }
                });
    }

    public OnSelectedListener getOnSelectedListener() {
        return onSelectedListener;
    }

    public SelectSupplierPopup setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
        return this;
    }

    public int getCityId() {
        return cityId;
    }

    /**
     * Used only while the city tab is active. Call it before the popup is created to affect the
     * first load.
     */
    public SelectSupplierPopup setCityId(int cityId) {
        this.cityId = cityId;
        return this;
    }

    public int getProvinceId() {
        return provinceId;
    }

    /**
     * Used only while the province tab is active.
     */
    public SelectSupplierPopup setProvinceId(int provinceId) {
        this.provinceId = provinceId;
        return this;
    }

    /**
     * The popup adds to and removes from this same list as rows are clicked.
     */
    public SelectSupplierPopup setSelectedItems(List<PopupSelectSupplierItem> selectedItems) {
        this.selectedItems = selectedItems;
        return this;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getCustomerType() {
        return customerType;
    }

    /**
     * Sent with every query, whatever tab is active.
     */
    public SelectSupplierPopup setCustomerType(int customerType) {
        this.customerType = customerType;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_select_supplier;
    }

    /**
     * One supplier row. The selected field is only the row's tick flag; the popup's selected list
     * decides which ids are ticked again after a reload.
     */
    public static class PopupSelectSupplierItem {
        private boolean selected;
        private String name;
        private int id;
        private String no;

        public PopupSelectSupplierItem(int id, String no, String name, boolean selected) {
            this.selected = selected;
            this.name = name;
            this.id = id;
            this.no = no;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }
    }

    public interface OnSelectedListener {
        void onSelected(List<PopupSelectSupplierItem> customers);
    }
}
