/*
 * Shows a paged, pull-to-refresh list of orders, each with view, edit and audit actions and a
 * collapsible list of its products. The view model's orderPagedData LiveData drives the list:
 * refresh and load-more ask the view model for pages, and each value it emits replaces the
 * adapter's data and switches load-more on or off. An audit decision goes from a popup to
 * vm.auditOrder and then out as an OrderAuditEvent on the bus, which this fragment also receives
 * to reload that order. Expanding or collapsing an order flips a flag on its DTO and re-emits the
 * same LiveData value, which redraws the list.
 */
package com.mirelor.jhsalescloud.Fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.Common.BaseFragment;
import com.mirelor.jhsalescloud.Decoration.RecyclerViewItemSpace;
import com.mirelor.jhsalescloud.Dto.OrderDto;
import com.mirelor.jhsalescloud.Dto.PagedData;
import com.mirelor.jhsalescloud.Dto.ProductDto;
import com.mirelor.jhsalescloud.Event.OrderAuditEvent;
import com.mirelor.jhsalescloud.Event.OrderEditEvent;
import com.mirelor.jhsalescloud.Popup.AuditFormPopup;
import com.mirelor.jhsalescloud.Popup.AuditSuccessPopup;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.FormatUtil;
import com.mirelor.jhsalescloud.Util.RxBusUtil;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.mirelor.jhsalescloud.ViewModel.AuditListViewModel;
import com.lxj.xpopup.XPopup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Starts as the adapter's initial list and is replaced by each emitted page list.
     */
    private List<OrderDto> items;
    private BaseQuickAdapter<OrderDto, BaseViewHolder> adapter;
    private SmartRefreshLayout refreshLayout;
    private AuditListViewModel vm;
    // The bus subscriptions of the current view, released with it.
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_order_list, container, false);
        // The order matters: the view-model observer set up next dereferences adapter and
        // refreshLayout, so both must already exist.
        setupRecyclerView(v);
        setupRefreshLayout(v);
        setupViewModel();
        setupEventBus();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the current subscriptions but leaves the container usable, so a
        // recreated view can add new ones in setupEventBus.
        subscriptions.clear();
    }

    private void setupEventBus() {
        // Audit results reload the affected order and the pending-review data; this fragment posts
        // this event itself after a successful audit.
        subscriptions.add(RxBusUtil.get().toFlowable(OrderAuditEvent.class)
                .subscribe(new Consumer<OrderAuditEvent>() {
                    @Override
                    public void accept(OrderAuditEvent event) throws Exception {
                        vm.loadOrder(event.getId());
                        vm.loadPendingReview();
                    }
                }));
        // An edit only changes one order, so only that order is reloaded.
        subscriptions.add(RxBusUtil.get().toFlowable(OrderEditEvent.class)
                .subscribe(new Consumer<OrderEditEvent>() {
                    @Override
                    public void accept(OrderEditEvent event) throws Exception {
                        vm.loadOrder(event.getId());
                    }
                }));
    }

    private void setupViewModel() {
        // Scoped to this fragment, so the view model and its paging state belong to the fragment
        // rather than to the activity.
        vm = ViewModelProviders.of(this).get(AuditListViewModel.class);
        vm.setParentActivity((BaseActivity) getActivity());
        // Initial load without a completion callback, since no refresh spinner is showing yet.
        vm.loadOrderList();
        vm.orderPagedData.observe(this, data -> {
            items = data.data;
            adapter.setNewData(data.data); // 替换数据
            adapter.notifyDataSetChanged(); // 刷新列表
            // Load-more stays available until the loaded rows reach the server total, e.g. 40 of
            // 45 keeps it on and 45 of 45 turns it off.
            if(data.data.size() >= data.total) { // 数据全部加载完毕
                refreshLayout.setEnableLoadMore(false);
            } else {
                refreshLayout.setEnableLoadMore(true);
            }
        });
    }

    private void setupRecyclerView(View v) {
        recyclerView = v.findViewById(R.id.fragment_order_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        items = new ArrayList<>();
        // convert runs for every bind of a recycled row, so each visible state below has to be set
        // explicitly rather than assumed from the layout.
        adapter = new BaseQuickAdapter<OrderDto, BaseViewHolder>(R.layout.item_order_list, items) {
            @Override
            protected void convert(BaseViewHolder helper, OrderDto item) {
                LinearLayout layout = helper.itemView.findViewById(R.id.item_order_list_ll_detail);
                helper.setText(R.id.item_order_list_tv_no, item.no);
                helper.setText(R.id.item_order_list_tv_cname, item.customerNo + "(" + item.customerName + ")");
                helper.setText(R.id.item_order_list_tv_ctime, FormatUtil.formatDate(item.orderCreateTime, "yyyy-MM-dd HH:mm"));
                helper.setText(R.id.item_order_list_tv_total, FormatUtil.formatPrice(item.confirmPrice));
                Button btnEdit = helper.itemView.findViewById(R.id.item_order_list_btn_edit);
                // Status codes match the labels set further down: 1 not yet audited, 2 audit
                // passed, 3 audit failed; only an approved order gets the take-back wording.
                if (item.auditStatus == 1) {
                    btnEdit.setText("修改");
                } else if (item.auditStatus == 2) {
                    btnEdit.setText("取回修改");
                } else if (item.auditStatus == 3) {
                    btnEdit.setText("修改");
                }

                Button btnView = helper.itemView.findViewById(R.id.item_order_list_btn_view);
                btnView.setOnClickListener(v -> {
                    // fromPage tells the detail screen which list it was opened from.
                    ARouter.getInstance().build("/order/detail").withInt("id", item.id).withString("fromPage", "/audit/list").navigation();
                });
                Button btnAudit = helper.itemView.findViewById(R.id.item_order_list_btn_audit);
                btnAudit.setText("审核");
                // Only the assigned auditor sees the audit button, and only while the order is
                // still unaudited.
                if (item.auditStatus == 1 && item.auditPersonId == vm.getUserId()) {
                    btnAudit.setVisibility(View.VISIBLE);
                } else {
                    btnAudit.setVisibility(View.GONE);
                }

                TextView tvStatus = helper.itemView.findViewById(R.id.item_order_list_tv_status);
                ImageView ivStatus = helper.itemView.findViewById(R.id.item_order_list_iv_status);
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

                // 审核按钮点击事件
                btnAudit.setOnClickListener(v -> {
                    // The form popup carries both outcomes; the form is dismissed only inside each
                    // success callback, so a failed audit call leaves it open.
                    new XPopup.Builder(getContext())
                            .asCustom(new AuditFormPopup(getContext())
                                    .setOnRejectListener((popup, reason) -> {
                                        // Rejection needs a written reason: an empty one shows a
                                        // toast and keeps the form open, whereas approval accepts
                                        // any reason.
                                        if (StringUtil.isNullOrEmpty(reason)) {
                                            Toast.makeText(getContext(), "请填写审核意见", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        // Status 3 marks the order rejected; on success the event
                                        // triggers the bus handler to refresh this order, then a
                                        // result popup replaces the form.
                                        vm.auditOrder(item.id, 3, reason, () -> {
                                            RxBusUtil.get().post(new OrderAuditEvent(item.id, 3));
                                            new XPopup.Builder(getContext())
                                                    .asCustom(new AuditSuccessPopup(getContext())
                                                            .setInfo1("订单编号: " + item.no)
                                                            .setInfo2("审核已拒绝"))
                                                    .show();
                                            popup.dismiss();
                                        });
                                    })
                                    .setOnConfirmListener((popup, reason) -> {
                                        // Status 2 approves the order and follows the same success
                                        // sequence as rejection with a different message.
                                        vm.auditOrder(item.id, 2, reason, () -> {
                                            RxBusUtil.get().post(new OrderAuditEvent(item.id, 2));
                                            new XPopup.Builder(getContext())
                                                    .asCustom(new AuditSuccessPopup(getContext())
                                                            .setInfo1("订单编号: " + item.no)
                                                            .setInfo2("已通过审核 将通知仓库发货"))
                                                    .show();
                                            popup.dismiss();
                                        });
                                    }))
                            .show();
                });

                // 修改按钮点击事件
                if (item.createStaffId == vm.getUserId()) {
                    // Only the staff member who created the order may edit it, whatever its audit
                    // status.
                    btnEdit.setVisibility(View.VISIBLE);
                } else {
                    btnEdit.setVisibility(View.GONE);
                }
                btnEdit.setOnClickListener(v -> {
                    // The create screen is reused for editing by passing the existing order id.
                    ARouter.getInstance().build("/order/create").withInt("id", item.id).navigation();
                });

                // A recycled row still holds the product views of the order it showed before, so
                // they are removed before refilling.
                layout.removeAllViews(); // 清空
                for (int i = 0; i < item.product.size(); i++) { // 填充
                    // Collapsed orders show indexes 0 and 1 only; e.g. 5 products give 2 rows
                    // collapsed and 5 rows expanded.
                    if (i <= 1 || item.isShowMore()) { // 不允许超过两条
                        ProductDto product = item.product.get(i);
                        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_list_detail, null);
                        ImageView ivPhoto = v.findViewById(R.id.item_order_list_detail_iv_photo);
                        TextView tvName = v.findViewById(R.id.item_order_list_detail_tv_name);
                        TextView tvQuantity = v.findViewById(R.id.item_order_list_detail_tv_quantity);
                        TextView tvPrice = v.findViewById(R.id.item_order_list_detail_tv_price);
                        tvName.setText(product.skuTypeName + product.name);
                        tvQuantity.setText(FormatUtil.formatQuantity(product.num) + " 箱");
                        // Shows the line total, e.g. price 12.5 times 4 boxes formats 50.
                        tvPrice.setText(FormatUtil.formatPrice(product.price * product.num));
                        // Product images are stored as relative paths and joined to the image host
                        // here.
                        Picasso.get().load("http://img.shop.example/" + product.img).into(ivPhoto);
                        layout.addView(v);
                    }
                }
                // 展开更多，收起
                if (!item.isShowMore() && item.product.size() > 2) { // 有展开按钮
                    helper.itemView.findViewById(R.id.item_order_list_tv_more_text).setVisibility(View.VISIBLE);
                    helper.itemView.findViewById(R.id.item_order_list_v_more_divider).setVisibility(View.VISIBLE);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_left).setVisibility(View.VISIBLE);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_right).setVisibility(View.VISIBLE);
                    helper.setText(R.id.item_order_list_tv_more_text, "展开更多");
                    helper.addOnClickListener(R.id.item_order_list_tv_more_text);
                    helper.addOnClickListener(R.id.item_order_list_v_more_divider);
                    helper.addOnClickListener(R.id.item_order_list_iv_more_left);
                    helper.addOnClickListener(R.id.item_order_list_iv_more_right);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_right).setRotation(0);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_left).setRotation(0);
                } else if (item.isShowMore() && item.product.size() > 2) { // 有收起按钮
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
                } else { // 无展开也无收起
                    helper.itemView.findViewById(R.id.item_order_list_tv_more_text).setVisibility(View.GONE);
                    helper.itemView.findViewById(R.id.item_order_list_v_more_divider).setVisibility(View.GONE);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_left).setVisibility(View.GONE);
                    helper.itemView.findViewById(R.id.item_order_list_iv_more_right).setVisibility(View.GONE);
                }
            }
        };
        // 展开更多、收起 点击事件
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Any of the four expand-control views toggles the same flag, so the whole strip acts
            // as one button.
            if (view.getId() == R.id.item_order_list_tv_more_text ||
                    view.getId() == R.id.item_order_list_v_more_divider ||
                    view.getId() == R.id.item_order_list_iv_more_left || view.getId() == R.id.item_order_list_iv_more_right) {
                // The position indexes the LiveData list because the observer hands that same list
                // to the adapter.
                PagedData<List<OrderDto>> pagedData = vm.orderPagedData.getValue();
                OrderDto dto = pagedData.data.get(position);
                dto.setShowMore(!dto.isShowMore()); // 取反
                pagedData.data.set(position, dto);
                // Re-emitting the value runs the observer, whose notifyDataSetChanged rebinds the
                // row with the flipped flag.
                vm.orderPagedData.setValue(pagedData);
            }
        });
        // item间距
        RecyclerViewItemSpace space = new RecyclerViewItemSpace();
        space.setDefaultOffset(0, dp2px(12), dp2px(10), dp2px(12));
        space.addSpecialItemOffset(0, dp2px(12), dp2px(12), dp2px(10), dp2px(12));
        recyclerView.addItemDecoration(space);
        recyclerView.setAdapter(adapter);
    }

    private void setupRefreshLayout(View v) {
        refreshLayout = v.findViewById(R.id.fragment_order_list_refresh);
        refreshLayout.setOnRefreshListener(layout -> {
            // Refresh restarts at page 1 and first publishes an empty list so stale rows
            // disappear; a null value, seen before any page has loaded, is replaced by a new
            // PagedData.
            vm.setoPageAt(1);
            PagedData<List<OrderDto>> pagedData = vm.orderPagedData.getValue();
            if (pagedData == null) pagedData = new PagedData<>();
            pagedData.data = new ArrayList<>();
            vm.orderPagedData.setValue(pagedData);
            // The callback stops the refresh spinner once the load completes.
            vm.loadOrderList(() -> layout.finishRefresh());
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // The page counter is advanced before loading so the request fetches the next page.
            vm.nextoPage();
            vm.loadOrderList(() -> layout.finishLoadMore());
        });
    }

}
