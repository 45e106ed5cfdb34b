/*
 * Shows a bottom sheet where the user searches brands from the server, ticks any number of them,
 * and on confirm hands the ticked list to a listener. Every change to the search field sends a
 * fresh brand query. Only an answer whose keyword still matches the field replaces the shown rows.
 * Rows are rebuilt as new objects on each answer, so ticks are carried across searches by matching
 * ids against a separate selected list, which row clicks keep in step. Callers set the listener
 * and any preselected list before the popup is created.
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
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirelor.jhsalescloud.Dto.BrandDto;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Service.CommonService;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.lxj.xpopup.core.BottomPopupView;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectBrandPopup extends BottomPopupView {

    private OnSelectedListener onSelectedListener;
    /**
     * Rows currently shown. The adapter is always handed this same list, so a click position
     * indexes straight into it.
     */
    private List<SelectBrandItem> items;

    private RecyclerView rvList;
    private EditText etInput;
    private Button btnConfirm;
    private BaseQuickAdapter<SelectBrandItem, BaseViewHolder> adapter;
    /**
     * Ticked brands across all searches, matched by id rather than by object. It can hold row
     * objects from an earlier search that are no longer shown.
     */
    private List<SelectBrandItem> selectedItems;

    public SelectBrandPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // The close button and the mask both dismiss without calling the listener, but ticks made
        // before that are already in the selected list, which may be the caller's own list.
        findViewById(R.id.popup_select_brand_btn_close).setOnClickListener(view -> {
            dismiss();
        });
        findViewById(R.id.popup_select_brand_v_mask).setOnClickListener(view -> {
            dismiss();
        });

        etInput = findViewById(R.id.popup_select_brand_et_input);
        rvList = findViewById(R.id.popup_select_brand_rv_list);
        btnConfirm = findViewById(R.id.popup_select_brand_btn_confirm);

        // The listener receives the live selected list, not a copy.
        btnConfirm.setOnClickListener(view -> {
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(selectedItems);
            }
            dismiss();
        });

        rvList.setLayoutManager(new LinearLayoutManager(getContext()));

        items = new ArrayList<>();
        // A list given through setSelectedItems before creation is kept and changed in place by
        // the click handler below. A new empty list is made only when none was given.
        if (selectedItems == null) selectedItems = new ArrayList<>();

        adapter = new BaseQuickAdapter<SelectBrandItem, BaseViewHolder>(R.layout.item_select_brand, items) {
            @Override
            protected void convert(BaseViewHolder helper, SelectBrandItem item) {
                helper.setText(R.id.item_select_brand_tv_name, item.getName());
                ImageView iv = helper.itemView.findViewById(R.id.item_select_brand_iv_select);
                if (item.selected) {
                    iv.setImageDrawable(getContext().getDrawable(R.mipmap.jh_round_selected));
                } else {
                    iv.setImageDrawable(getContext().getDrawable(R.mipmap.jh_round_unselect));
                }
            }
        };
        // getDivider ignores the position, so every row, the last one included, gets the same gray
        // bottom line.
        rvList.addItemDecoration(new Y_DividerItemDecoration(getContext()) {
            @Override
            public Y_Divider getDivider(int itemPosition) {
                Y_DividerBuilder builder = new Y_DividerBuilder()
                        .setBottomSideLine(true, getContext().getResources().getColor(R.color.textColorGray1), 1.0f, 12.0f, 12.0f);
                return builder.create();
            }
        });
        rvList.setAdapter(adapter);
        // Loads the unfiltered list at start. The field is still empty here, so this answer passes
        // the keyword check in queryBrand.
        queryBrand("");

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke, so several requests can be in flight at once. Answers
                // for an older keyword are dropped in queryBrand.
                queryBrand(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Toggles the tapped row, then mirrors the change into selectedItems by id. A tick
            // adds the row only if no entry with that id exists, and an untick removes the entry
            // with that id.
            SelectBrandItem item = items.get(position);
            item.setSelected(!item.isSelected());
            if (item.isSelected()) {
                boolean deduplication = false;
                for (SelectBrandItem selectBrandItem : selectedItems) {
                    if (selectBrandItem.id == item.id) deduplication = true;
                }
                if (!deduplication) selectedItems.add(item);
            } else {
                int selectedIdx = -1;
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (selectedItems.get(i).id == item.id) {
                        selectedIdx = i;
                        break;
                    }
                }
                // selectedIdx is an int, so this removes by position, not by object.
                selectedItems.remove(selectedIdx);
            }
            // Rebinds every row so the tapped row's icon follows its new flag.
            this.adapter.setNewData(items);
            this.adapter.notifyDataSetChanged();
        });
    }

    /**
     * Must be called before the popup is created for onCreate to keep this list. The popup then
     * adds to and removes from this same list.
     */
    public SelectBrandPopup setSelectedItems(List<SelectBrandItem> selectedItems) {
        this.selectedItems = selectedItems;
        return this;
    }

    public List<SelectBrandItem> getSelectedItems() {
        return selectedItems;
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        // Backslashes are doubled first so the backslash put before each quote is not doubled
        // again. For example, a"b becomes a\"b and a\b becomes a\\b.
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Asks for page 1 with up to 1000 brands, sending a filter such as {"name__like": "ab"} for
     * keyword ab. On failure the shown rows stay as they were.
     */
    private void queryBrand(String keyword) {
        RetrofitUtil.get().create(CommonService.class)
                .loadBrandList("{\"name__like\": \"" + escapeJson(keyword) + "\"}", 1, 1000)
                .enqueue(new Callback<CommonResponse<List<BrandDto>>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<List<BrandDto>>> call, Response<CommonResponse<List<BrandDto>>> response) {
                        // An answer to a keyword no longer in the field is dropped.
                        if (response.isSuccessful() && response.body().errorCode == 0
                                && keyword.equals(etInput.getText().toString())) {
                            // Each answer builds fresh unselected rows and then ticks those whose
                            // id appears in the selected list, so ticks survive a change of
                            // search.
                            items = new ArrayList<>();
                            for (BrandDto brand : response.body().data) {
                                items.add(new SelectBrandItem(brand.id, brand.name, false));
                            }

                            // getSelectedItems is non-null here because onCreate creates the list
                            // when none was set.
                            for (SelectBrandItem selectedItem : getSelectedItems()) {
                                for (SelectBrandItem item : items) {
                                    if (selectedItem.id == item.id) {
                                        item.setSelected(true);
                                    }
                                }
                            }

                            adapter.setNewData(items);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<List<BrandDto>>> call, Throwable t) {

                    }
                });
    }

    public OnSelectedListener getOnSelectedListener() {
        return onSelectedListener;
    }

    public SelectBrandPopup setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_select_brand;
    }

    public interface OnSelectedListener {
        void onSelected(List<SelectBrandItem> data);
    }

    public static class SelectBrandItem {
        private int id;
        private String name;
        private boolean selected;

        public SelectBrandItem(int id, String name, boolean selected) {
            this.id = id;
            this.name = name;
            this.selected = selected;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
