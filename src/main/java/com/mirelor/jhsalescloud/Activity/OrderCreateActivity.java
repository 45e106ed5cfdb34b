/*
 * Screen for creating a sales order, or for editing an existing one when it is routed with a
 * positive id. onCreate injects the route id and builds each form row component. It then inflates
 * the confirm-price and action panels, stacks everything into one container, and attaches the
 * view-model observers. User data fills the defaults for a new order: a generated number, the
 * sales staff and the current time. Order data fills every row and the product list for an edit.
 * The product rows on screen and the view model's SKU list are parallel lists indexed by the same
 * position, and submit calls create or modify depending on the view model's id.
 */
package com.mirelor.jhsalescloud.Activity;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.mirelor.jhsalescloud.Adapter.FormAutoAdapter;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.Component.FormAutoComponent;
import com.mirelor.jhsalescloud.Component.FormFieldComponent;
import com.mirelor.jhsalescloud.Component.FormProductComponent;
import com.mirelor.jhsalescloud.Dto.CustomerDto;
import com.mirelor.jhsalescloud.Dto.ProductDto;
import com.mirelor.jhsalescloud.Dto.SkuDto;
import com.mirelor.jhsalescloud.Dto.SupplierDto;
import com.mirelor.jhsalescloud.Dto.UserDto;
import com.mirelor.jhsalescloud.Event.OrderEditEvent;
import com.mirelor.jhsalescloud.Popup.AddProductPopup;
import com.mirelor.jhsalescloud.Popup.SinglePickerPopup;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.FormatUtil;
import com.mirelor.jhsalescloud.Util.RxBusUtil;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.mirelor.jhsalescloud.ViewModel.OrderCreateViewModel;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Reached through ARouter at this path; the optional id extra is bound to the id field by the
 * inject call in onCreate.
 */
@Route(path = "/order/create")
public class OrderCreateActivity extends BaseActivity<OrderCreateViewModel> {

    private FormAutoComponent customerName;
    private FormAutoComponent supplierName;
    /**
     * Shows the product rows. Its item list must stay index-aligned with the view model's SKU
     * list, because the edit and delete handlers use one position for both.
     */
    private FormProductComponent orderProduct;
    private FormFieldComponent orderNo;
    private FormFieldComponent salesPerson;
    private FormFieldComponent salesManager;
    private FormFieldComponent createStaff;
    FormFieldComponent orderTime;
    private FormFieldComponent orderAmount;
    private FormFieldComponent auditStatus;
    private FormFieldComponent auditPerson;
    private FormFieldComponent auditReason;
    /**
     * Every text change in this field, including changes made from code, is parsed back into the
     * view model's confirm price by the watcher in setupConfirmPrice.
     */
    private EditText etConfirmPrice;

    private LinearLayout container;
    private ConstraintLayout action;
    /**
     * Inflated with no parent, so it has no layout params until setupLayout adds it to the
     * container.
     */
    private ConstraintLayout confirmPrice;

    /**
     * Filled by ARouter's inject; a value above 0 puts every setup method into edit mode,
     * otherwise the screen creates a new order.
     */
    @Autowired
    int id;

    /**
     * Display rows for products; rebuilt from order data in edit mode and replaced in place by the
     * edit listener.
     */
    private List<FormProductComponent.FormProductItem> productItems;
    /**
     * SKU copies handed to the view model; entry i matches display row i.
     */
    private List<SkuDto> skuItems;
    /**
     * Set only inside the create and modify success callbacks; once true, the submit handler
     * ignores further taps.
     */
    boolean isSubmited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window so the focused input stays visible above the keyboard instead of
        // resizing the form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_order_create);
        // Must run before the setup methods, because setupTitleBar, setupAction and setupLayout all
        // branch on the injected id.
        ARouter.getInstance().inject(this);

        // Runs after inject so the title can switch to the edit text when id is positive.
        setupTitleBar();

        // Every component must exist before setupLayout adds its view. The customer clear listener
        // refers to supplierName, which is built on the next line; that is fine because the
        // listener only runs on a later user action.
        setupCustomerName();
        setupSupplierName();
        setupOrderProduct();
        setupOrderNo();
        setupSalesPerson();
        setupSalesManager();
        setupCreateStaff();
        setupOrderTime();
        setupOrderAmount();
        setupOrderStatus();
        setupAuditPerson();
        setupAuditReason();
        setupConfirmPrice();
        setupAction();

        // Layout comes after all components and panels are built, and the observers come last
        // because they write into those views.
        setupLayout();
        setupViewModel();


    }

    private void setupAuditReason() {
        // The title is hidden and there is no bottom line because this is the last row of the
        // audit group; in edit mode the orderData observer hides it unless the order failed audit.
        auditReason = new FormFieldComponent(this).setTitleText("")
                .setTitleVisibility(View.GONE)
                .setLabelText("拒绝原因:")
                .setDetailText("")
                .setRightVisibility(View.GONE)
                .showBottomLine(false);
    }

    private void setupAuditPerson() {
        auditPerson = new FormFieldComponent(this).setTitleText("")
                .setTitleVisibility(View.GONE)
                .setLabelText("审核人:")
                .setDetailText("")
                .setRightVisibility(View.GONE);
    }

    private void setupOrderStatus() {
        // Carries the section title for the audit group, which setupLayout only adds in edit mode.
        auditStatus = new FormFieldComponent(this).setTitleText("审核信息")
                .setLabelText("审核状态:")
                .setDetailText("")
                .setRightVisibility(View.GONE);
    }

    private void setupViewModel() {

        // Passes the routed id to the view model; the submit handler later branches on
        // getViewModel().getId(), not on the field.
        getViewModel().setId(id);

        getViewModel().userData.observe(this, userDto -> {
            // The new order number is the current time as yyMMddHHmmss followed by the formatted
            // user id. The displayed time uses the same yyyy-MM-dd HH:mm pattern that the time
            // picker parses back.
            String no = FormatUtil.formatDate(new Date(), "yyMMddHHmmss") + FormatUtil.formatAccountId(userDto.id);
            String createTime = FormatUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm");

            orderNo.setDetailText(no);

            // When roleId is not 3, the current user becomes the sales staff and their reportName
            // the manager. When it is 3, the user fills the manager row, and the sales staff must
            // be picked from a list.
            if(userDto.roleId != 3){
                getViewModel().setSalesStaffId(userDto.id);
                salesPerson.setDetailText(userDto.name);
                salesManager.setDetailText(userDto.reportName);
            } else {

                // Reveals the right-side button that setupSalesPerson hid, so a sales staff member
                // can be chosen.
                salesPerson.setRightVisibility(View.VISIBLE).setRightText("选择");
                salesPerson.setOnRightClickListener(view -> {
                    // The list is reloaded on every tap, and the picker is built only in the load
                    // callback, from the freshly loaded value.
                    getViewModel().loadOfficeManagerList(getViewModel().getUserId(), () -> {

                        List<UserDto> data = getViewModel().officeManagerList.getValue();
                        List<SinglePickerPopup.SinglePickerItem> items = new ArrayList<>();
                        // A null or empty list leaves the picker with no items.
                        if(data != null && data.size() > 0){
                            for (UserDto item : data){
                                items.add(new SinglePickerPopup.SinglePickerItem(item.name));
                            }
                        }

                        new XPopup.Builder(OrderCreateActivity.this)
                                .asCustom(new SinglePickerPopup(OrderCreateActivity.this)
                                .setItems(items)
                                .setOnSelectedListener((dialog, position) -> {

                                    // The position indexes data directly because items were added
                                    // in the same order as data.
                                    salesPerson.setDetailText(data.get(position).name);
                                    getViewModel().setSalesStaffId(data.get(position).id);

                                })
                                .setTitleText("销售队员"))
                                .show();

                    });
                });
                salesManager.setDetailText(userDto.name);
            }

            // Both the new order number and the creation time are stored in the view model as well
            // as shown, because create sends the view model's values.
            orderTime.setDetailText(createTime);
            getViewModel().setNo(no);
            getViewModel().setOrderCreateTime(createTime);

        });

        // Writing etConfirmPrice fires its watcher, which parses the grouped text back into the
        // view model's confirm price. Each new total therefore also resets the confirm price.
        getViewModel().priceData.observe(this, price -> {
            orderAmount.setDetailText(FormatUtil.formatPrice(price.doubleValue(), "###,###,###.####(元)"));
            etConfirmPrice.setText(FormatUtil.formatPrice(price.doubleValue(), "###,###,###.####"));
        });

        // Edit mode: copies every field of the loaded order into the rows and into the view model,
        // so modify sends the same values the user sees.
        getViewModel().orderData.observe(this, orderDto -> {

            customerName.setEditTextText(orderDto.customerName);
            // Reveals the change-customer button that setupCustomerName hid; setupSupplierName
            // hides the supplier button the same way.
            customerName.setRightVisibility(View.VISIBLE);
            getViewModel().setCustomerId(orderDto.customerId);

            supplierName.setEditTextText(orderDto.supplierName);
            supplierName.setRightVisibility(View.VISIBLE);
            getViewModel().setSupplierId(orderDto.supplierId);

            orderNo.setDetailText(orderDto.no);
            getViewModel().setNo(orderDto.no);

            salesPerson.setDetailText(orderDto.salesStaffName);
            getViewModel().setSalesStaffId(orderDto.salesStaffId);

            orderTime.setDetailText(FormatUtil.formatDate(orderDto.orderCreateTime, "yyyy-MM-dd HH:mm"));
            getViewModel().setOrderCreateTime(FormatUtil.formatDate(orderDto.orderCreateTime, "yyyy-MM-dd HH:mm"));

            orderAmount.setDetailText(FormatUtil.formatPrice(orderDto.totalPrice));

            etConfirmPrice.setText(FormatUtil.formatPrice(orderDto.confirmPrice, "#######.####"));

            getViewModel().setConfirmPrice(orderDto.confirmPrice/100.0);

            createStaff.setDetailText(orderDto.createStaffName);

            // Both lists are rebuilt in the same loop, so display row i and SKU i always describe
            // the same product.
            productItems = new ArrayList<>();
            skuItems = new ArrayList<>();
            List<ProductDto> products = orderDto.product;
            for(int i=0; i<products.size(); i++){
                ProductDto dto = products.get(i);
                // Row numbers are 1-based, and the amount shown is unit price times quantity; for
                // example, price 2.5 and num 4 give 10.
                productItems.add(new FormProductComponent.FormProductItem(
                        i+1, dto.skuTypeName, dto.name, dto.num, FormatUtil.formatPrice(dto.price * dto.num, "###,###,###.####(元)"), true));

                // Each ProductDto field is copied into a SkuDto because the edit popup reads its
                // preset product type, SKU and quantity from the view model's SKU list.
                SkuDto skuDto = new SkuDto();
                skuDto.id = dto.id;
                skuDto.name = dto.name;
                skuDto.price = dto.price;
                skuDto.no = dto.no;
                skuDto.num = dto.num;
                skuDto.productTypeId = dto.productTypeId;
                skuDto.productTypeName = dto.productTypeName;
                skuDto.skuTypeId = dto.skuTypeId;
                skuDto.skuTypeName = dto.skuTypeName;
                skuItems.add(skuDto);
            }
            getViewModel().setSkus(skuItems, false);
            orderProduct.setItems(productItems);

            String auditStatusName = "";
            int auditStatusColor = 0;
            // Status 1 and 3 are shown in one color and 2 in another; any other value leaves an
            // empty label with color 0.
            if(orderDto.auditStatus == 1){
                auditStatusName = "未审核";
                auditStatusColor = getResourceColor(R.color.colorStrawBerry);
            } else if(orderDto.auditStatus == 2){
                auditStatusName = "审核成功";
                auditStatusColor = getResourceColor(R.color.colorMediumGreen);
            } else if(orderDto.auditStatus == 3){
                auditStatusName = "审核失败";
                auditStatusColor = getResourceColor(R.color.colorStrawBerry);
            }

            auditStatus.setDetailText(auditStatusName).setDetailTextColor(auditStatusColor);

            auditPerson.setDetailText(orderDto.auditPresonName);

            // The reason row stays only for status 3. Otherwise it is hidden, and the audit person
            // row loses its bottom line because it becomes the last row of the group.
            if(orderDto.auditStatus == 3){
                auditReason.setDetailText(orderDto.auditReason);
            } else {
                auditReason.getView().setVisibility(View.GONE);
                auditPerson.showBottomLine(false);
            }

        });

    }

    private void setupLayout() {
        // Rows are stacked in display order; the creator and audit rows exist only when editing.
        container = findViewById(R.id.container);

        container.addView(customerName.getView());
        container.addView(supplierName.getView());

        container.addView(orderProduct.getView());

        container.addView(orderNo.getView());
        container.addView(salesPerson.getView());
        container.addView(salesManager.getView());
        if (id > 0) {
            container.addView(createStaff.getView());
        }

        container.addView(orderTime.getView());

        container.addView(orderAmount.getView());
        if (id > 0) {
            container.addView(auditStatus.getView());
            container.addView(auditPerson.getView());
            container.addView(auditReason.getView());
        }

        // The confirm-price and action panels always close the form, after the optional audit
        // rows.
        container.addView(confirmPrice);
        container.addView(action);

        // Margins are set after addView because only then do these views hold the container's
        // LinearLayout params, which extend MarginLayoutParams and make the cast valid. The 8dp
        // gap sets the basic-info group apart, and 10dp does the same for the confirm-price panel.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) orderNo.getView().getLayoutParams();
        layoutParams.setMargins(0, dp2px(8), 0, 0);

        layoutParams = (ViewGroup.MarginLayoutParams) confirmPrice.getLayoutParams();
        layoutParams.setMargins(0, dp2px(10), 0, 0);
    }

    private void setupAction() {
        // Inflated without a parent, so setupLayout gives it layout params when it adds the panel
        // to the container.
        action = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.com_form_action, null);
        View btnCancel = action.findViewById(R.id.com_form_action_btn_cancel);
        // Cancelling asks for confirmation first; the dialog wording depends on edit or create
        // mode, and back() runs only if the user confirms.
        btnCancel.setOnClickListener(view -> {
            XPopup.setPrimaryColor(getResourceColor(R.color.colorSeafoamBlue));
            String title = "";
            String content = "";
            if (id > 0) {
                title = "取消修改";
                content = "确认要取消修改吗?";
            } else {
                title = "取消创建";
                content = "确认要取消创建吗?";
            }

            new XPopup.Builder(OrderCreateActivity.this)
                    .asConfirm(title, content, () -> back())
                    .show();
        });
        Button btnSubmit = action.findViewById(R.id.com_form_action_btn_submit);
        // Only the label changes in edit mode; the click handler decides the request from the view
        // model's id.
        if (id > 0) {
            btnSubmit.setText("确认修改");
        }
        btnSubmit.setOnClickListener(view -> {

            // Stops a second request after a success, while back() is still closing the screen.
            if(isSubmited){
                return;
            }

            if(getViewModel().getId() > 0){
                // The request starts in onShow, so the loading popup is visible before modify
                // runs, and hideLoading is called from the success callback.
                showLoading("正在提交", new XPopupCallback() {
                    @Override
                    public void onShow() {
                        // After a successful modify, an OrderEditEvent with the order id is posted
                        // on the RxBus so subscribers elsewhere learn which order changed.
                        getViewModel().modify(() -> {
                            hideLoading();
                            isSubmited = true;
                            Toast.makeText(OrderCreateActivity.this, "修改成功", Toast.LENGTH_LONG).show();

                            //发送Event事件
                            RxBusUtil.get().post(new OrderEditEvent(getViewModel().getId()));

                            back();
                        });
                    }

                    @Override
                    public void onDismiss() {

                    }
                });

            } else {
                // Same flow as modify, but with create and no event posted.
                showLoading("正在提交", new XPopupCallback() {
                    @Override
                    public void onShow() {
                        getViewModel().create(() -> {
                            hideLoading();
                            isSubmited = true;
                            Toast.makeText(OrderCreateActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                            back();
                        });
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the same confirmation as the cancel button instead of leaving at
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            XPopup.setPrimaryColor(getResourceColor(R.color.colorSeafoamBlue));
            String title = "";
            String content = "";
            if (id > 0) {
                title = "取消修改";
                content = "确认要取消修改吗?";
            } else {
                title = "取消创建";
                content = "确认要取消创建吗?";
            }

            new XPopup.Builder(OrderCreateActivity.this)
                    .asConfirm(title, content, () -> {
                        back();
                    })
                    .show();

            // Returns false after showing the dialog, so super.onKeyDown is not called for the
            // back key.
            return false;

        } else {
            // Every other key keeps the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setupConfirmPrice() {

        confirmPrice = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.com_form_confirm_price, null);
        etConfirmPrice = confirmPrice.findViewById(R.id.com_form_confirm_price_et_price);
        // Set before the watcher is attached, so this initial zero does not write to the view
        // model.
        etConfirmPrice.setText("0");
        etConfirmPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Emptying the field puts back "0" with the cursor after it. The setText call runs
                // onTextChanged again with "0", which takes the parse branch and stores 0.
                if(StringUtil.isNullOrEmpty(s.toString())) {
                    etConfirmPrice.setText("0");
                    etConfirmPrice.setSelection(1);

                    getViewModel().setConfirmPrice(0d);
                } else if(s.toString().startsWith("0") && !s.toString().equals("0")){
                    String value = s.toString().substring(1);
                    etConfirmPrice.setText(value);
                    etConfirmPrice.setSelection(s.length() - 1);
                } else {
                    // Parses the same grouped pattern used for display, so "1,234.5" gives 1234.5.
                    // The Number is turned into a string and then a double whether parse returned
                    // a Long or a Double, and a parse failure stores 0.
                    DecimalFormat format = new DecimalFormat("###,###,###.####");
                    try {
                        Number number = format.parse(s.toString());
                        getViewModel().setConfirmPrice(Double.parseDouble(number+""));
                    } catch (ParseException e) {
                        getViewModel().setConfirmPrice(0d);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void setupOrderAmount() {

        orderAmount = new FormFieldComponent(this).setTitleVisibility(View.GONE)
                .setLabelText("订单总金额:")
                .setDetailText("")
                .setRightVisibility(View.GONE)
                .showBottomLine(false);

    }

    private void setupOrderTime() {

        // The right-side button opens a date-time picker preset to the stored order time.
        orderTime = new FormFieldComponent(this).setTitleVisibility(View.GONE)
                .setLabelText("订单录入时间:")
                .setDetailText("")
                .setRightVisibility(View.VISIBLE)
                .setOnRightClickListener(view -> {

                    TimePickerBuilder builder;
                    Date date;
                    // Parses the stored time with the pattern every writer uses; if it cannot be
                    // parsed, the picker starts at the current time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        date = sdf.parse(getViewModel().getOrderCreateTime());
                    } catch (ParseException e) {
                        date = new Date();
                    }
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.setTime(date);
                    // The selectable range runs from one week before now up to now, so a creation
                    // time can only be set up to seven days back and never in the future.
                    Calendar startDate = Calendar.getInstance();
                    startDate.setTime(new Date());
                    startDate.add(Calendar.WEEK_OF_MONTH, -1);
                    Calendar endDate = Calendar.getInstance();
                    endDate.setTime(new Date());
                    builder = new TimePickerBuilder(OrderCreateActivity.this, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {

                            // Writes the same formatted string to the view model and to the row,
                            // so the next opening of the picker parses back this choice.
                            getViewModel().setOrderCreateTime(FormatUtil.formatDate(date, "yyyy-MM-dd HH:mm"));
                            orderTime.setDetailText(FormatUtil.formatDate(date, "yyyy-MM-dd HH:mm"));

                        }
                    }).setType(new boolean[]{true, true, true, true, true, false})
                            .setCancelText("取消")//取消按钮文字
                            .setSubmitText("确认")//确认按钮文字
                            .setContentTextSize(18)//滚轮文字大小
                            .setTitleSize(18)//标题文字大小
                            .setTitleText("订单录入时间")//标题文字
                            .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                            .isCyclic(false)//是否循环滚动
                            .setRangDate(startDate, endDate)
                            .setTitleColor(getResourceColor(R.color.textColorGray3))//标题文字颜色
                            .setSubmitColor(getResourceColor(R.color.colorSeafoamBlue))//确定按钮文字颜色
                            .setCancelColor(getResourceColor(R.color.colorSeafoamBlue))//取消按钮文字颜色
                            .setTitleBgColor(getResourceColor(R.color.colorWhite))//标题背景颜色
                            .setBgColor(getResourceColor(R.color.colorWhite))//滚轮背景颜色
                            .setDate(selectedDate)
                            .setLabel("年", "月", "日", "时", "分", "秒")
                            .isCenterLabel(false);

                    // A new picker is built on each tap, so the range always ends at the current
                    // moment.
                    TimePickerView timePickerView = builder.build();
                    timePickerView.show();

                })
                .setRightText("修改");

    }

    private void setupSalesPerson() {
        // Its pick button stays hidden unless setupViewModel's role branch reveals it.
        salesPerson = new FormFieldComponent(this).setTitleVisibility(View.GONE)
                .setLabelText("销售队员:")
                .setDetailText("")
                .setRightVisibility(View.GONE);
    }

    private void setupSalesManager() {
        salesManager = new FormFieldComponent(this).setTitleVisibility(View.GONE)
                .setLabelText("销售主管:")
                .setDetailText("")
                .setRightVisibility(View.GONE);
    }

    private void setupCreateStaff() {
        createStaff = new FormFieldComponent(this).setTitleVisibility(View.GONE)
                .setLabelText("创建人:")
                .setDetailText("")
                .setRightVisibility(View.GONE);
    }

    private void setupOrderNo() {

        // Carries the basic-info section title; setupLayout adds a top margin above this row.
        orderNo = new FormFieldComponent(this).setTitleText("基本信息")
                .setLabelText("订单编号:")
                .setDetailText("")
                .setRightVisibility(View.GONE);
    }

    private void setupOrderProduct() {
        orderProduct = new FormProductComponent(this)
                .setOnAddProductListener(view -> {
                    new XPopup.Builder(OrderCreateActivity.this)
                            .asCustom(new AddProductPopup(OrderCreateActivity.this)
                                    .setOnAddListener((dialog, item) -> {

                                        // The SKU is added to the view model first, then the
                                        // display row is numbered as the current size plus 1: with
                                        // two rows, the new one is 3. Both lists stay the same
                                        // length.
                                        getViewModel().addSku(item);

                                        orderProduct.addItem(
                                                new FormProductComponent.FormProductItem(
                                                        orderProduct.getItems().size() + 1, item.skuTypeName,
                                                        item.name, item.num, FormatUtil.formatPrice(item.price * item.num, "###,###,###.####(元)"), true));

                                        dialog.dismiss();
                                    }))
                            .show();
                })
                .setOnEditProductListener((view, position) -> {

                    // Reads the SKU at the tapped row's position, which relies on the two lists
                    // being in step.
                    SkuDto dto = getViewModel().getSkus().get(position);

                    new XPopup.Builder(OrderCreateActivity.this)
                            .asCustom(new AddProductPopup(OrderCreateActivity.this)
                                    .setProductTypeId(dto.productTypeId)
                                    .setProductTypeName(dto.productTypeName)
                                    .setSkuId(dto.id)
                                    .setSkuName(dto.name)
                                    .setSku(dto)
                                    .setSkuTypeId(dto.skuTypeId)
                                    .setSkuTypeName(dto.skuTypeName)
                                    .setPosition(position)
                                    .setQuantity(dto.num)
                                    .setOnDeleteListener((dialog, pos) -> {

                                        // Deleting removes the display row and then renumbers the
                                        // rest from 1. Deleting the middle row of rows 1, 2, 3
                                        // leaves rows numbered 1 and 2.
                                        List<FormProductComponent.FormProductItem> data = orderProduct.getItems();
                                        data.remove(pos);
                                        int i = 0;
                                        for(FormProductComponent.FormProductItem item : data){
                                            item.setIdx(++i);
                                        }
                                        orderProduct.setItems(data);

                                        // The SKU at the same position is removed, and loadPrice
                                        // asks the view model to reload the price for the shorter
                                        // list.
                                        getViewModel().getSkus().remove(pos);
                                        getViewModel().loadPrice();

                                        dialog.dismiss();
                                    })
                                    .setOnEditListener((dialog, pos, item) -> {

                                        //更新viewmodel中的数据
                                        skuItems = getViewModel().getSkus();
                                        // The replacement goes into both lists at the tapped row's
                                        // position, and the display row is rebuilt with the new
                                        // quantity and subtotal.
                                        skuItems.set(position, item);
                                        getViewModel().setSkus(skuItems);

                                        productItems = orderProduct.getItems();
                                        productItems.set(position, new FormProductComponent.FormProductItem(
                                                position + 1, item.skuTypeName, item.name, item.num,
                                                FormatUtil.formatPrice(item.price * item.num, "###,###,###.####(元)"), true));
                                        orderProduct.setItems(productItems);

                                        dialog.dismiss();
                                    }))
                            .show();

                });
    }

    private void setupTitleBar() {
        CommonTitleBar titlebar = findViewById(R.id.titlebar);
        // Only the title text changes in edit mode; the layout's default title serves for
        // creation.
        if(id > 0){
            titlebar.getCenterTextView().setText("订单修改");
        }
        // Only the left button is handled; it leaves without the confirmation dialog used by the
        // cancel button and the back key.
        titlebar.setListener((v, action, extra) -> {

            if(action == CommonTitleBar.ACTION_LEFT_BUTTON){
                back();
            }

        });
    }

    private void setupSupplierName() {
        // Supplier auto-complete input. A picked suggestion's position indexes the view model's
        // supplier list, because the suggestions are built from it in the same order.
        supplierName = new FormAutoComponent(this)
                .setTitleText("供应商编号/供应商名称")
                .setInputHint("输入供应商编号或供应商名称")
                .setRightText("更换供应商")
                .setOnSelectedListener((view, position) -> {
                    List<SupplierDto> data = getViewModel().supplierList.getValue();
                    getViewModel().setSupplierId(data.get(position).id);
                    getViewModel().setSupplier(data.get(position));
                })
                .setRightVisibility(View.GONE);

        // Rebuilds the suggestions each time the view model publishes a new supplier list.
        getViewModel().supplierList.observe(this, items -> {
            List<FormAutoAdapter.FormAutoItem> data = new ArrayList<>();
            for(SupplierDto item : items){
                data.add(new FormAutoAdapter.FormAutoItem(item.id, item.no, item.name));
            }
            supplierName.setItems(data);
        });

    }

    private void setupCustomerName() {

        // Customer auto-complete input. Picking a customer stores both its id and the full record
        // in the view model.
        customerName = new FormAutoComponent(this)
                .setTitleText("客户编号/客户名称")
                .setInputHint("输入客户编号或客户名称")
                .setRightText("更换客户")
                .setOnSelectedListener((view, position) -> {
                    List<CustomerDto> data = getViewModel().customerList.getValue();
                    getViewModel().setCustomerId(data.get(position).id);
                    getViewModel().setCustomer(data.get(position));
                })
                .setOnClearListener(view -> {
                    // Clearing the customer also empties the supplier input and its suggestions,
                    // and resets the supplier id to 0 and the supplier to null.
                    supplierName.clear();
                    supplierName.setItems(new ArrayList<>());
                    getViewModel().setSupplierId(0);
                    getViewModel().setSupplier(null);
                })
                .setRightVisibility(View.GONE);

        // The first load runs before any keyword is typed.
        getViewModel().loadCustomerList();
        customerName.setEditTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change stores the new keyword and reloads the list, so the suggestions
                // follow every keystroke.
                getViewModel().setcKeyword(s.toString());
                getViewModel().loadCustomerList();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Suggestions keep the order of customerList, so the selection listener's position matches
        // the view model's list.
        getViewModel().customerList.observe(this, items -> {
            List<FormAutoAdapter.FormAutoItem> data = new ArrayList<>();
            for (CustomerDto item : items){
                data.add(new FormAutoAdapter.FormAutoItem(item.id, item.no, item.name));
            }
            customerName.setItems(data);
        });
    }

}
