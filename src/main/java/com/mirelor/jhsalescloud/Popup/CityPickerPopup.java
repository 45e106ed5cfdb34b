/*
 * A bottom sheet that lets the user pick a province, then a city, then a district, loading each
 * level from the area-list service and reporting the three ids and names when a district is
 * tapped. The constructor looks up the mask, header and list views, and onCreate builds the three
 * lists. Each list's click handler requests the next level, passing the tapped item's id as pid.
 * The choice is held both in each item's selected flag and in the three *Selected fields, which
 * the final callback reads. Replies for a province or city that is no longer the current choice
 * are dropped.
 */
package com.mirelor.jhsalescloud.Popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirelor.jhsalescloud.Dto.AreaDto;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Service.CommonService;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CityPickerPopup extends BottomPopupView {

    /**
     * Receives the full province, city and district choice; when it is null, a district tap only
     * closes the sheet.
     */
    private OnSelectedListener onSelectedListener;

    /**
     * Province rows, filled once from the level-0 reply; the adapter is handed this same list
     * again after each change.
     */
    private List<CityPickerItem> provinceItems;
    private BaseQuickAdapter<CityPickerItem, BaseViewHolder> provinceAdapter;

    /**
     * Rows for the current province's cities; they are cleared and refilled in place when an
     * accepted city reply arrives.
     */
    List<CityPickerItem> cityItems;
    BaseQuickAdapter<CityPickerItem, BaseViewHolder> cityAdapter;

    /**
     * Rows for the current city's districts; they are cleared and refilled only when a reply
     * matches the current city.
     */
    List<CityPickerItem> districtItems;
    BaseQuickAdapter<CityPickerItem, BaseViewHolder> districtAdapter;

    /**
     * The last tapped item at each level; the province handler resets citySelected to null, and
     * the district handler reads all three.
     */
    private CityPickerItem provinceSelected;
    private CityPickerItem citySelected;
    private CityPickerItem districtSelected;

    private ImageView ivProvince;
    private ImageView ivCity;
    private TextView tvProvince;
    private TextView tvCity;
    private TextView tvDistrict;

    private RecyclerView rvProvince;
    private RecyclerView rvCity;
    private RecyclerView rvDistrict;

    /**
     * Looks up the header views and the three lists here so that onCreate and the click handlers
     * can use them later.
     */
    public CityPickerPopup(@NonNull Context context) {
        super(context);

        findViewById(R.id.popup_city_picker_v_mask).setOnClickListener(view -> {
            dismiss();
        });

        tvProvince = findViewById(R.id.popup_city_picker_tv_province);
        ivProvince = findViewById(R.id.popup_city_picker_iv_province);
        tvCity = findViewById(R.id.popup_city_picker_tv_city);
        ivCity = findViewById(R.id.popup_city_picker_iv_city);
        tvDistrict = findViewById(R.id.popup_city_picker_tv_district);

        rvProvince = findViewById(R.id.popup_city_picker_rv_province);
        rvCity = findViewById(R.id.popup_city_picker_rv_city);
        rvDistrict = findViewById(R.id.popup_city_picker_rv_district);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Closes the sheet with nothing reported, just like the mask tap set up in the
        // constructor.
        findViewById(R.id.popup_city_picker_btn_close).setOnClickListener(view -> {
            dismiss();
        });
        // setupProvince runs first, but its click handler uses cityAdapter and districtAdapter;
        // this works because clicks can only come after all three setups have finished.
        setupProvince();
        setupCity();
        setupDistrict();
    }

    private void setupProvince(){
        provinceItems = new ArrayList<>();
        rvProvince.setLayoutManager(new LinearLayoutManager(getContext()));
        // Selected rows are drawn in seafoam blue and all other rows in gray; the city and
        // district adapters use the same rule.
        provinceAdapter = new BaseQuickAdapter<CityPickerItem, BaseViewHolder>(R.layout.item_city_picker, provinceItems) {
            @Override
            protected void convert(BaseViewHolder helper, CityPickerItem item) {
                TextView tvName = helper.itemView.findViewById(R.id.item_city_picker_tv_name);
                tvName.setText(item.getName());
                if (item.isSelected()) {
                    tvName.setTextColor(getContext().getResources().getColor(R.color.colorSeafoamBlue));
                } else {
                    tvName.setTextColor(getContext().getResources().getColor(R.color.textColorGray4));
                }
            }
        };
        // Every row gets the same bottom divider line in textColorGray1, whatever its position.
        rvProvince.addItemDecoration(new Y_DividerItemDecoration(getContext()) {
            @Override
            public Y_Divider getDivider(int itemPosition) {
                Y_Divider divider = new Y_DividerBuilder()
                        .setBottomSideLine(true, getContext().getResources().getColor(R.color.textColorGray1), 1, 8, 8)
                        .create();
                return divider;
            }
        });
        rvProvince.setAdapter(provinceAdapter);

        //网络请求省份
        String where = "{\"level\": " + 0 + "}";
        // Provinces are requested with the filter {"level": 0}; each returned area becomes an
        // unselected row that shows its shortName.
        RetrofitUtil.get().create(CommonService.class).loadAreaList(where, 1, 100)
                .enqueue(new Callback<CommonResponse<List<AreaDto>>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<List<AreaDto>>> call,
                                           Response<CommonResponse<List<AreaDto>>> response) {
                        // The list is filled only for a successful reply whose errorCode is 0.
                        if(response.isSuccessful() && response.body().errorCode == 0) {
                            List<AreaDto> areas = response.body().data;
                            for(AreaDto area : areas) {
                                provinceItems.add(new CityPickerItem(area.id, area.shortName, false));
                            }
                            provinceAdapter.setNewData(provinceItems);
                            provinceAdapter.notifyDataSetChanged();
                        }
                    }

                    // When the request fails, the province list simply stays empty.
                    @Override
                    public void onFailure(Call<CommonResponse<List<AreaDto>>> call, Throwable t) {
                    }
                });

        // Tapping the province that is already selected returns early, so the lower levels are
        // neither reloaded nor cleared.
        provinceAdapter.setOnItemClickListener((adapter, view, position) -> {
            provinceSelected = provinceItems.get(position);
            if(provinceSelected.isSelected()) {
                return;
            }
            // Clearing every flag before marking the tapped row keeps the selection to one
            // province.
            for(CityPickerItem item : provinceItems) {
                item.setSelected(false);
            }
            // Because of the early return the item was unselected, so this always sets it to true.
            provinceSelected.setSelected(!provinceSelected.isSelected());
            // The city chosen under the former province no longer counts.
            citySelected = null;
            // The reply handler compares this captured item with provinceSelected to tell whether
            // another province was chosen in the meantime.
            final CityPickerItem province = provinceSelected;
            tvProvince.setTextColor(getContext().getResources().getColor(R.color.colorSeafoamBlue));
            ivProvince.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.jh_arrow_right_blue));
            adapter.setNewData(provinceItems);
            adapter.notifyDataSetChanged();
            //网络请求城市
            String cityWhere = "{\"level\": " + 1 + ", \"pid\":" + String.valueOf(provinceSelected.getId()) + "}";
            // For a province with id 11, the filter reads {"level": 1, "pid":11}.
            RetrofitUtil.get().create(CommonService.class).loadAreaList(cityWhere, 1, 100)
                    .enqueue(new Callback<CommonResponse<List<AreaDto>>>() {
                        @Override
                        public void onResponse(Call<CommonResponse<List<AreaDto>>> call,
                                               Response<CommonResponse<List<AreaDto>>> response) {
                            // An answer for a province no longer chosen is dropped. The list is
                            // emptied first so a new province's cities replace the earlier ones
                            // instead of being appended.
                            if(province != provinceSelected) {
                                return;
                            }
                            cityItems.clear();
                            if(response.isSuccessful() && response.body().errorCode == 0) {
                                List<AreaDto> areas = response.body().data;
                                for(AreaDto area : areas) {
                                    cityItems.add(new CityPickerItem(area.id, area.shortName, false));
                                }
                                cityAdapter.setNewData(cityItems);
                                cityAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<CommonResponse<List<AreaDto>>> call, Throwable t) {
                        }
                    });
            // Both lower lists are blanked straight away, before the city reply arrives, so the
            // previous province's cities and districts disappear. The adapters get fresh empty
            // lists here, and an accepted reply later hands cityItems back to the city adapter.
            cityAdapter.setNewData(new ArrayList<>());
            cityAdapter.notifyDataSetChanged();
            districtAdapter.setNewData(new ArrayList<>());
            districtAdapter.notifyDataSetChanged();

            // The city header turns gray again because no city is chosen under the new province.
            tvCity.setTextColor(getContext().getResources().getColor(R.color.textColorGray3));
            ivCity.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.jh_arrow_right_gray));
        });
    }

    private void setupCity(){
        cityItems = new ArrayList<>();
        rvCity.setLayoutManager(new LinearLayoutManager(getContext()));
        cityAdapter = new BaseQuickAdapter<CityPickerItem, BaseViewHolder>(R.layout.item_city_picker, cityItems) {
            @Override
            protected void convert(BaseViewHolder helper, CityPickerItem item) {
                TextView tvName = helper.itemView.findViewById(R.id.item_city_picker_tv_name);
                tvName.setText(item.getName());
                if (item.isSelected()) {
                    tvName.setTextColor(getContext().getResources().getColor(R.color.colorSeafoamBlue));
                } else {
                    tvName.setTextColor(getContext().getResources().getColor(R.color.textColorGray4));
                }
            }
        };
        rvCity.addItemDecoration(new Y_DividerItemDecoration(getContext()) {
            @Override
            public Y_Divider getDivider(int itemPosition) {
                Y_Divider divider = new Y_DividerBuilder()
                        .setBottomSideLine(true, getContext().getResources().getColor(R.color.textColorGray1), 1, 8, 8)
                        .create();
                return divider;
            }
        });
        rvCity.setAdapter(cityAdapter);

        // Works the same way as the province handler: tapping the current city returns early, and
        // otherwise only the tapped row is marked.
        cityAdapter.setOnItemClickListener((adapter, view, position) -> {
            citySelected = cityItems.get(position);
            if(citySelected.isSelected()) {
                return;
            }
            for(CityPickerItem item : cityItems) {
                item.setSelected(false);
            }
            citySelected.setSelected(!citySelected.isSelected());
            // The district reply handler compares this item with citySelected so that replies for
            // an earlier city are dropped.
            final CityPickerItem city = citySelected;
            tvCity.setTextColor(getContext().getResources().getColor(R.color.colorSeafoamBlue));
            ivCity.setImageDrawable(getContext().getDrawable(R.mipmap.jh_arrow_right_blue));
            //网络请求区县
            String districtWhere = "{\"level\": " + 2 + ", \"pid\":" + String.valueOf(citySelected.getId()) + "}";
            // For a city with id 1101, the filter reads {"level": 2, "pid":1101}.
            RetrofitUtil.get().create(CommonService.class).loadAreaList(districtWhere, 1, 100)
                    .enqueue(new Callback<CommonResponse<List<AreaDto>>>() {
                        @Override
                        public void onResponse(Call<CommonResponse<List<AreaDto>>> call,
                                               Response<CommonResponse<List<AreaDto>>> response) {
                            // An answer for a city no longer chosen is dropped.
                            if(city == citySelected && response.isSuccessful() && response.body().errorCode == 0){
                                // The list is cleared only inside the accepted branch, so a stale
                                // or failed reply leaves the districts shown as they are.
                                districtItems.clear();
                                List<AreaDto> areas = response.body().data;
                                for(AreaDto area : areas) {
                                    districtItems.add(new CityPickerItem(area.id, area.shortName, false));
                                }
                                districtAdapter.setNewData(districtItems);
                                districtAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<CommonResponse<List<AreaDto>>> call, Throwable t) {
                        }
                    });
            // Refreshes the city rows so that the new highlight is drawn.
            adapter.setNewData(cityItems);
            adapter.notifyDataSetChanged();
        });
    }

    private void setupDistrict(){
        districtItems = new ArrayList<>();
        rvDistrict.setLayoutManager(new LinearLayoutManager(getContext()));
        districtAdapter = new BaseQuickAdapter<CityPickerItem, BaseViewHolder>(R.layout.item_city_picker, districtItems) {
            @Override
            protected void convert(BaseViewHolder helper, CityPickerItem item) {
                TextView tvName = helper.itemView.findViewById(R.id.item_city_picker_tv_name);
                tvName.setText(item.getName());
                if (item.isSelected()) {
                    tvName.setTextColor(getContext().getResources().getColor(R.color.colorSeafoamBlue));
                } else {
                    tvName.setTextColor(getContext().getResources().getColor(R.color.textColorGray4));
                }
            }
        };
        rvDistrict.addItemDecoration(new Y_DividerItemDecoration(getContext()) {
            @Override
            public Y_Divider getDivider(int itemPosition) {
                Y_Divider divider = new Y_DividerBuilder()
                        .setBottomSideLine(true, getContext().getResources().getColor(R.color.textColorGray1), 1, 8, 8)
                        .create();
                return divider;
            }
        });
        rvDistrict.setAdapter(districtAdapter);

        // Unlike the other levels there is no early return, so tapping the already selected
        // district reports it again.
        districtAdapter.setOnItemClickListener((adapter, view, position) -> {
            districtSelected = districtItems.get(position);
            for(CityPickerItem item : districtItems) {
                item.setSelected(false);
            }
            // Every flag was cleared just before, so this always marks the tapped district as
            // selected.
            districtSelected.setSelected(!districtSelected.isSelected());
            districtAdapter.setNewData(districtItems);
            districtAdapter.notifyDataSetChanged();
            if(onSelectedListener != null) {
                // Sends the id and name of the item last tapped at each level.
                onSelectedListener.onSelected(provinceSelected.getId(),
                        provinceSelected.getName(),
                        citySelected.getId(),
                        citySelected.getName(),
                        districtSelected.getId(),
                        districtSelected.getName()
                        );
            }
            // The sheet closes after the listener returns, whether or not a listener is set.
            dismiss();
        });
    }

    /**
     * These three overrides return the base class value unchanged.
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

    public OnSelectedListener getOnSelectedListener() {
        return onSelectedListener;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public CityPickerPopup setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_city_picker;
    }

    /**
     * One row at any level: the area id, which is sent as pid for the next level's request, its
     * short name, and the highlight flag read by convert.
     */
    public static class CityPickerItem {
        private int id;
        private String name;
        private boolean selected;

        public CityPickerItem(int id, String name, boolean selected) {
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

    /**
     * Called once a district is tapped, with the id and name at each of the three levels.
     */
    public interface OnSelectedListener {
        void onSelected(int provinceId, String province, int cityId, String city, int districtId, String district);
    }
}
