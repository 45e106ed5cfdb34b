/*
 * Builds one form screen that creates a new customer when the routed id is 0 or less, and edits an
 * existing customer otherwise. onCreate builds each form component, places them in the container
 * and then binds them to CustomerCreateViewModel. User input is written straight into the view
 * model through setters and popup callbacks. LiveData observers fill the pickers from dictionary
 * lists and fill every field from customerData when an existing customer loads. The action button
 * calls the view model's create or modify, shows a toast and leaves the screen; modify also posts
 * a CustomerEditEvent.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.Component.FormCheckBoxComponent;
import com.mirelor.jhsalescloud.Component.FormContactComponent;
import com.mirelor.jhsalescloud.Component.FormFieldComponent;
import com.mirelor.jhsalescloud.Component.FormInputComponent;
import com.mirelor.jhsalescloud.Component.FormMultiComponent;
import com.mirelor.jhsalescloud.Component.FormSupplierComponent;
import com.mirelor.jhsalescloud.Dto.BrandDto;
import com.mirelor.jhsalescloud.Dto.ContactDto;
import com.mirelor.jhsalescloud.Dto.CustomerDto;
import com.mirelor.jhsalescloud.Dto.DictDto;
import com.mirelor.jhsalescloud.Dto.SupplierDto;
import com.mirelor.jhsalescloud.Dto.UserDto;
import com.mirelor.jhsalescloud.Event.CustomerEditEvent;
import com.mirelor.jhsalescloud.Popup.AddContactPopup;
import com.mirelor.jhsalescloud.Popup.CityPickerPopup;
import com.mirelor.jhsalescloud.Popup.SelectBrandPopup;
import com.mirelor.jhsalescloud.Popup.SelectSupplierPopup;
import com.mirelor.jhsalescloud.Popup.SinglePickerPopup;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.RxBusUtil;
import com.mirelor.jhsalescloud.ViewModel.CustomerCreateViewModel;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/customer/create")
public class CustomerCreateActivity extends BaseActivity<CustomerCreateViewModel> {
    private CommonTitleBar titleBar;
    //展示信息
    private FormInputComponent customerName;
    private FormInputComponent customerArea;
    private FormInputComponent customerChannel;
    private FormInputComponent customerType;
    private FormCheckBoxComponent customerStatus;
    private FormMultiComponent customerBrand;
    private FormContactComponent contactPerson;
    private FormSupplierComponent supplierPerson;
    private FormInputComponent salesManage;
    private FormInputComponent salesStaff;
    private FormInputComponent customerAddress;
    private ConstraintLayout action;

    private FormFieldComponent auditStatus;
    private FormFieldComponent auditPerson;
    private FormFieldComponent auditReason;

    /**
     * Customer being edited, filled by ARouter injection from the "id" extra. A value of 0 or less
     * selects create mode for the title, the button text, the audit rows and the cancel prompts.
     */
    @Autowired
    int id;

    /**
     * Becomes true only after a save or modify succeeds, so later taps on the submit button are
     * ignored while the screen closes.
     */
    boolean isSubmited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLocation();
        setContentView(R.layout.activity_customer_create);
        // Injection must run before the setup calls below, because setupTitleBar, setupAction and
        // setupLayout all read id.
        ARouter.getInstance().inject(this);
        setupTitleBar();
        setupCustomerName();
        setupCustomerArea();
        setupCustomerAddress();
        setupCustomerChannel();
        setupCustomerType();
        setupCustomerStatus();
        setupCustomerBrand();
        setupContactPerson();
        setupSupplierPerson();
        setupSalesStaff();
        setupAction();

        // The three audit rows are built here but only added to the screen in edit mode;
        // setupViewModel fills their text.
        auditStatus = new FormFieldComponent(this)
                .setTitleText("审核信息")
                .setLabelText("审核状态:")
                .setDetailText("")
                .setRightVisibility(View.GONE)
                .showBottomLine(true);
        auditPerson = new FormFieldComponent(this)
                .setTitleVisibility(View.GONE)
                .setLabelText("审核人:")
                .setDetailText("")
                .setRightVisibility(View.GONE)
                .showBottomLine(true);
        auditReason = new FormFieldComponent(this)
                .setTitleVisibility(View.GONE)
                .setLabelText("拒绝理由:")
                .setDetailText("")
                .setRightVisibility(View.GONE)
                .showBottomLine(true);

        // setupLayout must come after every setup call and the audit rows, because it adds each
        // component's view to the container.
        setupLayout();
        setupViewModel();
    }

    /**
     * Hands id to the view model first; everything the user later submits is read from the view
     * model, not from the widgets.
     */
    private void setupViewModel() {
        getViewModel().setId(id);
        //设置更新逻辑
        getViewModel().customerData.observe(this, dto -> {
            customerName.setEditTextText(dto.name);
            getViewModel().setProvinceId(dto.provinceId);
            getViewModel().setProvinceName(dto.provName);
            getViewModel().setCityId(dto.cityId);
            getViewModel().setCityName(dto.cityName);
            getViewModel().setDistrictId(dto.districtId);
            getViewModel().setDistrictName(dto.districtName);
            // Area text uses the same "province city district" format as the city picker,
            // separated by single spaces.
            customerArea.setEditTextText(dto.provName + " " + dto.cityName + " " + dto.districtName);
            getViewModel().setAddress(dto.address);
            customerAddress.setEditTextText(dto.address);
            getViewModel().setChannelId(dto.channelId);
            getViewModel().setChannelName(dto.channelName);
            customerChannel.setEditTextText(dto.channelName);
            getViewModel().setType(dto.type);
            getViewModel().setTypeName(dto.typeName);
            customerType.setEditTextText(dto.typeName);
            getViewModel().setStatus(dto.status);
            getViewModel().setStatusName(dto.statusName);
            // Status rows exist only if statusList has already arrived. If it has not, nothing is
            // selected here, and setupCustomerStatus selects the loaded status when the list
            // arrives. Codes are compared as strings, so status 2 matches the item with code "2".
            List<FormCheckBoxComponent.FormCheckBoxItem> statusItems = customerStatus.getItems();
            if (statusItems != null && statusItems.size() > 0) {
                for (FormCheckBoxComponent.FormCheckBoxItem item : statusItems) {
                    if (item.getCode().equals(String.valueOf(dto.status))) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                customerStatus.setItems(statusItems);
            }
            // The view model always takes the loaded list, even when it is null or empty, but the
            // widget is only refilled when there are entries.
            getViewModel().setBrandList(dto.brands);

            if (dto.brands != null && dto.brands.size() > 0) {
                List<FormMultiComponent.FormMultiItem> items = new ArrayList<>();
                for (BrandDto brand : dto.brands
                ) {
                    items.add(new FormMultiComponent.FormMultiItem(brand.name));
                }
                customerBrand.setItems(items);
            }
            getViewModel().setContactList(dto.contractPerson);
            if (dto.contractPerson != null && dto.contractPerson.size() > 0) {
                List<FormContactComponent.FormContactItem> items = new ArrayList<>();
                for (ContactDto contact : dto.contractPerson
                ) {
                    items.add(new FormContactComponent.FormContactItem(contact.name, contact.job, contact.tel));
                }
                contactPerson.setItems(items);
            }
            // These sales values can also be written by the userData observer in setupSalesStaff;
            // whichever observer runs later decides what is shown.
            getViewModel().setSalesStaffId(dto.salesStaffId);
            salesStaff.setEditTextText(dto.salesStaffName);
            getViewModel().setSalesManageId(dto.salesManageId);
            salesManage.setEditTextText(dto.salesManageName);

            getViewModel().setSupplierList(dto.supplier);
            if (dto.supplier != null && dto.supplier.size() > 0) {
                List<FormSupplierComponent.FormSupplierItem> items = new ArrayList<>();
                for (SupplierDto supplier : dto.supplier
                ) {
                    items.add(new FormSupplierComponent.FormSupplierItem(supplier.no, supplier.name));
                }
                supplierPerson.setItems(items);
            }

            String auditStatusString = "";
            int auditStatusColor = 0;
            //auditStatus 审核状态（1：未审核，2：审核成功，3：审核失败）
            if (dto.auditStatus == 1) {
                auditStatusColor = getResourceColor(R.color.colorStrawBerry);
                auditStatusString = "未审核";
            } else if (dto.auditStatus == 2) {
                auditStatusColor = getResourceColor(R.color.colorMediumGreen);
                auditStatusString = "审核成功";
            } else if (dto.auditStatus == 3) {
                auditStatusColor = getResourceColor(R.color.colorStrawBerry);
                auditStatusString = "审核失败";
            }

            auditStatus.setDetailText(auditStatusString).setDetailTextColor(auditStatusColor);
            auditPerson.setDetailText(dto.auditPresonName);
            auditReason.setDetailText(dto.auditReason);

            // The refusal reason is only shown for a failed audit (3). Otherwise its row is hidden
            // and the auditor row becomes the last one, so its bottom line is removed.
            if (dto.auditStatus == 3) {
                auditReason.showBottomLine(false);
            } else {
                auditReason.getView().setVisibility(View.GONE);
                auditPerson.showBottomLine(false);
            }
        });
    }

    /**
     * Sales manager and sales staff share one horizontal row, and the remaining components are
     * stacked in the container's order.
     */
    private void setupLayout() {
        LinearLayout container = findViewById(R.id.container);
        LinearLayout salesLayout = new LinearLayout(this);
        salesLayout.addView(salesManage.getView());
        salesLayout.addView(salesStaff.getView());

        //两等分
        LinearLayout.LayoutParams salesManageLayoutParam = (LinearLayout.LayoutParams) salesManage.getView().getLayoutParams();
        // Both halves get weight 1 with 8dp on their inner side, so the row splits evenly with a
        // 16dp gap in the middle. The casts work because addView has already given each view
        // LinearLayout parameters.
        salesManageLayoutParam.setMargins(0, 0, dp2px(8), 0);
        salesManageLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        salesManageLayoutParam.weight = 1;

        LinearLayout.LayoutParams salesStaffLayoutParam = (LinearLayout.LayoutParams) salesStaff.getView().getLayoutParams();
        salesStaffLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        salesStaffLayoutParam.setMargins(dp2px(8), 0, 0, 0);
        salesStaffLayoutParam.weight = 1;

        container.addView(customerName.getView());
        container.addView(customerArea.getView());
        container.addView(customerAddress.getView());
        container.addView(customerChannel.getView());
        container.addView(customerType.getView());
        container.addView(customerStatus.getView());
        container.addView(customerBrand.getView());
        container.addView(contactPerson.getView());
        container.addView(salesLayout);
        container.addView(supplierPerson.getView());

        // Audit rows only make sense for an existing customer, so create mode omits them.
        if (id > 0) {
            container.addView(auditStatus.getView());
            container.addView(auditPerson.getView());
            container.addView(auditReason.getView());
        }

        // The action bar is added last so it stays at the bottom of the form.
        container.addView(action);
    }

    private void setupAction() {
        // Inflated with no parent; setupLayout attaches it to the container later.
        action = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.com_form_action, null);
        final Button btn = action.findViewById(R.id.com_form_action_btn_submit);
        // In edit mode the button keeps the text from the layout.
        if (id <= 0) {
            btn.setText("保存");
        }
        btn.setOnClickListener(v -> {
            if (isSubmited) return;
            // The branch uses the view model's id, which setupViewModel set from the same id
            // field.
            if (getViewModel().getId() > 0) {
                // The request starts only in onShow, once the loading popup is on screen.
                // hideLoading is called only in the success callback.
                showLoading("正在提交", new XPopupCallback() {
                    @Override
                    public void onShow() {
                        getViewModel().modify(()->{
                            hideLoading();
                            isSubmited = true;
                            Toast.makeText(CustomerCreateActivity.this,"修改成功",Toast.LENGTH_LONG).show();
                            // Announces the edited customer's id on RxBusUtil so subscribers
                            // elsewhere can refresh that customer.
                            RxBusUtil.get().post(new CustomerEditEvent(getViewModel().getId()));
                            back();
                        });
                    }

                    @Override
                    public void onDismiss() {

                    }
                });

            } else {
                showLoading("正在提交", new XPopupCallback() {
                    @Override
                    public void onShow() {
                        // As for edits, loading stays up while the request runs and is hidden in
                        // the success callback, so a second tap cannot send the form again.
                        getViewModel().create(()->{
                            hideLoading();
                            isSubmited = true;
                            Toast.makeText(CustomerCreateActivity.this,"保存成功",Toast.LENGTH_LONG).show();
                            back();
                        });
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }
        });

        final Button btnCancel =action.findViewById(R.id.com_form_action_btn_cancel);
        btnCancel.setOnClickListener(v -> {
            // The primary colour is set globally before the confirm dialog is built, so the dialog
            // uses the seafoam colour.
            XPopup.setPrimaryColor(getResourceColor(R.color.colorSeafoamBlue));
            String title = "取消修改";
            String content = "确认要取消修改吗?";
            if (id <= 0) {
                title = "取消创建";
                content = "确认要取消创建吗?";
            }
            // The screen closes only when the dialog is confirmed.
            new XPopup.Builder(this).asConfirm(title, content, () -> back()).show();
        });
    }


    /**
     * The back key shows the same confirmation as the cancel button. Because super is not called
     * for back, the default finish does not happen, and the screen closes only through the
     * dialog's confirm callback.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            XPopup.setPrimaryColor(getResourceColor(R.color.colorSeafoamBlue));
            String title = "取消修改";
            String content = "确认要取消修改吗?";
            if (id <= 0) {
                title = "取消创建";
                content = "确认要取消创建吗?";
            }
            new XPopup.Builder(this).asConfirm(title, content, () -> back()).show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Which sales fields are editable depends on the signed-in user's role, read from userData.
     */
    private void setupSalesStaff() {
        salesManage = new FormInputComponent(this)
                .setTitleText("销售队员主管")
                .setEditTextHint("销售队员主管")
                .setEditTextFocusable(false)
                .setRightVisiablity(View.GONE);

        salesStaff = new FormInputComponent(this)
                .setTitleText("销售队员")
                .setEditTextHint("请选择")
                .setRightText("选择")
                .setEditTextFocusable(false);

        getViewModel().userData.observe(this, userDto -> {
            if (userDto == null) return;

            //销售人员只能是自己
            if (userDto.roleId != 3) {
                salesManage.setEditTextText(userDto.reportName);
                salesStaff.setEditTextText(userDto.name).setEditTextFocusable(false).setRightVisiablity(View.GONE).setOnSelectListener(v -> {
                });
                getViewModel().setSalesManageId(userDto.reportId);
                getViewModel().setSalesStaffId(userDto.id);
            } else {
                // A role 3 user is recorded as the manager and picks the staff member from a list
                // fetched per tap.
                salesManage.setEditTextText(userDto.name);
                getViewModel().setSalesManageId(userDto.id);
                //主管可选择销售队员
                salesStaff.setOnSelectListener(v -> getViewModel().loadOfficeManager(userDto.id, () -> {
                    List<SinglePickerPopup.SinglePickerItem> items = new ArrayList<>();
                    List<UserDto> officeStaffList = getViewModel().officeManagerList.getValue();
                    for (UserDto dto : officeStaffList
                    ) {
                        items.add(new SinglePickerPopup.SinglePickerItem(dto.name));
                    }
                    new XPopup.Builder(this).asCustom(new SinglePickerPopup(this)
                            .setItems(items)
                            .setTitleText("销售队员")
                            .setOnSelectedListener((view, index) -> {
                                getViewModel().setSalesStaffId(officeStaffList.get(index).id);
                                salesStaff.setEditTextText(officeStaffList.get(index).name);
                            })).show();
                }));
            }
        });
    }

    private void setupSupplierPerson() {
        supplierPerson = new FormSupplierComponent(this)
                .setTitleText("供应商编号/供应商名称");
        // Only the view model's supplier list is trimmed here, so position must match the
        // component's row order.
        supplierPerson.setOnDeleteSupplierListener((view, position) -> {
            List<SupplierDto> oldData = getViewModel().getSupplierList();
            oldData.remove(position);
            getViewModel().setSupplierList(oldData);
        });
        supplierPerson.setOnAddSupplierListener(v -> {
            // The supplier popup is filtered by customer type, so a type must be picked first.
            if (getViewModel().getType() <= 0) {
                showError("请选择客户类型");
            } else {
                List<SelectSupplierPopup.PopupSelectSupplierItem> selectSupplierItems = new ArrayList<>();

                //已选供应商标记为选中
                if (getViewModel().getSupplierList() != null && getViewModel().getSupplierList().size() > 0) {
                    for (SupplierDto item : getViewModel().getSupplierList()
                    ) {
                        selectSupplierItems.add(new SelectSupplierPopup.PopupSelectSupplierItem(item.id, item.no, item.name, true));
                    }
                }
                UserDto auth = getViewModel().userData.getValue();
                // Location saved in MMKV is preferred. A stored value of 0 or less falls back to
                // the signed-in user's own province or city.
                int cityId = MMKVUtil.getInt(MMKVUtil.KEYS.L_CITY_ID);
                int provinceId = MMKVUtil.getInt(MMKVUtil.KEYS.L_PROVINCE_ID);
                new XPopup.Builder(this).asCustom(new SelectSupplierPopup(this)
                        .setCityId(cityId <= 0 ? auth.cityId : cityId)
                        .setProvinceId(provinceId <= 0 ? auth.provinceId : provinceId)
                        .setSelectedItems(selectSupplierItems)
                        .setCustomerType(getViewModel().getType())
                        .setOnSelectedListener(data -> {
                            List<FormSupplierComponent.FormSupplierItem> items = new ArrayList<>();
                            List<SupplierDto> supplierList = new ArrayList<>();
                            for (SelectSupplierPopup.PopupSelectSupplierItem item : data
                            ) {
                                items.add(new FormSupplierComponent.FormSupplierItem(item.getNo(), item.getName()));
                                SupplierDto supplierDto = new SupplierDto();
                                supplierDto.id = item.getId();
                                supplierDto.name = item.getName();
                                supplierDto.no = item.getNo();
                                supplierList.add(supplierDto);
                            }
                            supplierPerson.setItems(items);
                            getViewModel().setSupplierList(supplierList);
                        })).show();
            }
        });
    }

    /**
     * The contact widget rows and the view model's contact list are kept as parallel lists. Every
     * add, delete and edit below applies the same index to both.
     */
    private void setupContactPerson() {
        contactPerson = new FormContactComponent(this).setTitleText("联系人姓名");
        contactPerson.setOnAddContactListener(v -> {
            new XPopup.Builder(this)
                    .dismissOnTouchOutside(true)
                    .asCustom(new AddContactPopup(this).setOnAddContactListener(data -> {
                        contactPerson.addItem(new FormContactComponent.FormContactItem(data.name, data.job, data.tel));
                        // Adds to the view model's existing list in place, so getContactList must
                        // already return a list here.
                        getViewModel().getContactList().add(data);
                    })).show();
        });
        contactPerson.setOnEditContactListener((v, position) -> {
            // The popup is prefilled from the view model's entry at the tapped row and is told its
            // position, which its delete and edit callbacks return.
            ContactDto data = getViewModel().getContactList().get(position);
            new XPopup.Builder(this)
                    .asCustom(new AddContactPopup(this).setOnDeleteContactListener(deletePosition -> {
                        getViewModel().getContactList().remove(deletePosition);
                        List<FormContactComponent.FormContactItem> oldFormData = contactPerson.getItems();
                        oldFormData.remove(deletePosition);
                        contactPerson.setItems(oldFormData);

                    }).setOnEditContactListener((newPosition, contactDto) -> {
                        getViewModel().getContactList().set(newPosition, contactDto);
                        List<FormContactComponent.FormContactItem> oldFormData = contactPerson.getItems();
                        oldFormData.set(newPosition, new FormContactComponent.FormContactItem(contactDto.name, contactDto.job, contactDto.tel));
                        contactPerson.setItems(oldFormData);
                    }).setPosition(position).setName(data.name).setJob(data.job).setTel(data.tel)).show();
        });
    }

    /**
     * The brand list passes the current selection into the popup and then replaces the selection
     * with whatever the popup returns.
     */
    private void setupCustomerBrand() {
        customerBrand = new FormMultiComponent(this)
                .setTitleText("竞争品牌")
                .setRightText("选择")
                .setItems(null);
        customerBrand.setOnSelectListener(v -> {
            List<SelectBrandPopup.SelectBrandItem> selectBrands = new ArrayList<>();
            if (getViewModel().getBrandList() != null && getViewModel().getBrandList().size() > 0) {
                for (BrandDto item : getViewModel().getBrandList()
                ) {
                    // Each current brand goes into the popup already marked selected.
                    selectBrands.add(new SelectBrandPopup.SelectBrandItem(item.id, item.name, true));
                }
            }

            new XPopup.Builder(this).asCustom(new SelectBrandPopup(this).setSelectedItems(selectBrands).setOnSelectedListener(data -> {
                List<FormMultiComponent.FormMultiItem> items = new ArrayList<>();
                List<BrandDto> innerBrandListData = new ArrayList<>();
                for (SelectBrandPopup.SelectBrandItem item : data
                ) {
                    items.add(new FormMultiComponent.FormMultiItem(item.getName()));
                    BrandDto brand = new BrandDto();
                    brand.id = item.getId();
                    brand.name = item.getName();
                    innerBrandListData.add(brand);
                }
                customerBrand.setItems(items);
                // Only id and name are copied into the new BrandDto objects.
                getViewModel().setBrandList(innerBrandListData);
            })).show();
        });
    }

    /**
     * Single-select, so choosing one status replaces the previous one.
     */
    private void setupCustomerStatus() {
        customerStatus = new FormCheckBoxComponent(this)
                .setTitleText("客户状态")
                .setSingleSelect(true);
        getViewModel().statusList.observe(this, (data) -> {
            List<FormCheckBoxComponent.FormCheckBoxItem> items = new ArrayList<>();
            CustomerDto loaded = getViewModel().customerData.getValue();
            for (DictDto type : data
            ) {
                // When a customer loaded before the dictionary, its status item is pre-checked
                // here by comparing codes as strings.
                items.add(new FormCheckBoxComponent.FormCheckBoxItem(type.value, type.name,
                        loaded != null && type.value.equals(String.valueOf(loaded.status))));
            }
            // The first dictionary entry becomes the default status, unless a customer loaded
            // before the dictionary keeps its own. An empty status list throws here.
            if (loaded == null) {
                items.get(0).setSelected(true);
                getViewModel().setStatus(Integer.parseInt(items.get(0).getCode()));
            }

            customerStatus.setItems(items);
            // Codes are dictionary strings and are parsed as integers for the view model, so a
            // non-numeric code would throw.
            customerStatus.setOnSelectedListener((code, name) -> {
                getViewModel().setStatus(Integer.parseInt(code));
                getViewModel().setStatusName(name);
            });
        });
    }

    private void setupCustomerType() {
        customerType = new FormInputComponent(this)
                .setTitleText("客户类型")
                .setEditTextHint("请选择客户类型")
                .setEditTextFocusable(false)
                .setRightText("选择");
        // Rebuilds the picker items and rebinds the select listener each time typeList changes.
        getViewModel().typeList.observe(this, (data) -> {
            List<SinglePickerPopup.SinglePickerItem> items = new ArrayList<>();
            // 与选项列表一一对应，已跳过 value 为 "100" 的类型
            List<DictDto> shownTypes = new ArrayList<>();
            for (DictDto type : data
            ) {
                // Example: values "10", "100", "20" give picker rows for "10" and "20", so index 1
                // maps to shownTypes entry "20".
                if (type.value.equals("100")) continue;
                items.add(new SinglePickerPopup.SinglePickerItem(type.name));
                shownTypes.add(type);
            }
            customerType.setOnSelectListener(v -> {
                new XPopup.Builder(this).asCustom(new SinglePickerPopup(this)
                        .setItems(items)
                        .setTitleText("客户类型")
                        .setOnSelectedListener((view, index) -> {
                            getViewModel().setType(Integer.parseInt(shownTypes.get(index).value));
                            getViewModel().setTypeName(shownTypes.get(index).name);
                            customerType.setEditTextText(shownTypes.get(index).name);
                        })).show();
            });
        });
    }

    private void setupCustomerChannel() {
        customerChannel = new FormInputComponent(this)
                .setTitleText("客户渠道")
                .setEditTextHint("请选择客户渠道")
                .setEditTextFocusable(false)
                .setRightText("选择");
        // Dictionary loading is started from here. LiveData gives later observers, such as those
        // for type and status, the latest value, so their observers registered after this call
        // still receive the lists.
        getViewModel().loadDict();
        getViewModel().channelList.observe(this, (data) -> {
            List<SinglePickerPopup.SinglePickerItem> items = new ArrayList<>();
            for (DictDto channel : data
            ) {
                items.add(new SinglePickerPopup.SinglePickerItem(channel.name));
            }
            customerChannel.setOnSelectListener(v -> {
                new XPopup.Builder(this).asCustom(new SinglePickerPopup(this)
                        .setItems(items)
                        .setTitleText("客户渠道")
                        .setOnSelectedListener((view, index) -> {
                            // The index maps straight into data because every channel is listed,
                            // with none skipped.
                            getViewModel().setChannelId(Integer.parseInt(data.get(index).value));
                            getViewModel().setChannelName(data.get(index).name);
                            customerChannel.setEditTextText(data.get(index).name);
                        })).show();
            });
        });
    }

    private void setupCustomerAddress() {
        customerAddress = new FormInputComponent(this)
                .setTitleVisiablity(View.GONE)
                .setEditTextHint("请输入客户详细地址")
                .setRightVisiablity(View.GONE)
                .setEditTextWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every keystroke stores the whole current text, so the view model always
                        // holds the latest address.
                        getViewModel().setAddress(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
    }

    private void setupCustomerArea() {
        customerArea = new FormInputComponent(this)
                .setTitleText("客户地址")
                .setEditTextHint("请选择城市")
                .setEditTextFocusable(false)
                .setRightText("选择");

        // Picking a city sets all six province, city and district fields together, so the view
        // model never mixes levels from different picks.
        customerArea.setOnSelectListener(v -> new XPopup.Builder(this)
                .dismissOnTouchOutside(true)
                .asCustom(new CityPickerPopup(this)
                        .setOnSelectedListener((provinceId, provinceName, cityId, cityName, districtId, districtName) -> {
                            getViewModel().setProvinceId(provinceId);
                            getViewModel().setProvinceName(provinceName);
                            getViewModel().setCityId(cityId);
                            getViewModel().setCityName(cityName);
                            getViewModel().setDistrictId(districtId);
                            getViewModel().setDistrictName(districtName);
                            customerArea.setEditTextText(provinceName + " " + cityName + " " + districtName);
                        })).show());
    }

    private void setupCustomerName() {
        customerName = new FormInputComponent(this)
                .setTitleText("客户名称")
                .setEditTextHint("请输入客户名称")
                .setRightVisiablity(View.GONE)
                .setEditTextWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The name is pushed on each change, in the same way as the address field.
                        getViewModel().setName(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
    }

    private void setupTitleBar() {
        titleBar = findViewById(R.id.titlebar);
        // In create mode the centre title keeps its layout text.
        if (id > 0) {
            titleBar.getCenterTextView().setText("客户修改");
        }
        titleBar.setListener((v, action, extra) -> {
            // Unlike the back key and the cancel button, the title bar's left button leaves
            // without a confirmation.
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                back();
            }
        });
    }
}
