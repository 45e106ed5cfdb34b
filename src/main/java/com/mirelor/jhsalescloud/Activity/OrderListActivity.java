/*
 * Shows a paged, filterable list of orders, and lets the user open, edit or expand each one. Each
 * query panel control writes its value into the view model as soon as it changes. The query button
 * then turns those values into a JSON where string, resets to page 1 and asks the view model to
 * load. The list observes the view model's paged order data: each new value replaces the adapter's
 * rows and turns load-more on or off against the total. Pull to refresh, load more and the per-row
 * expand toggle all work by changing that same LiveData, so the observer redraws the list.
 */
package com.mirelor.jhsalescloud.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.Decoration.RecyclerViewItemSpace;
import com.mirelor.jhsalescloud.Dto.OrderDto;
import com.mirelor.jhsalescloud.Dto.PagedData;
import com.mirelor.jhsalescloud.Dto.ProductDto;
import com.mirelor.jhsalescloud.Popup.SinglePickerPopup;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.FormatUtil;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.mirelor.jhsalescloud.ViewModel.OrderListViewModel;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.squareup.picasso.Picasso;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/order/list")
public class OrderListActivity extends BaseActivity<OrderListViewModel> {

    private RecyclerView recyclerView;

    /**
     * Wires the query panel. The query button reads only the view model, never the widgets, so
     * every control has to push its value there when it changes. The two date clear buttons also
     * reset the view model as well as the field.
     */
    private void setupQuery() {
        TextView queryInputName = this.findViewById(R.id.activity_order_list_query).findViewById(R.id.com_order_list_query_tv_input);
        EditText queryInput = this.findViewById(R.id.activity_order_list_query).findViewById(R.id.com_order_list_query_et_input);
        TextView queryStatusName = this.findViewById(R.id.activity_order_list_query).findViewById(R.id.com_order_list_query_tv_status);
        EditText queryStatusInput = this.findViewById(R.id.activity_order_list_query).findViewById(R.id.com_order_list_query_et_status);
        TextView queryCtimeName = this.findViewById(R.id.activity_order_list_query).findViewById(R.id.com_order_list_query_tv_ctime);
        EditText queryCtimeInput = this.findViewById(R.id.activity_order_list_query).findViewById(R.id.com_order_list_query_et_ctime);
        Button btnQuery = this.findViewById(R.id.activity_order_list_query).findViewById(R.id.com_order_list_query_btn_query);
        TextView btnShow = this.findViewById(R.id.activity_order_list_query).findViewById(R.id.com_order_list_query_tv_show);
        TextView queryStartTimeName = this.findViewById(R.id.com_order_list_query_tv_stime);
        EditText queryStartTimeInput = this.findViewById(R.id.com_order_list_query_et_stime);
        TextView queryStartTimeClear = this.findViewById(R.id.com_order_list_query_tv_sclear);
        TextView queryEndTimeName = this.findViewById(R.id.com_order_list_query_tv_etime);
        EditText queryEndTimeInput = this.findViewById(R.id.com_order_list_query_et_etime);
        TextView queryEndTimeClear = this.findViewById(R.id.com_order_list_query_tv_eclear);

        // At start only the free-text row, the query button and the toggle stay visible. The
        // status and date rows wait for the toggle.
        queryStatusName.setVisibility(View.GONE);
        queryStatusInput.setVisibility(View.GONE);
        queryCtimeName.setVisibility(View.GONE);
        queryCtimeInput.setVisibility(View.GONE);
        queryStartTimeName.setVisibility(View.GONE);
        queryStartTimeInput.setVisibility(View.GONE);
        queryStartTimeClear.setVisibility(View.GONE);
        queryEndTimeName.setVisibility(View.GONE);
        queryEndTimeInput.setVisibility(View.GONE);
        queryEndTimeClear.setVisibility(View.GONE);

        // Every line here reads the toggle's label before it changes, so all rows follow the old
        // label: the expand label (展开) shows the status and date rows, and any other label hides
        // them. The label flip must stay last, or the rows would read the new label and do the
        // opposite of what was tapped.
        btnShow.setOnClickListener(v -> {
            queryStatusName.setVisibility(btnShow.getText().equals("展开") ? View.VISIBLE : View.GONE);
            queryStatusInput.setVisibility(btnShow.getText().equals("展开") ? View.VISIBLE : View.GONE);
            queryStartTimeName.setVisibility(btnShow.getText().equals("展开") ? View.VISIBLE : View.GONE);
            queryStartTimeInput.setVisibility(btnShow.getText().equals("展开") ? View.VISIBLE : View.GONE);
            queryStartTimeClear.setVisibility(btnShow.getText().equals("展开") ? View.VISIBLE : View.GONE);
            queryEndTimeName.setVisibility(btnShow.getText().equals("展开") ? View.VISIBLE : View.GONE);
            queryEndTimeInput.setVisibility(btnShow.getText().equals("展开") ? View.VISIBLE : View.GONE);
            queryEndTimeClear.setVisibility(btnShow.getText().equals("展开") ? View.VISIBLE : View.GONE);
            btnShow.setText(btnShow.getText().equals("展开") ? "收起" : "展开");
        });

        // The picker-backed fields are made non-focusable so that a tap runs their click listener,
        // which opens a popup or date picker, instead of bringing up the keyboard for free typing.
        queryStatusInput.setFocusable(false);
        queryStatusInput.setFocusableInTouchMode(false);
        queryCtimeInput.setFocusable(false);
        queryCtimeInput.setFocusable(false);
        queryStartTimeInput.setFocusable(false);
        queryEndTimeInput.setFocusable(false);

        // The query button matches these item names by exact string, so renaming an item here
        // without changing that chain leaves the search type with no key in the where map.
        List<SinglePickerPopup.SinglePickerItem> inputItems = new ArrayList<>();
        inputItems.add(new SinglePickerPopup.SinglePickerItem("按订单号"));
        inputItems.add(new SinglePickerPopup.SinglePickerItem("按客户号"));
        inputItems.add(new SinglePickerPopup.SinglePickerItem("按客户名字"));
        inputItems.add(new SinglePickerPopup.SinglePickerItem("按供应商名字"));
        inputItems.add(new SinglePickerPopup.SinglePickerItem("按产品名称"));

        // Sets the default to the first item so the query button has a search type to compare
        // before the user picks one.
        getViewModel().setQueryInputType("按订单号");

        queryInputName.setOnClickListener(v -> {
            new XPopup.Builder(this).asCustom(new SinglePickerPopup(this)
                    .setItems(inputItems)
                    .setOnSelectedListener((popup, position) -> {
                        String itemName = inputItems.get(position).getName();
                        queryInputName.setText(itemName + ":");
                        // substring(1) drops the leading character of the item name, so picking
                        // 按客户号 gives the hint 请输入客户号.
                        queryInput.setHint("请输入" + itemName.substring(1));
                        getViewModel().setQueryInputType(inputItems.get(position).getName());
                    })).show();
        });

        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change is copied into the view model, so the query button sees the current
                // text without reading this EditText.
                getViewModel().setQueryInputText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The query button maps these names to auditStatus 1, 2 and 3; the first entry (不限) adds
        // no condition.
        List<SinglePickerPopup.SinglePickerItem> statusItems = new ArrayList<>();
        statusItems.add(new SinglePickerPopup.SinglePickerItem("不限"));
        statusItems.add(new SinglePickerPopup.SinglePickerItem("未审核"));
        statusItems.add(new SinglePickerPopup.SinglePickerItem("已通过"));
        statusItems.add(new SinglePickerPopup.SinglePickerItem("已拒绝"));

        queryStatusInput.setOnClickListener(v -> {
            new XPopup.Builder(this).asCustom(new SinglePickerPopup(this)
                    .setItems(statusItems)
                    .setOnSelectedListener((popup, position) -> {
                        String itemName = statusItems.get(position).getName();
                        queryStatusInput.setText(itemName);
                        getViewModel().setQueryStatusText(itemName);
                    })).show();
        });

        // The query button maps these names to a period of 3, 7 or 31; the first entry adds no
        // condition.
        List<SinglePickerPopup.SinglePickerItem> ctimeItems = new ArrayList<>();
        ctimeItems.add(new SinglePickerPopup.SinglePickerItem("不限"));
        ctimeItems.add(new SinglePickerPopup.SinglePickerItem("最近三天"));
        ctimeItems.add(new SinglePickerPopup.SinglePickerItem("最近一周"));
        ctimeItems.add(new SinglePickerPopup.SinglePickerItem("最近一月"));

        queryCtimeInput.setOnClickListener(v -> {
            new XPopup.Builder(this).asCustom(new SinglePickerPopup(this)
                    .setItems(ctimeItems)
                    .setOnSelectedListener((popup, position) -> {
                        String itemName = ctimeItems.get(position).getName();
                        queryCtimeInput.setText(itemName);
                        getViewModel().setQueryCtimeText(itemName);
                    })).show();
        });

        queryStartTimeInput.setOnClickListener(v -> {
            // Opens the picker on the stored start date when there is one. The stored string is
            // parsed with the same yyyy-MM-dd pattern the select listener writes. If parsing
            // fails, the exception is swallowed and the picker opens on today.
            Calendar currentDate = Calendar.getInstance();
            if (!StringUtil.isNullOrEmpty(getViewModel().getQueryStartTime())) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = formatter.parse(getViewModel().getQueryStartTime());
                    currentDate.setTime(date);
                } catch (ParseException e) {
                }
            }
            // The type flags turn on only year, month and day, which fits the day-only string the
            // listener stores. The hour, minute and second labels are passed, but those columns
            // are switched off.
            TimePickerView pvStartTime = new TimePickerBuilder(this, new StartTimeSelectListener(this, queryStartTimeInput))
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setCancelText("取消")
                    .setSubmitText("确认")
                    .setContentTextSize(18)
                    .setTitleSize(18)
                    .setTitleText("订单录入时间")
                    .setOutSideCancelable(true)
                    .isCyclic(false)
                    .setTitleColor(getResourceColor(R.color.textColorGray3))
                    .setSubmitColor(getResourceColor(R.color.colorSeafoamBlue))
                    .setCancelColor(getResourceColor(R.color.colorSeafoamBlue))
                    .setTitleBgColor(getResourceColor(R.color.colorWhite))
                    .setBgColor(getResourceColor(R.color.colorWhite))
                    .setDate(currentDate)
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .isCenterLabel(false)
                    .build();
            pvStartTime.show();
        });

        // Works like the start-date picker, but it is seeded from the stored end time and its
        // listener writes back to the end time.
        queryEndTimeInput.setOnClickListener(v -> {
            Calendar currentDate = Calendar.getInstance();
            if (!StringUtil.isNullOrEmpty(getViewModel().getQueryEndTime())) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = formatter.parse(getViewModel().getQueryEndTime());
                    currentDate.setTime(date);
                } catch (ParseException e) {
                }
            }
            TimePickerView pvEndTime = new TimePickerBuilder(this, new EndTimeSelectListener(this, queryEndTimeInput))
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setCancelText("取消")
                    .setSubmitText("确认")
                    .setContentTextSize(18)
                    .setTitleSize(18)
                    .setTitleText("订单录入时间")
                    .setOutSideCancelable(true)
                    .isCyclic(false)
                    .setTitleColor(getResourceColor(R.color.textColorGray3))
                    .setSubmitColor(getResourceColor(R.color.colorSeafoamBlue))
                    .setCancelColor(getResourceColor(R.color.colorSeafoamBlue))
                    .setTitleBgColor(getResourceColor(R.color.colorWhite))
                    .setBgColor(getResourceColor(R.color.colorWhite))
                    .setDate(currentDate)
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .isCenterLabel(false)
                    .build();
            pvEndTime.show();
        });

        // Clearing stores an empty string, which the query button reads as no start bound, and the
        // picker then opens on today.
        queryStartTimeClear.setOnClickListener(v -> {
            getViewModel().setQueryStartTime("");
            queryStartTimeInput.setText("");
        });

        // Same as the start clear: an empty end time leaves endTime out of the next where map.
        queryEndTimeClear.setOnClickListener(v -> {
            getViewModel().setQueryEndTime("");
            queryEndTimeInput.setText("");
        });

        // Builds a fresh where map from the view model on each press instead of patching the last
        // one, so a filter that was cleared drops out of the next query.
        btnQuery.setOnClickListener(v -> {
            OrderListViewModel viewModel = getViewModel();
            Map<String, Object> where = new HashMap<>();

            // At most one text condition is added, keyed by the chosen search type. Order number
            // uses the no__like key and the others use plain field names. A type that matches no
            // branch adds nothing.
            if (!StringUtil.isNullOrEmpty(viewModel.getQueryInputText())) {
                if (viewModel.getQueryInputType().equals("按订单号")) {
                    where.put("no__like", viewModel.getQueryInputText());
                } else if (viewModel.getQueryInputType().equals("按客户号")) {
                    where.put("customerNo", viewModel.getQueryInputText());
                } else if (viewModel.getQueryInputType().equals("按客户名字")) {
                    where.put("customerName", viewModel.getQueryInputText());
                } else if (viewModel.getQueryInputType().equals("按供应商名字")) {
                    where.put("supplierName", viewModel.getQueryInputText());
                } else if (viewModel.getQueryInputType().equals("按产品名称")) {
                    where.put("productName", viewModel.getQueryInputText());
                }
            }

            // A status of 不限 matches its branch but adds no key, just as an empty status does.
            if (!StringUtil.isNullOrEmpty(viewModel.getQueryStatusText())) {
                if (viewModel.getQueryStatusText().equals("不限")) {
                } else if (viewModel.getQueryStatusText().equals("未审核")) {
                    where.put("auditStatus", 1);
                } else if (viewModel.getQueryStatusText().equals("已通过")) {
                    where.put("auditStatus", 2);
                } else if (viewModel.getQueryStatusText().equals("已拒绝")) {
                    where.put("auditStatus", 3);
                }
            }

            // The three periods match the labels for three days, one week and one month.
            if (!StringUtil.isNullOrEmpty(viewModel.getQueryCtimeText())) {
                if (viewModel.getQueryCtimeText().equals("不限")) {
                } else if (viewModel.getQueryCtimeText().equals("最近三天")) {
                    where.put("period", 3);
                } else if (viewModel.getQueryCtimeText().equals("最近一周")) {
                    where.put("period", 7);
                } else if (viewModel.getQueryCtimeText().equals("最近一月")) {
                    where.put("period", 31);
                }
            }

            // The dates go out as the yyyy-MM-dd strings the select listeners stored. Either bound
            // can be set without the other.
            if (!StringUtil.isNullOrEmpty(viewModel.getQueryStartTime())) {
                where.put("startTime", viewModel.getQueryStartTime());
            }

            if (!StringUtil.isNullOrEmpty(viewModel.getQueryEndTime())) {
                where.put("endTime", viewModel.getQueryEndTime());
            }

            // Gson turns the map into the where string. For example, an order-number search for
            // 123 with status 已通过 and no dates gives {"no__like":"123","auditStatus":2}; the key
            // order follows the HashMap.
            viewModel.setWhere(new Gson().toJson(where));
            // A new query always restarts at page 1 and drops the pages held so far. The observer
            // ignores null, so the old rows stay on screen until load publishes new data.
            getViewModel().setPageAt(1);
            viewModel.orderPagedData.setValue(null);

            // hideLoading is handed to load as its callback, which is where the loading indicator
            // is taken down.
            showLoading("加载中");
            viewModel.load(this::hideLoading);
        });
    }

    private void setupTitleBar() {
        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener((v, action, extra) -> {
            // Only the left button goes back. Other title bar actions are ignored.
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                back();
            }
        });
    }

    /**
     * Builds the list, its adapter and the refresh controls, then starts the first load and
     * subscribes to the paged data. The adapter does not keep its own copy of the state: each
     * observed value goes to setNewData, so any change must go through orderPagedData to reach the
     * screen.
     */
    private void setupList() {
        SmartRefreshLayout refreshLayout = this.findViewById(R.id.activity_order_list_refresh);
        recyclerView = this.findViewById(R.id.activity_order_list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        List<OrderDto> orderDtos = new ArrayList<>();
        // The initial empty list only gives the adapter something to hold until the observer
        // supplies the first page.
        BaseQuickAdapter<OrderDto, BaseViewHolder> adapter = new BaseQuickAdapter<OrderDto, BaseViewHolder>(R.layout.item_order_list, orderDtos) {
            @Override
            protected void convert(BaseViewHolder helper, OrderDto item) {
                // A null product list is replaced with an empty one, so the detail loop and the
                // size checks below never dereference null.
                if (item.product == null) item.product = new ArrayList<>();

                // Edit and audit start hidden on every bind because row views are recycled and may
                // still show the previous order's state. Edit is shown again below only for the
                // order's creator.
                Button btnEdit = helper.itemView.findViewById(R.id.item_order_list_btn_edit);
                btnEdit.setVisibility(View.GONE);
                Button btnAudit = helper.itemView.findViewById(R.id.item_order_list_btn_audit);
                btnAudit.setVisibility(View.GONE);
                Button btnView = helper.itemView.findViewById(R.id.item_order_list_btn_view);
                btnView.setOnClickListener(l -> {
                    ARouter.getInstance()
                            .build("/order/detail")
                            .withInt("id", item.id)
                            .navigation();
                });

                helper.setText(R.id.item_order_list_tv_no, item.no);
                // Example: customer number C01 with name Li renders as C01(Li).
                helper.setText(R.id.item_order_list_tv_cname, item.customerNo + "(" + item.customerName + ")");
                helper.setText(R.id.item_order_list_tv_ctime, FormatUtil.formatDate(item.orderCreateTime, "yyyy-MM-dd HH:mm"));
                helper.setText(R.id.item_order_list_tv_total, FormatUtil.formatPrice(item.confirmPrice));

                TextView tvStatus = helper.itemView.findViewById(R.id.item_order_list_tv_status);
                ImageView ivStatus = helper.itemView.findViewById(R.id.item_order_list_iv_status);
                // Status 2 gets the green flag, and statuses 1 and 3 both get the red one.
                if (item.auditStatus == 1) {
                    tvStatus.setText("未审核");
                    ivStatus.setImageDrawable(getResourceDrawable(R.mipmap.jh_flag_red));
                } else if (item.auditStatus == 2) {
                    tvStatus.setText("审核成功");
                    ivStatus.setImageDrawable(getResourceDrawable(R.mipmap.jh_flag_green));
                } else if (item.auditStatus == 3) {
                    tvStatus.setText("审核失败");
                    ivStatus.setImageDrawable(getResourceDrawable(R.mipmap.jh_flag_red));
                }

                // Compares the order's creator with the user id stored in MMKV, so the edit button
                // appears only on orders whose createStaffId matches that id.
                if (item.createStaffId == MMKVUtil.getInt(MMKVUtil.KEYS.USER_ID)) {
                    btnEdit.setVisibility(View.VISIBLE);
                } else {
                    btnEdit.setVisibility(View.GONE);
                }

                // An approved order (status 2) gets a different edit label from an unaudited or
                // rejected one, but every label opens the same create screen with the order id.
                if (item.auditStatus == 1) {
                    btnEdit.setText("修改");
                } else if (item.auditStatus == 2) {
                    btnEdit.setText("取回修改");
                } else if (item.auditStatus == 3) {
                    btnEdit.setText("修改");
                }

                btnEdit.setOnClickListener(v -> {
                    ARouter.getInstance()
                            .build("/order/create")
                            .withInt("id", item.id)
                            .navigation();
                });

                LinearLayout detail = helper.itemView.findViewById(R.id.item_order_list_ll_detail);
                // The container is emptied first; otherwise a recycled row would keep the product
                // views from its previous bind and grow on each rebind.
                detail.removeAllViews();
                for (int i = 0; i < item.product.size(); i++) {
                    ProductDto productDto = item.product.get(i);
                    // While collapsed, the loop stops after the first two products: with five
                    // products, indexes 0 and 1 are added and the loop breaks at 2. An expanded
                    // row adds every product.
                    if (i > 1 && !item.isShowMore()) break;

                    // Inflated without a parent; the view is attached by the addView call at the
                    // end of the loop.
                    View orderDetail = LayoutInflater.from(OrderListActivity.this)
                            .inflate(R.layout.item_order_list_detail, null);
                    ImageView detailPhoto = orderDetail.findViewById(R.id.item_order_list_detail_iv_photo);
                    TextView detailName = orderDetail.findViewById(R.id.item_order_list_detail_tv_name);
                    TextView detailQuantity = orderDetail.findViewById(R.id.item_order_list_detail_tv_quantity);
                    TextView detailPrice = orderDetail.findViewById(R.id.item_order_list_detail_tv_price);

                    Picasso.get().load("http://img.example/" + productDto.img).into(detailPhoto);
                    detailName.setText(productDto.skuTypeName + productDto.name);
                    detailQuantity.setText(String.valueOf(productDto.num) + " 箱");
                    // The line total is unit price times quantity, for example 12.5 × 4 = 50,
                    // passed to formatPrice.
                    detailPrice.setText(FormatUtil.formatPrice(productDto.price * productDto.num));

                    detail.addView(orderDetail);
                }

                // The expand controls appear only when there are more than two products, which is
                // when collapsing hides something. Each of the four views is registered as a child
                // click target, so a tap on any of them reaches the adapter's child-click
                // listener.
                if (!item.isShowMore() && item.product.size() > 2) {
                    helper.itemView.findViewById(R.id.item_order_list_tv_more_text).setVisibility(View.VISIBLE);
                    helper.itemView.findViewById(R.id.item_order_list_v_more_divider).setVisibility(View.VISIBLE);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_left).setVisibility(View.VISIBLE);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_right).setVisibility(View.VISIBLE);
                    helper.setText(R.id.item_order_list_tv_more_text, "展开更多");
                    helper.addOnClickListener(R.id.item_order_list_tv_more_text);
                    helper.addOnClickListener(R.id.item_order_list_v_more_divider);
                    helper.addOnClickListener(R.id.item_order_list_iv_more_left);
                    helper.addOnClickListener(R.id.item_order_list_iv_more_right);

                    // The arrows show the state: 0 degrees while collapsed, 180 while expanded.
                    // Both branches set the rotation because a recycled view may still have the
                    // other one.
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_right).setRotation(0);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_left).setRotation(0);
                } else if (item.isShowMore() && item.product.size() > 2) {
                    helper.itemView.findViewById(R.id.item_order_list_tv_more_text).setVisibility(View.VISIBLE);
                    helper.itemView.findViewById(R.id.item_order_list_v_more_divider).setVisibility(View.VISIBLE);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_left).setVisibility(View.VISIBLE);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_right).setVisibility(View.VISIBLE);
                    helper.setText(R.id.item_order_list_tv_more_text, "收起");
                    helper.addOnClickListener(R.id.item_order_list_tv_more_text);
                    helper.addOnClickListener(R.id.item_order_list_v_more_divider);
                    helper.addOnClickListener(R.id.item_order_list_iv_more_left);
                    helper.addOnClickListener(R.id.item_order_list_iv_more_right);

                    helper.itemView.findViewById(R.id.item_order_list_iv_more_right).setRotation(180);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_left).setRotation(180);
                } else {
                    // With two products or fewer, nothing is hidden, so all the expand controls
                    // are hidden too.
                    helper.itemView.findViewById(R.id.item_order_list_tv_more_text).setVisibility(View.GONE);
                    helper.itemView.findViewById(R.id.item_order_list_v_more_divider).setVisibility(View.GONE);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_left).setVisibility(View.GONE);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_right).setVisibility(View.GONE);
                }
            }
        };

        // A tap on any of the four expand controls flips that order's showMore flag. The flag
        // lives on the OrderDto inside the view model's data, so setting the LiveData again makes
        // the observer rebind, and convert redraws the row with the new product limit.
        adapter.setOnItemChildClickListener((quickAdapter, view, position) -> {
            if (view.getId() == R.id.item_order_list_tv_more_text
                    || view.getId() == R.id.item_order_list_v_more_divider
                    || view.getId() == R.id.item_order_list_iv_more_left
                    || view.getId() == R.id.item_order_list_iv_more_right) {
                PagedData<List<OrderDto>> pagedData = getViewModel().orderPagedData.getValue();
                // position can index the held data directly because the observer passes this same
                // pagedData.data list to setNewData.
                OrderDto orderDto = pagedData.data.get(position);
                orderDto.setShowMore(!orderDto.isShowMore());
                pagedData.data.set(position, orderDto);
                getViewModel().orderPagedData.setValue(pagedData);
            }
        });
        // The adapter shows this view while it has no rows, including before the first page
        // arrives.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.item_common_nodata, null));
        RecyclerViewItemSpace itemDecoration = new RecyclerViewItemSpace();
        // The spacing values are written in dp and converted to pixels with dp2px.
        itemDecoration.setDefaultOffset(0, this.dp2px(12), this.dp2px(10), this.dp2px(12));
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(adapter);

        // A pull to refresh resets the page and empties the data before loading, so the reload
        // starts from page 1. Before any page has come back there is no data yet to empty.
        refreshLayout.setOnRefreshListener(layout -> {
            getViewModel().setPageAt(1);
            PagedData<List<OrderDto>> pagedData = getViewModel().orderPagedData.getValue();
            if (pagedData == null) pagedData = new PagedData<>();
            pagedData.data = new ArrayList<>();
            getViewModel().orderPagedData.setValue(pagedData);
            getViewModel().load(layout::finishRefresh);
        });
        // Load more moves the view model to the next page before loading, and passes
        // finishLoadMore so the footer is released when load calls back.
        refreshLayout.setOnLoadMoreListener(layout -> {
            getViewModel().nextPage();
            getViewModel().load(layout::finishLoadMore);
        });

        // The first load runs with whatever query state the view model holds at this point, which
        // comes before setupQuery sets the default search type.
        getViewModel().load();
        // Each value replaces the adapter's rows as a whole. Load more turns off once the held
        // rows reach the total: with a total of 25, 20 rows leave it on and 25 rows turn it off.
        getViewModel().orderPagedData.observe(this, pagedData -> {
            // Null is what a new query sets while it clears the data. Skipping it keeps the
            // current rows until a real page arrives.
            if (pagedData == null) return;
            adapter.setNewData(pagedData.data);
            adapter.notifyDataSetChanged();

            if (pagedData.data.size() >= pagedData.total) {
                refreshLayout.setEnableLoadMore(false);
            } else {
                refreshLayout.setEnableLoadMore(true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the setup methods, which all look up views by id.
        // setupList runs before setupQuery, so the first load goes out before the query defaults
        // are set.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_order_list);
        this.setupTitleBar();
        this.setupList();
        this.setupQuery();
    }

}
