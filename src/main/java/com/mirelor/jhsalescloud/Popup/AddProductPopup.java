/*
 * A bottom popup form that picks a product category, then a product name (SKU type) under it, then
 * one spec (SKU) of that name, plus a quantity, and shows the spec's price times the quantity.
 * Each picker fetches its list through ProductService when it is used. Choosing a name chains a
 * second request for its specs. All callbacks share the selection fields below. Values set through
 * the setters before the popup is first shown pre-fill the form, and setPosition decides whether
 * confirming adds a spec or edits the one at that position. Confirming stamps the quantity onto
 * the chosen SkuDto and hands it to the add or edit listener.
 */
package com.mirelor.jhsalescloud.Popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirelor.jhsalescloud.Component.FormCheckBoxComponent;
import com.mirelor.jhsalescloud.Component.FormFieldComponent;
import com.mirelor.jhsalescloud.Component.FormInputComponent;
import com.mirelor.jhsalescloud.Component.FormStepperComponent;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.ProductTypeDto;
import com.mirelor.jhsalescloud.Dto.SkuDto;
import com.mirelor.jhsalescloud.Dto.SkuTypeDto;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Service.ProductService;
import com.mirelor.jhsalescloud.Util.DensityUtil;
import com.mirelor.jhsalescloud.Util.FormatUtil;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddProductPopup extends BottomPopupView {

    // 表单组件
    FormInputComponent productType;
    FormInputComponent productName;
    FormCheckBoxComponent productSku;
    FormFieldComponent productPrice;
    private FormStepperComponent productQuantity;
    /**
     * Chosen category id; 0 or less counts as nothing chosen and blocks confirm.
     */
    int productTypeId;
    /**
     * Only read when onCreate builds the category input, so setProductTypeName must come before
     * the popup is first shown.
     */
    String productTypeName = "";
    /**
     * Chosen name id; 0 or less blocks confirm and is reset when the category changes.
     */
    int skuTypeId;

    // 规格选项列表
    List<FormCheckBoxComponent.FormCheckBoxItem> skuItems = new ArrayList<>();

    public AddProductPopup(@NonNull Context context) {
        super(context);
    }

    /**
     * Initial text of the name input, read once in onCreate.
     */
    String skuTypeName = "";
    /**
     * Chosen spec id; setSkuTypeId matches option codes against it, and 0 or less blocks confirm.
     */
    int skuId;
    String skuName;
    /**
     * Same order as skuItems, so an index into one names the same spec in the other.
     */
    List<SkuDto> skuList;
    /**
     * The selected spec object from skuList or setSku; confirm writes quantity into its num field
     * and passes this same object to the listener.
     */
    SkuDto sku;
    /**
     * Starts at 1.0, the stepper minimum, so the first price shown is the unit price.
     */
    double quantity = 1.0;

    // 删除按钮
    private TextView btnDelete;

    @Override
    protected void onCreate() {
        super.onCreate();
        // 初始化关闭按钮
        findViewById(R.id.popup_add_product_btn_close).setOnClickListener(v -> {
            dismiss();
        });
        // 初始化遮罩
        findViewById(R.id.popup_add_product_v_mask).setOnClickListener(v -> {
            dismiss();
        });
        // 初始化删除按钮
        btnDelete = findViewById(R.id.popup_add_product_btn_delete);
        // Checked once when the view is built, so setPosition has to run before the first show for
        // the delete button to appear.
        if (this.getPosition() > -1) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }
        // The popup stays open; the listener gets the popup and the position, and it must dismiss
        // the popup itself.
        btnDelete.setOnClickListener(v -> {
            if (onDeleteListener != null) {
                onDeleteListener.onDelete(this, this.getPosition());
            }
        });
        // 初始化确定按钮
        findViewById(R.id.popup_add_product_btn_confirm).setOnClickListener(v -> {
            // 验证数据
            if (productTypeId <= 0) {
                // Checked in order category, name, spec; the first failing check shows a toast and
                // keeps the popup open without calling any listener.
                Toast.makeText(getContext(), "请选择产品品类", Toast.LENGTH_LONG).show();
                return;
            }
            if (skuTypeId <= 0) {
                Toast.makeText(getContext(), "请选择产品名称", Toast.LENGTH_LONG).show();
                return;
            }
            if (skuId <= 0) {
                Toast.makeText(getContext(), "请选择产品规格", Toast.LENGTH_LONG).show();
                return;
            }

            // 编辑
            if (this.getPosition() > -1) {
                // A position of 0 or more means edit, and -1 means add. num is set only when the
                // matching listener exists, and the popup is not dismissed here.
                if (onEditListener != null) {
                    sku.num = quantity;
                    onEditListener.onEdit(this, this.getPosition(), sku);
                }
            } else {
                if (onAddListener != null) {
                    sku.num = quantity;
                    onAddListener.onAdd(this, sku);
                }
            }
        });
        // 初始化表单
        LinearLayout llForm = findViewById(R.id.popup_add_product_ll_form);
        // 选择产品品类
        productType = new FormInputComponent(getContext())
                .setTitleText("产品品类")
                .setEditTextFocusable(false)
                .setEditTextText(productTypeName)
                .setRightText("选择");
        // The type list is fetched every time the picker is opened. An HTTP error status, a
        // non-zero errorCode or a failed call shows nothing.
        productType.setOnSelectListener(v -> {
            // 加载品类数据
            RetrofitUtil.get().create(ProductService.class).loadProductTypelist(1, 100).enqueue(new Callback<CommonResponse<List<ProductTypeDto>>>() {
                @Override
                public void onResponse(Call<CommonResponse<List<ProductTypeDto>>> call, Response<CommonResponse<List<ProductTypeDto>>> response) {
                    if (response.isSuccessful() && response.body().errorCode == 0) {
                        // 显示品类选择器
                        List<SinglePickerPopup.SinglePickerItem> items = new ArrayList<>();
                        for (ProductTypeDto dto : response.body().data) {
                            items.add(new SinglePickerPopup.SinglePickerItem(dto.name));
                        }
                        new XPopup.Builder(getContext())
                                .asCustom(new SinglePickerPopup(getContext())
                                        .setTitleText("产品类型")
                                        .setItems(items)
                                        .setOnSelectedListener((picker, selected) -> {
                                            // Picker items were built from this same data list in
                                            // order, so the selected index maps straight back to
                                            // its ProductTypeDto.
                                            ProductTypeDto dto = response.body().data.get(selected);
                                            // Another type drops the name and spec chosen under
                                            // the old one.
                                            if (dto.id != productTypeId) {
                                                skuTypeId = 0;
                                                skuId = 0;
                                                sku = null;
                                                productName.setEditTextText("");
                                                skuItems.clear();
                                                productSku.setItems(skuItems);
                                                // With no spec chosen, the price row falls back to
                                                // 0.
                                                productPrice.setDetailText(FormatUtil.formatPrice(0, "###,###,###.####(元)"));
                                            }
                                            // Picking the same category again keeps the name and
                                            // spec and only rewrites the text.
                                            productTypeId = dto.id;
                                            productTypeName = dto.name;
                                            productType.setEditTextText(dto.name);
                                        })
                                )
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse<List<ProductTypeDto>>> call, Throwable t) {

                }
            });
        });
        // 选择产品名称（SKU类型）
        productName = new FormInputComponent(getContext())
                .setTitleText("产品名称")
                .setEditTextText(skuTypeName)
                .setEditTextFocusable(false)
                .setRightText("选择");
        productSku = new FormCheckBoxComponent(getContext())
                .setTitleText("产品规格")
                .setItems(skuItems)
                .setSingleSelect(true);
        // 产品价格信息
        productPrice = new FormFieldComponent(getContext())
                .setTitleText("产品价格")
                .setLabelText("")
                .setDetailText("99.99(元)")
                .setRightVisibility(View.GONE);

        // 产品名称选择器点击事件
        productName.setOnSelectListener(new FormInputComponent.OnSelectListener() {
            @Override
            public void onSelect(View view) {
                // The filter is a JSON string with the current category id substituted, e.g. id 7
                // gives {"productTypeId":"7"}; with no category chosen it sends "0".
                RetrofitUtil.get().create(ProductService.class).loadSkuTypelist(
                        "{\"productTypeId\":\"{{productTypeId}}\"}".replace("{{productTypeId}}", String.valueOf(productTypeId)),
                        1,
                        100).enqueue(new Callback<CommonResponse<List<SkuTypeDto>>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<List<SkuTypeDto>>> call, Response<CommonResponse<List<SkuTypeDto>>> response) {
                        if (response.isSuccessful() && response.body().errorCode == 0) {
                            List<SinglePickerPopup.SinglePickerItem> items = new ArrayList<>();
                            for (SkuTypeDto dto : response.body().data) {
                                items.add(new SinglePickerPopup.SinglePickerItem(dto.name));
                            }
                            new XPopup.Builder(getContext())
                                    .asCustom(new SinglePickerPopup(getContext())
                                            .setTitleText("产品名称")
                                            .setItems(items)
                                            .setOnSelectedListener((picker, selected) -> {
                                                SkuTypeDto dto = response.body().data.get(selected);
                                                // The old spec stays in skuId and sku until the spec
                                                // request below succeeds; if that request fails, the
                                                // new name shows with the old spec.
                                                skuTypeId = dto.id;
                                                skuTypeName = dto.name;
                                                productName.setEditTextText(dto.name);
                                                // 加载并赋值SKU选项
                                                RetrofitUtil.get().create(ProductService.class).loadSkuList(
                                                        "{\"skuTypeId\":\"{{skuTypeId}}\"}".replace("{{skuTypeId}}", String.valueOf(skuTypeId)),
                                                        1,
                                                        100).enqueue(new Callback<CommonResponse<List<SkuDto>>>() {
                                                    @Override
                                                    public void onResponse(Call<CommonResponse<List<SkuDto>>> call, Response<CommonResponse<List<SkuDto>>> response) {
                                                        if (response.isSuccessful() && response.body().errorCode == 0) {
                                                            // skuList and skuItems are rebuilt from the same
                                                            // response in the same order; each item code is the
                                                            // spec id as a string.
                                                            skuList = response.body().data;

                                                            skuItems.clear();
                                                            for (SkuDto dto : response.body().data) {
                                                                skuItems.add(new FormCheckBoxComponent.FormCheckBoxItem(String.valueOf(dto.id), dto.name, false));
                                                            }
                                                            if (skuItems.size() > 0) {
                                                                // 选中第一项
                                                                skuItems.get(0).setSelected(true);
                                                                // The first spec is selected automatically, so
                                                                // confirm works right after picking a name; e.g. a
                                                                // price of 12.5 with quantity 2 shows 25.
                                                                skuId = skuList.get(0).id;
                                                                skuName = skuList.get(0).name;
                                                                sku = skuList.get(0);
                                                                productSku.setItems(skuItems);
                                                                // 计算产品价格
                                                                productPrice.setDetailText(FormatUtil.formatPrice(sku.price * quantity, "###,###,###.####(元)"));
                                                            } else {
                                                                // A name without specs leaves none chosen.
                                                                skuId = 0;
                                                                sku = null;
                                                                productSku.setItems(skuItems);
                                                                productPrice.setDetailText(FormatUtil.formatPrice(0, "###,###,###.####(元)"));
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<CommonResponse<List<SkuDto>>> call, Throwable t) {

                                                    }
                                                });
                                            })
                                    )
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<List<SkuTypeDto>>> call, Throwable t) {

                    }
                });
            }
        });

        // 选择SKU
        productSku.setOnSelectedListener((code, name) -> {
            // The code is the id string stored when the items were built, parsed back; if no entry
            // of skuList has that id, sku keeps its previous object.
            skuId = Integer.parseInt(code);
            skuName = name;
            for (SkuDto skuDto : skuList) {
                if (skuDto.id == skuId) {
                    sku = skuDto;
                }
            }
            // 更新价格
            productPrice.setDetailText(FormatUtil.formatPrice(sku.price * quantity, "###,###,###.####(元)"));
        });
        // 初始价格
        productPrice.setDetailText(FormatUtil.formatPrice(sku == null ? 0 : sku.price * quantity, "###,###,###.####(元)"));

        // 产品数量
        productQuantity = new FormStepperComponent(getContext())
                .setCurrent(String.valueOf(quantity))
                .setMin(1.0)
                .setTitleText("采购数量")
                .setOnChangedListener((q) -> {
                    // The stepper value is always stored in quantity; while no SKU is set, the
                    // price shows 0.
                    quantity = q;
                    if (sku == null) {
                        productPrice.setDetailText(FormatUtil.formatPrice(0, "###,###,###.####(元)"));
                        return;
                    }
                    productPrice.setDetailText(FormatUtil.formatPrice(sku.price * quantity, "###,###,###.####(元)"));
                });

        // 初始化表单
        llForm.addView(productType.getView());
        // The order of addView calls is the on-screen order: category, name, spec, quantity,
        // price.
        llForm.addView(productName.getView());
        llForm.addView(productSku.getView());
        llForm.addView(productQuantity.getView());
        llForm.addView(productPrice.getView());

        // The views already carry LinearLayout params because addView ran first. Each row gets
        // 12dp side margins, and the price row also gets a 12dp top gap.
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) productType.getView().getLayoutParams();
        layoutParams.setMargins(DensityUtil.dp2px(getContext(), 12), 0, DensityUtil.dp2px(getContext(), 12), 0);
        layoutParams = (LinearLayout.LayoutParams) productName.getView().getLayoutParams();
        layoutParams.setMargins(DensityUtil.dp2px(getContext(), 12), 0, DensityUtil.dp2px(getContext(), 12), 0);
        layoutParams = (LinearLayout.LayoutParams) productSku.getView().getLayoutParams();
        layoutParams.setMargins(DensityUtil.dp2px(getContext(), 12), 0, DensityUtil.dp2px(getContext(), 12), 0);
        layoutParams = (LinearLayout.LayoutParams) productQuantity.getView().getLayoutParams();
        layoutParams.setMargins(DensityUtil.dp2px(getContext(), 12), 0, DensityUtil.dp2px(getContext(), 12), 0);
        layoutParams = (LinearLayout.LayoutParams) productPrice.getView().getLayoutParams();
        layoutParams.setMargins(DensityUtil.dp2px(getContext(), 12), DensityUtil.dp2px(getContext(), 12), DensityUtil.dp2px(getContext(), 12), 0);
    }

    /**
     * Setting the id alone loads nothing; pair it with setProductTypeName so the input is not left
     * empty.
     */
    public AddProductPopup setProductTypeId(int productTypeId) {
        this.productTypeId = productTypeId;
        return this;
    }

    public AddProductPopup setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
        return this;
    }

    /**
     * Starts the spec request at once, so the response may land before or after onCreate; the null
     * checks below cover the case where the form views are not built yet. Retrofit delivers
     * callbacks on the main thread, so a setSkuId chained right after this call is already stored
     * when the response is handled.
     */
    public AddProductPopup setSkuTypeId(int skuTypeId) {
        this.skuTypeId = skuTypeId;
        // 加载并赋值SKU选项
        RetrofitUtil.get().create(ProductService.class).loadSkuList(
                "{\"skuTypeId\":\"{{skuTypeId}}\"}".replace("{{skuTypeId}}", String.valueOf(skuTypeId)),
                1,
                100).enqueue(new Callback<CommonResponse<List<SkuDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<SkuDto>>> call, Response<CommonResponse<List<SkuDto>>> response) {
                if (response.isSuccessful() && response.body().errorCode == 0) {
                    skuList = response.body().data;

                    skuItems.clear();
                    for (SkuDto dto : response.body().data) {
                        skuItems.add(new FormCheckBoxComponent.FormCheckBoxItem(String.valueOf(dto.id), dto.name, false));
                    }
                    // 选中第一项
                    // sku starts as the first option; the option of skuId replaces it below. With
                    // no options, the sku set before stays.
                    if (skuItems.size() > 0) {
                        skuItems.get(0).setSelected(true);
                        sku = skuList.get(0);
                    }
                    // 重新遍历一次，选择当前sku
                    for (FormCheckBoxComponent.FormCheckBoxItem item : skuItems) {
                        // E.g. skuId 15 matches the item with code "15" at index 2, so sku becomes
                        // skuList.get(2) and every other item is deselected, the first one
                        // included.
                        if (item.getCode().equals(String.valueOf(skuId))) {
                            item.setSelected(true);
                            sku = skuList.get(skuItems.indexOf(item));
                        } else {
                            item.setSelected(false);
                        }
                    }

                    if (productSku != null) {
                        // If the form is not built yet, onCreate later hands productSku the same
                        // skuItems list, which already holds these selections.
                        productSku.setItems(skuItems);
                    }

                    // 计算产品价格
                    if (productPrice != null) {
                        productPrice.setDetailText(FormatUtil.formatPrice(sku.price * quantity, "###,###,###.####(元)"));
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<SkuDto>>> call, Throwable t) {

            }
        });
        return this;
    }

    public AddProductPopup setSkuTypeName(String skuTypeName) {
        this.skuTypeName = skuTypeName;
        return this;
    }

    public AddProductPopup setSkuId(int skuId) {
        this.skuId = skuId;
        return this;
    }

    public AddProductPopup setSkuName(String skuName) {
        this.skuName = skuName;
        return this;
    }

    /**
     * Before onCreate only the field is stored, and onCreate shows its price; afterwards the price
     * row is refreshed right away.
     */
    public AddProductPopup setSku(SkuDto sku) {
        this.sku = sku;
        if (productPrice != null) {
            productPrice.setDetailText(FormatUtil.formatPrice(sku.price * quantity, "###,###,###.####(元)"));
        }
        return this;
    }

    /**
     * Receives the popup so the caller can dismiss it; the sku already has num set to the chosen
     * quantity.
     */
    public interface OnAddListener {
        void onAdd(BasePopupView popup, SkuDto sku);
    }

    private OnAddListener onAddListener;

    public OnAddListener getOnAddListener() {
        return onAddListener;
    }

    public AddProductPopup setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
        return this;
    }

    /**
     * Before onCreate the stored value seeds the stepper; afterwards both the stepper and the
     * price are refreshed.
     */
    public AddProductPopup setQuantity(double quantity) {
        this.quantity = quantity;
        if (productQuantity != null) {
            productQuantity.setCurrent(String.valueOf(quantity));
        }
        if (productPrice != null) {
            productPrice.setDetailText(FormatUtil.formatPrice(sku.price * quantity, "###,###,###.####(元)"));
        }
        return this;
    }

    /**
     * -1 means add mode; any other value is handed back unchanged to the edit and delete
     * listeners.
     */
    private int position = -1;

    public int getPosition() {
        return position;
    }

    public AddProductPopup setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * Called only when position is above -1; the caller uses position to tell which entry the sku
     * replaces.
     */
    public interface OnEditListener {
        void onEdit(BasePopupView popup, int position, SkuDto sku);
    }

    private OnEditListener onEditListener;

    public OnEditListener getOnEditListener() {
        return onEditListener;
    }

    public AddProductPopup setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
        return this;
    }

    /**
     * Only reachable while position is above -1, since the delete button is hidden otherwise.
     */
    public interface OnDeleteListener {
        void onDelete(BasePopupView popup, int position);
    }

    private OnDeleteListener onDeleteListener;

    public OnDeleteListener getOnDeleteListener() {
        return onDeleteListener;
    }

    public AddProductPopup setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_add_product;
    }
}
