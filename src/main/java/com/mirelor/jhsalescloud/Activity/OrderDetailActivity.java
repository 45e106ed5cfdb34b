/*
 * Shows one order's details at route "/order/detail" and, when four conditions hold, lets the
 * current user approve or reject the order. onCreate injects the id and fromPage extras, hands the
 * id to OrderDetailViewModel and calls load(). Each value that orderData emits then builds the
 * page in setupLayout by appending views to one LinearLayout. The page shows customer and
 * supplier, a product RecyclerView and the basic order fields. It ends with either a read-only
 * audit result or an opinion input with reject and confirm buttons, and these buttons read back
 * the reason the input stored in the view model.
 */
package com.mirelor.jhsalescloud.Activity;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.Component.FormFieldComponent;
import com.mirelor.jhsalescloud.Component.FormInputComponent;
import com.mirelor.jhsalescloud.Dto.OrderDto;
import com.mirelor.jhsalescloud.Dto.ProductDto;
import com.mirelor.jhsalescloud.Event.OrderAuditEvent;
import com.mirelor.jhsalescloud.Popup.AuditSuccessPopup;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.FormatUtil;
import com.mirelor.jhsalescloud.Util.RxBusUtil;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.mirelor.jhsalescloud.ViewModel.OrderDetailViewModel;
import com.lxj.xpopup.XPopup;
import com.squareup.picasso.Picasso;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/order/detail")
public class OrderDetailActivity extends BaseActivity<OrderDetailViewModel> {
    /**
     * Row model for the product list; quantity and price arrive already formatted as display
     * strings, so the adapter only sets text and never formats.
     */
    private static class ProductItem {
        private int idx;
        private String img;
        private String name;
        private String sku;
        private String quantity;
        private String price;

        public ProductItem(int idx, String img, String name, String sku, String quantity, String price) {
            this.idx = idx;
            this.img = img;
            this.name = name;
            this.sku = sku;
            this.quantity = quantity;
            this.price = price;
        }

        public int getIdx() {
            return idx;
        }

        public void setIdx(int idx) {
            this.idx = idx;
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

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }

    /**
     * Set from the Intent extra "id" by the generated injector; keeps its previous value (0
     * initially) when the extra is absent.
     */
    @Autowired
    public int id;
    /**
     * Path of the launching screen; only the exact value "/audit/list" can unlock the audit
     * controls, and null or empty is checked before equals is called.
     */
    @Autowired
    public String fromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens for the
        // opinion input further down the page.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_order_detail);
        // Injection must come before setId below, otherwise the view model would receive the
        // field's default id instead of the routed one.
        ARouter.getInstance().inject(this);

        CommonTitleBar mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setListener((view, action, extra) -> {
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                back();
            }
        });

        getViewModel().setId(this.id);
        getViewModel().load();

        // The layout is built only when orderData emits, not in onCreate; the observer is bound to
        // this activity's lifecycle.
        getViewModel().orderData.observe(this, (data) -> {
            setupLayout(data);
        });
    }

    private void setupLayout(OrderDto data) {
        // Every section below is appended to this wrapper in display order; the margin cast
        // assumes the wrapper's parent is a FrameLayout and would throw ClassCastException
        // otherwise.
        LinearLayout wrapper = findViewById(R.id.activity_order_detail_ll);
        ((FrameLayout.LayoutParams) wrapper.getLayoutParams()).setMargins(
                dp2px(12.f),
                0,
                dp2px(12.f),
                dp2px(24.f));

        // Number and name are joined as "no(name)", e.g. "C001" and "Shop" give "C001(Shop)"; a
        // null part prints as "null" through string concatenation.
        wrapper.addView(
                new FormFieldComponent(this)
                        .setTitleText("客户编号/客户名称")
                        .setLabelText("")
                        .setDetailText(data.customerNo + "(" + data.customerName + ")")
                        .setRightVisibility(View.GONE)
                        .showBottomLine(false)
                        .getView()
        );

        wrapper.addView(
                new FormFieldComponent(this)
                        .setTitleText("供应商编号/供应商名称")
                        .setLabelText("")
                        .setDetailText(data.supplierNo + "(" + data.supplierName + ")")
                        .setRightVisibility(View.GONE)
                        .showBottomLine(false)
                        .getView()
        );

        // Rows are numbered from 1: idx is incremented before each add, so the first product gets
        // 1. Iterating a null product list throws NullPointerException.
        RecyclerView productList = new RecyclerView(this);
        List<ProductItem> productData = new ArrayList<>();
        int idx = 0;
        for (ProductDto productInfo : data.product) {
            idx++;
            productData.add(new ProductItem(
                    idx,
                    productInfo.img,
                    productInfo.skuTypeName,
                    productInfo.name,
                    FormatUtil.formatQuantity(productInfo.num) + " 箱",
                    FormatUtil.formatPrice(
                            productInfo.price * productInfo.num,
                            "###,###,###.##(元)")
            ));
        }

        // convert runs each time a row is bound and fills the item_order_detail views from that
        // row's ProductItem.
        BaseQuickAdapter productListAdapter = new BaseQuickAdapter<ProductItem, BaseViewHolder>(
                R.layout.item_order_detail, productData) {
            @Override
            protected void convert(BaseViewHolder helper, ProductItem item) {
                helper
                        .setText(R.id.item_order_detail_tv_no, String.valueOf(item.getIdx()))
                        .setText(R.id.item_order_detail_tv_name, item.getName())
                        .setText(R.id.item_order_detail_tv_sku, item.getSku())
                        .setText(R.id.item_order_detail_tv_quantity, item.getQuantity())
                        .setText(R.id.item_order_detail_tv_price, item.getPrice());

                ImageView photoView = helper.itemView.findViewById(R.id.item_order_detail_iv_photo);
                // The product's image path is appended to a fixed host URL, and Picasso loads it
                // asynchronously into the row's ImageView.
                Picasso.get().load("http://img.shop.example/" + item.getImg()).into(photoView);
            }
        };

        // Without a layout manager a RecyclerView lays out nothing; LinearLayoutManager makes the
        // list vertical.
        productList.setLayoutManager(new LinearLayoutManager(this));
        productList.setBackgroundColor(getResourceColor(R.color.colorWhite));
        // Every position gets the same divider: a 1-wide gray line on the row's top side with 30
        // start padding and 0 end padding.
        productList.addItemDecoration(new Y_DividerItemDecoration(this) {
            @Override
            public Y_Divider getDivider(int itemPosition) {
                Y_Divider divider = new Y_DividerBuilder()
                        .setTopSideLine(true, getResourceColor(R.color.textColorGray1), 1, 30.f, 0.f)
                        .create();
                return divider;
            }
        });
        productList.setAdapter(productListAdapter);
        wrapper.addView(productList);

        // Basic-info block: only this first field shows the section title, and the fields after it
        // hide theirs so they read as one group.
        wrapper.addView(
                new FormFieldComponent(this)
                        .setTitleText("基本信息")
                        .setLabelText("订单编号:")
                        .setDetailText(data.no)
                        .setRightVisibility(View.GONE)
                        .showBottomLine(true)
                        .getView()
        );

        wrapper.addView(
                new FormFieldComponent(this)
                        .setTitleText("")
                        .setTitleVisibility(View.GONE)
                        .setLabelText("销售人员:")
                        .setDetailText(data.salesStaffName)
                        .setRightVisibility(View.GONE)
                        .showBottomLine(true)
                        .getView()
        );

        wrapper.addView(
                new FormFieldComponent(this)
                        .setTitleText("")
                        .setTitleVisibility(View.GONE)
                        .setLabelText("销售主管:")
                        .setDetailText(data.salesManageName)
                        .setRightVisibility(View.GONE)
                        .showBottomLine(true)
                        .getView()
        );

        wrapper.addView(
                new FormFieldComponent(this)
                        .setTitleText("")
                        .setTitleVisibility(View.GONE)
                        .setLabelText("订单录入时间:")
                        .setDetailText(FormatUtil.formatDate(data.orderCreateTime, "yyyy-MM-dd HH:mm"))
                        .setRightVisibility(View.GONE)
                        .showBottomLine(true)
                        .getView()
        );

        wrapper.addView(
                new FormFieldComponent(this)
                        .setTitleText("")
                        .setTitleVisibility(View.GONE)
                        .setLabelText("订单总金额:")
                        .setDetailText(FormatUtil.formatPrice(data.totalPrice, "###,###,###.##(元)"))
                        .setRightVisibility(View.GONE)
                        .showBottomLine(true)
                        .getView()
        );

        // Last field of the block, so it draws no bottom line before the audit section starts.
        wrapper.addView(
                new FormFieldComponent(this)
                        .setTitleText("")
                        .setTitleVisibility(View.GONE)
                        .setLabelText("订单确认金额:")
                        .setDetailText(FormatUtil.formatPrice(data.confirmPrice, "###,###,###.##(元)"))
                        .setRightVisibility(View.GONE)
                        .showBottomLine(false)
                        .getView()
        );

        // Audit actions only for an unaudited order opened from the audit list by its assigned auditor
        if (StringUtil.isNullOrEmpty(fromPage)
                || !fromPage.equals("/audit/list")
                || data.auditStatus != 1
                || data.auditPersonId != getViewModel().getUserId()
        ) {
            // Read-only branch, taken when any of the four checks fails. Status 1, 2 and 3 map to
            // a text and a color, and any other status leaves empty text and color 0, which is
            // transparent.
            String auditStatusText = "";
            int auditStatusColor = 0;
            if (data.auditStatus == 1) {
                auditStatusText = "未审核";
                auditStatusColor = getResourceColor(R.color.colorStrawBerry);
            } else if (data.auditStatus == 2) {
                auditStatusText = "审核成功";
                auditStatusColor = getResourceColor(R.color.colorMediumGreen);
            } else if (data.auditStatus == 3) {
                auditStatusText = "审核失败";
                auditStatusColor = getResourceColor(R.color.colorStrawBerry);
            }

            wrapper.addView(
                    new FormFieldComponent(this)
                            .setTitleText("审核结果")
                            .setLabelText("审核状态:")
                            .setDetailText(auditStatusText)
                            .setDetailTextColor(auditStatusColor)
                            .setRightVisibility(View.GONE)
                            .getView()
            );

            // The auditor row draws a bottom line only when a rejection-reason row follows it,
            // which happens only for status 3.
            wrapper.addView(
                    new FormFieldComponent(this)
                            .setTitleText("")
                            .setTitleVisibility(View.GONE)
                            .setLabelText("审核人:")
                            .setDetailText(data.auditPresonName)
                            .setRightVisibility(View.GONE)
                            .showBottomLine(data.auditStatus == 3)
                            .getView()
            );

            if (data.auditStatus == 3) {
                wrapper.addView(
                        new FormFieldComponent(this)
                                .setTitleText("")
                                .setTitleVisibility(View.GONE)
                                .setLabelText("拒绝理由:")
                                .setDetailText(data.auditReason)
                                .setRightVisibility(View.GONE)
                                .showBottomLine(false)
                                .getView()
                );
            }
        } else {
            // Audit branch: each keystroke stores the whole current text as the reason in the view
            // model, and the buttons below read it back from there.
            wrapper.addView(
                    new FormInputComponent(this)
                            .setTitleText("审核结果")
                            .setEditTextHint("请输入审核意见")
                            .setEditTextWatcher(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    getViewModel().setReason(s.toString());
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            })
                            .getView()
            );

            TextView tip = new TextView(this);
            tip.setText("注: 如审核不通过, 审核意见必填");
            tip.setTextColor(getResourceColor(R.color.colorStrawBerry));
            tip.setTextSize(sp2px(5));
            // Margins are set only after addView, because a programmatically created view has no
            // LayoutParams until the LinearLayout assigns them.
            wrapper.addView(tip);
            ((LinearLayout.LayoutParams) tip.getLayoutParams()).setMargins(dp2px(9.f), dp2px(7.f), 0, 0);

            // Inflated with a null parent, so the layout root's own layout attributes are dropped
            // and its LayoutParams come from addView below.
            ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.com_audit_action, null);

            Button rejectBtn = view.findViewById(R.id.com_audit_action_btn_reject);
            Button confirmBtn = view.findViewById(R.id.com_audit_action_btn_confirm);
            wrapper.addView(view);
            ((LinearLayout.LayoutParams) view.getLayoutParams()).setMargins(0, dp2px(20.f), 0, 0);

            // Rejecting requires a non-empty reason. Status 3 is sent with it, and the callback
            // shows a popup with the order number whose confirm button leaves the page.
            rejectBtn.setOnClickListener(btnView -> {
                if (StringUtil.isNullOrEmpty(getViewModel().getReason())) {
                    showError("请输入审核意见");
                    return;
                }

                getViewModel().audit(data.id, 3, getViewModel().getReason(), () -> {
                    new XPopup.Builder(this)
                            .asCustom(new AuditSuccessPopup(this)
                                    .setInfo1("订单编号: " + data.no)
                                    .setInfo2("审核已拒绝")
                                    .setOnConfirmListener(confirmView -> back())
                            )
                            .show();
                    // The order id and new status are posted on the RxBus so any subscriber can
                    // react to the audit.
                    RxBusUtil.get().post(new OrderAuditEvent(data.id, 3));
                });
            });

            // Approving sends status 2 with whatever reason was typed, possibly empty; its
            // callback mirrors the rejection flow with a different message and status.
            confirmBtn.setOnClickListener(confirmClickView -> {
                getViewModel().audit(data.id, 2, getViewModel().getReason(), () -> {
                    new XPopup.Builder(this)
                            .asCustom(new AuditSuccessPopup(this)
                                    .setInfo1("订单编号: " + data.no)
                                    .setInfo2("已通过审核")
                                    .setOnConfirmListener(confirmView -> back())
                            )
                            .show();
                    RxBusUtil.get().post(new OrderAuditEvent(data.id, 2));
                });
            });
        }
    }
}
