/*
 * Shows customers in a pull-to-refresh RecyclerView fed by an AuditListViewModel shared with the
 * host activity. A refresh resets the view model to page 1, publishes an empty page and reloads.
 * Load-more advances the page and loads again. The customerPagedData observer swaps the adapter's
 * data and turns load-more off once the loaded count reaches the total. Audit and edit events on
 * the bus make the view model reload that one customer. Each row's audit and edit buttons show
 * only when the current user is the assigned auditor or the creator.
 */
package com.mirelor.jhsalescloud.Fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.Common.BaseFragment;
import com.mirelor.jhsalescloud.Decoration.RecyclerViewItemSpace;
import com.mirelor.jhsalescloud.Dto.CustomerDto;
import com.mirelor.jhsalescloud.Dto.PagedData;
import com.mirelor.jhsalescloud.Event.CustomerAuditEvent;
import com.mirelor.jhsalescloud.Event.CustomerEditEvent;
import com.mirelor.jhsalescloud.Popup.AuditFormPopup;
import com.mirelor.jhsalescloud.Popup.AuditSuccessPopup;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.RxBusUtil;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.mirelor.jhsalescloud.ViewModel.AuditListViewModel;
import com.lxj.xpopup.XPopup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CustomerListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private AuditListViewModel vm;
    /**
     * Built in setupRecyclerView; the customerPagedData observer uses it, so it must exist before
     * setupViewModel runs.
     */
    private BaseQuickAdapter<CustomerDto, BaseViewHolder> adapter;
    /**
     * Starts as an empty list and is replaced by each page list the observer receives.
     */
    private List<CustomerDto> items;
    private SmartRefreshLayout refreshLayout;
    // The bus subscriptions of the current view, released with it.
    private final CompositeDisposable subscriptions = new CompositeDisposable();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the recycler and refresh views must be set up before setupViewModel,
        // whose observer touches adapter and refreshLayout. setupEventBus comes after, so vm is
        // set when events arrive.
        View view = inflater.inflate(R.layout.fragment_customer_list, container, false);
        setupRecyclerView(view);
        setupRefreshLayout(view);

        setupViewModel();
        setupEventBus();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes the current subscriptions but keeps the composite usable, so the next
        // onCreateView can add fresh ones without doubling the handlers.
        subscriptions.clear();
    }

    private void setupEventBus() {
        // When a customer is audited, here or elsewhere, the view model reloads just that customer
        // by id.
        subscriptions.add(RxBusUtil.get().toFlowable(CustomerAuditEvent.class).subscribe(new Consumer<CustomerAuditEvent>() {
            @Override
            public void accept(CustomerAuditEvent event) throws Exception {
                vm.loadCustomer(event.getId());
            }
        }));

        // An edited customer is reloaded the same way, by its id.
        subscriptions.add(RxBusUtil.get().toFlowable(CustomerEditEvent.class).subscribe(new Consumer<CustomerEditEvent>() {
            @Override
            public void accept(CustomerEditEvent event) throws Exception {
                vm.loadCustomer(event.getId());
            }
        }));
    }

    private void setupRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.fragment_customer_list_refresh);
        refreshLayout.setOnRefreshListener(
                layout -> {
                    // Resets to page 1 and publishes an empty page first so the old rows vanish at
                    // once. With 0 items and total 0, the observer sees 0 >= 0 and disables
                    // load-more until real data arrives.
                    vm.setcPageAt(1);
                    PagedData<List<CustomerDto>> pagedData = new PagedData<>();
                    pagedData.data = new ArrayList<>();
                    pagedData.total = 0;
                    vm.customerPagedData.setValue(pagedData);
                    // finishRefresh is handed over as the callback, so the refresh header closes
                    // only when loading ends.
                    vm.loadCustomerList(() -> layout.finishRefresh());
                });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // The page advances before the load, so the request fetches the next page rather than
            // repeating the current one.
            vm.nextcPage();
            vm.loadCustomerList(() -> {
                layout.finishLoadMore();
            });
        });
    }

    private void setupViewModel() {
        // Scoped to the activity, so the view model is shared with the activity's other fragments
        // and outlives this fragment's view.
        vm = ViewModelProviders.of(getActivity()).get(AuditListViewModel.class);
        // The host activity must be a BaseActivity; any other host fails here with
        // ClassCastException.
        vm.setParentActivity((BaseActivity) getActivity());
        // Uses the activity as lifecycle owner; the tab index is only logged.
        vm.tabIdx.observe(getActivity(), i -> {
            Log.v("debugtest", String.valueOf(i));
        });

        // Each emission replaces the whole list instead of appending, so the view model must
        // publish the full accumulated list. d.data must not be null.
        vm.customerPagedData.observe(this, d -> {
            items = d.data;
            adapter.setNewData(d.data);
            adapter.notifyDataSetChanged();

            // Example: 20 loaded of total 45 keeps load-more on; 45 of 45 turns it off.
            if (d.data.size() >= d.total) {
                refreshLayout.setEnableLoadMore(false);
            } else {
                refreshLayout.setEnableLoadMore(true);
            }
        });

        // Initial load with no completion callback, since no refresh header is showing.
        vm.loadCustomerList();
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.fragment_customer_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        items = new ArrayList<>();
        // convert binds one row each time the adapter shows a customer, including recycled views,
        // so every visibility, text and listener is set on every bind.
        adapter = new BaseQuickAdapter<CustomerDto, BaseViewHolder>(R.layout.item_customer_list, items) {
            @Override
            protected void convert(BaseViewHolder helper, CustomerDto customerDto) {
                Button btnView = helper.itemView.findViewById(R.id.item_customer_list_btn_view);
                // Opens the customer detail for this row's id and passes "/audit/list" as the
                // originating page.
                btnView.setOnClickListener(v -> {
                    ARouter.getInstance().build("/customer/detail")
                            .withInt("id", customerDto.id)
                            .withString("fromPage", "/audit/list")
                            .navigation();
                });
                helper.setText(R.id.item_customer_list_tv_name, customerDto.name);
                // Shows the first contact's phone, or an empty text so a recycled row does not
                // keep a previous customer's number.
                if (customerDto.contractPerson != null && customerDto.contractPerson.size() > 0) {
                    helper.setText(R.id.item_customer_list_tv_tel, customerDto.contractPerson.get(0).tel);
                } else {
                    helper.setText(R.id.item_customer_list_tv_tel, "");
                }

                Button edit = helper.itemView.findViewById(R.id.item_customer_list_btn_edit);
                Button audit = helper.itemView.findViewById(R.id.item_customer_list_btn_audit);
                // Audit is offered only for status 1 (unaudited) when the assigned auditor is the
                // current user.
                if (customerDto.auditStatus == 1
                        && customerDto.auditPersonId == vm.getUserId()) {
                    audit.setVisibility(View.VISIBLE);
                } else {
                    audit.setVisibility(View.GONE);
                }
                audit.setOnClickListener(v -> {
                    new XPopup.Builder(getContext())
                            .asCustom(new AuditFormPopup(getContext()).setOnRejectListener((popupView, reason) -> {
                                if (StringUtil.isNullOrEmpty(reason)) {
                                    Toast.makeText(getContext(), "请填写审核意见", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Status 3 means rejected. On success the audit event is posted,
                                // so this list reloads the customer, then a result popup shows and
                                // the form closes.
                                vm.auditCustomer(customerDto.id, 3, reason, () -> {
                                    RxBusUtil.get().post(new CustomerAuditEvent(customerDto.id,3));
                                    new XPopup.Builder(getContext())
                                            .asCustom(new AuditSuccessPopup(getContext())
                                                    .setInfo1("客户名称: " + customerDto.name)
                                                    .setInfo2("审核已拒绝"))
                                            .show();
                                    popupView.dismiss();
                                });
                            }).setOnConfirmListener((popupView, remark) -> {
                                // Status 2 means approved; unlike a rejection, the remark may be
                                // empty.
                                vm.auditCustomer(customerDto.id, 2, remark, () -> {
                                RxBusUtil.get().post(new CustomerAuditEvent(customerDto.id, 2));

                                        new XPopup.Builder(getContext())
                                                .asCustom(new AuditSuccessPopup(getContext())
                                                        .setInfo1("客户名称: " + customerDto.name)
                                                        .setInfo2("已通过审核"))
                                                .show();
                                        popupView.dismiss();
                                    }
                                );
                            }))
                            .show();

                });
                // Only the creator of the customer sees the edit button.
                if (customerDto.createStaffId == vm.getUserId()) {
                    edit.setVisibility(View.VISIBLE);
                } else {
                    edit.setVisibility(View.GONE);
                }
                // Unaudited and rejected rows read "修改", approved rows read "取回修改"; any other
                // status leaves the label as it was.
                if (customerDto.auditStatus == 1) {
                    edit.setText("修改");
                } else if (customerDto.auditStatus == 2) {
                    edit.setText("取回修改");
                } else if (customerDto.auditStatus == 3) {
                    edit.setText("修改");
                }

                TextView status = helper.itemView.findViewById(R.id.item_customer_list_tv_status);
                ImageView icon = helper.itemView.findViewById(R.id.item_customer_list_iv_status);
                // Red flag for unaudited and failed, green for approved, matching the status text.
                if (customerDto.auditStatus == 1) {
                    status.setText("未审核");
                    icon.setImageDrawable(getResourceDrawable(R.mipmap.jh_flag_red));
                } else if (customerDto.auditStatus == 2) {
                    status.setText("审核成功");
                    icon.setImageDrawable(getResourceDrawable(R.mipmap.jh_flag_green));
                } else if (customerDto.auditStatus == 3) {
                    status.setText("审核失败");
                    icon.setImageDrawable(getResourceDrawable(R.mipmap.jh_flag_red));
                }

                // Opens the create screen with this customer's id for editing.
                edit.setOnClickListener(v -> {
                    ARouter.getInstance().build("/customer/create")
                            .withInt("id", customerDto.id)
                            .navigation();
                });
            }

        };

        // Default margins are top 0, right 12dp, bottom 10dp and left 12dp, so the gap between
        // rows comes from each row's 10dp bottom.
        RecyclerViewItemSpace space = new RecyclerViewItemSpace();
        space.setDefaultOffset(0, dp2px(12), dp2px(10), dp2px(12));
        // Only position 0 gets a 12dp top margin, so the first card does not touch the top of the
        // list.
        space.addSpecialItemOffset(0, dp2px(12), dp2px(12), dp2px(10), dp2px(12));
        recyclerView.addItemDecoration(space);
        // The decoration is added before the adapter is attached, so the first layout already uses
        // the margins.
        recyclerView.setAdapter(adapter);
    }

}
