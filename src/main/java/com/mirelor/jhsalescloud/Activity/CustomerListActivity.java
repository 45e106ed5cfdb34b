/*
 * Shows a paged, filterable list of customers with pull-to-refresh and load-more. onCreate builds
 * the views first and the view model binding last, because the first load and its observer use the
 * adapter and refresh layout made earlier. The query panel writes its filters (search mode,
 * keyword, customer type) into the view model, and nothing reloads until the query button, a
 * refresh or a load-more asks for it. The query button and refresh both reset to page 1 and set
 * customerPagedData to null before loading, while load-more advances the page first. The observer
 * then swaps the adapter's rows and turns load-more on or off by comparing the row count with
 * total.
 */
package com.mirelor.jhsalescloud.Activity;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Decoration.RecyclerViewItemSpace;
import com.mirelor.jhsalescloud.Dto.CustomerDto;
import com.mirelor.jhsalescloud.Dto.DictDto;
import com.mirelor.jhsalescloud.Dto.PagedData;
import com.mirelor.jhsalescloud.Popup.SinglePickerPopup;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.ViewModel.CustomerListViewModel;
import com.lxj.xpopup.XPopup;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/customer/list")
public class CustomerListActivity extends BaseActivity<CustomerListViewModel> {

    /**
     * Holds the rows shown in the list; the customerPagedData observer replaces its data on each
     * emission instead of appending to it.
     */
    private BaseQuickAdapter<CustomerDto,BaseViewHolder> adapter;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    /**
     * The order matters: setupViewModel triggers the first load and registers an observer that
     * touches adapter and refreshLayout, which stay null until setupRecyclerView and
     * setupRefreshLayout have run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_list);

        setupTitleBar();

        setupQuery();

        setupRecyclerView();

        setupRefreshLayout();

        setupViewModel();
    }

    private void setupViewModel() {

        // The first fetch passes no success callback and uses the filters setupQuery has already
        // set, such as the default search mode.
        getViewModel().load(null);
        getViewModel().customerPagedData.observe(this, new Observer<PagedData<List<CustomerDto>>>() {
            @Override
            public void onChanged(@Nullable PagedData<List<CustomerDto>> customerDtoPagedData) {
                // The refresh and query paths set the value to null on purpose before reloading;
                // returning here keeps the old rows on screen until the new page arrives.
                if(customerDtoPagedData == null) return;
                adapter.setNewData(customerDtoPagedData.data);
                adapter.notifyDataSetChanged();
                //如果没有更多数据则关闭上拉加载
                if(customerDtoPagedData.data.size() >= customerDtoPagedData.total){
                    refreshLayout.setEnableLoadMore(false);
                }else {
                    refreshLayout.setEnableLoadMore(true);
                }
            }
        });
    }

    private void setupRefreshLayout() {

        refreshLayout = findViewById(R.id.com_customer_list_refresh);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout layout) {
                // nextPage must run before load so the request fetches the following page. The
                // footer is closed, with a 500 ms delay, only from the success callback.
                getViewModel().nextPage();
                getViewModel().load(new BaseViewModel.OnSuccessCallBack() {
                    @Override
                    public void onSuccess() {
                        layout.finishLoadMore(500);
                    }
                });
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                // A refresh goes back to page 1 and clears the held data, so the next emission
                // holds only fresh rows; finishRefresh is likewise called only on success.
                getViewModel().setPageAt(1);
                getViewModel().customerPagedData.setValue(null);
                getViewModel().load(new BaseViewModel.OnSuccessCallBack() {
                    @Override
                    public void onSuccess() {
                        layout.finishRefresh();
                    }
                });
            }
        });

    }

    private void setupQuery() {
        // The default search mode is the same text as the first picker item, and it is set before
        // setupViewModel issues the first load.
        getViewModel().setQueryBy("按客户名称");

        // Every control is looked up inside the included query panel, not in the activity layout
        // directly.
        final TextView tv_by_label = findViewById(R.id.com_customer_list_query).findViewById(R.id.com_list_query_tv_keyword);
        Button btn_query = findViewById(R.id.com_customer_list_query).findViewById(R.id.com_list_query_btn_query);
        final EditText et_by_query = findViewById(R.id.com_customer_list_query).findViewById(R.id.com_list_query_et_keyword);
        final TextView tv_ctype_label = findViewById(R.id.com_customer_list_query).findViewById(R.id.com_list_query_tv_ctype);
        final EditText et_ctype_query = findViewById(R.id.com_customer_list_query).findViewById(R.id.com_list_query_et_ctype);
        final TextView tv_clear = findViewById(R.id.com_customer_list_query).findViewById(R.id.com_list_query_tv_clear);
        final TextView tv_expand = findViewById(R.id.com_customer_list_query).findViewById(R.id.com_list_query_tv_expand);
        // The picker's selected index maps back into this list, and the chosen display text itself
        // is what gets passed to setQueryBy.
        final List<SinglePickerPopup.SinglePickerItem> byListItem = new ArrayList<>();
        byListItem.add(new SinglePickerPopup.SinglePickerItem("按客户名称"));
        byListItem.add(new SinglePickerPopup.SinglePickerItem("按客户编号"));
        byListItem.add(new SinglePickerPopup.SinglePickerItem("按供应商名字"));

        et_by_query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keyword is stored on every keystroke, but no request is made until the query
                // button is pressed.
                getViewModel().setKeyword(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        tv_by_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new XPopup.Builder(CustomerListActivity.this)
                        .asCustom(new SinglePickerPopup(CustomerListActivity.this).setItems(byListItem)
                                .setOnSelectedListener(new SinglePickerPopup.OnSelectedListener() {
                                    @Override
                                    public void onSelected(View view, int index) {
                                        SinglePickerPopup.SinglePickerItem item = byListItem.get(index);
                                        tv_by_label.setText(item.getName());
                                        getViewModel().setQueryBy(item.getName());


                                    }
                                }))
                        .show();

            }
        });

        et_ctype_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The customer type dictionary is fetched again on every tap, and the picker is
                // built only once the fetch succeeds.
                getViewModel().loadCustomerType(new BaseViewModel.OnSuccessCallBack() {
                    @Override
                    public void onSuccess() {

                        // The same snapshot feeds both the picker items and the selection handler,
                        // so index i in onSelected refers to the same entry that was shown.
                        final List<DictDto> dictDtos = getViewModel().customerTypeData.getValue();
                        List<SinglePickerPopup.SinglePickerItem> ctypeListItem = new ArrayList<>();
                        for(DictDto dictDto : dictDtos){
                            ctypeListItem.add(new SinglePickerPopup.SinglePickerItem(dictDto.name));
                        }

                        new XPopup.Builder(CustomerListActivity.this)
                                .asCustom(new SinglePickerPopup(CustomerListActivity.this)
                                        .setItems(ctypeListItem)
                                        .setOnSelectedListener(new SinglePickerPopup.OnSelectedListener() {
                                            @Override
                                            public void onSelected(View view, int index) {

                                                et_ctype_query.setText(dictDtos.get(index).name);

                                                // The shown text is the entry's name, while the
                                                // filter gets its value parsed as an int; a value
                                                // that is not a decimal integer makes parseInt
                                                // throw.
                                                getViewModel().setCustomerType(Integer.parseInt(dictDtos.get(index).value));
                                            }
                                        }))
                                .show();
                    }
                });



            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_ctype_query.setText("");
                // Clearing resets both the visible type text and the view model's type filter,
                // which the next query then sends as -1.
                getViewModel().setCustomerType(-1);
            }
        });

        getViewModel().isExpand.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {

                // The type row, its field and the clear link are shown only while isExpand is
                // true.
                tv_expand.setText(aBoolean ? "展开":"收起");
                tv_ctype_label.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                et_ctype_query.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                tv_clear.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
            }
        });

        tv_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Boolean is unboxed by the negation, so this relies on the initial value set
                // just below before any click can happen.
                Boolean isExpand = getViewModel().isExpand.getValue();

                getViewModel().isExpand.setValue(!isExpand);
            }
        });
        // The observer is registered before this call, so setting the initial state also hides the
        // type row right away.
        getViewModel().isExpand.setValue(false);

        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new query starts again at page 1, drops the held rows so old results are not
                // mixed in, then scrolls back to the top.
                getViewModel().setPageAt(1);
                getViewModel().customerPagedData.setValue(null);
                getViewModel().load(null);
                recyclerView.scrollToPosition(0);
            }
        });


    }

    private void setupRecyclerView() {

        recyclerView = findViewById(R.id.com_customer_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<CustomerDto> list = new ArrayList<>();

        adapter = new BaseQuickAdapter<CustomerDto, BaseViewHolder>(R.layout.item_customer_list, list) {
            @Override
            protected void convert(BaseViewHolder helper, final CustomerDto item) {

                helper.setText(R.id.item_customer_list_tv_name, item.name);


                final Button btn_edit = helper.itemView.findViewById(R.id.item_customer_list_btn_edit);
                // Both buttons start hidden. The audit button is never shown again here, and the
                // edit button is shown further down only for the current user's own customers.
                btn_edit.setVisibility(View.GONE);
                View btn_audit = helper.itemView.findViewById(R.id.item_customer_list_btn_audit);
                btn_audit.setVisibility(View.GONE);

                //联系人电话
                if(item.contractPerson != null && item.contractPerson.size() > 0){
                    // Only the first contact person's phone is shown; the empty string clears any
                    // phone left over from a recycled row.
                    helper.setText(R.id.item_customer_list_tv_tel, item.contractPerson.get(0).tel);
                }else {
                    helper.setText(R.id.item_customer_list_tv_tel, "");
                }

                final TextView tv_status = helper.itemView.findViewById(R.id.item_customer_list_tv_status);
                final ImageView iv_status = helper.itemView.findViewById(R.id.item_customer_list_iv_status);

                // Status 1 shows the red flag with the not-yet-audited text, 2 the green flag with
                // the approved text, and 3 the red flag with the rejected text.
                if(item.auditStatus == 1){
                    tv_status.setText("未审核");
                    iv_status.setImageDrawable(getResourceDrawable(R.mipmap.jh_flag_red));
                }else if (item.auditStatus == 2){
                    tv_status.setText("审核成功");
                    iv_status.setImageDrawable(getResourceDrawable(R.mipmap.jh_flag_green));
                }else if (item.auditStatus == 3){
                    tv_status.setText("审核失败");
                    iv_status.setImageDrawable(getResourceDrawable(R.mipmap.jh_flag_red));
                }

                // Compares the row's creator with the user id kept in MMKV under USER_ID.
                if(item.createStaffId == MMKVUtil.getInt(MMKVUtil.KEYS.USER_ID)){
                    btn_edit.setVisibility(View.VISIBLE);
                }else {
                    btn_edit.setVisibility(View.GONE);
                }

                // Only status 2 gets the retrieve-and-edit label; statuses 1 and 3 both use the
                // plain edit label.
                if(item.auditStatus == 1){
                    //未审核
                    btn_edit.setText("修改");
                }else if(item.auditStatus == 2){
                    //审核成功
                    btn_edit.setText("取回修改");
                }else if (item.auditStatus == 3){
                    //审核失败
                    btn_edit.setText("修改");
                }

                btn_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Editing reuses the create screen and passes the customer id as the int
                        // extra "id", the same extra the detail route below receives.
                        ARouter.getInstance().build("/customer/create")
                                .withInt("id", item.id)
                                .navigation();
                    }
                });


                Button btn_view = helper.itemView.findViewById(R.id.item_customer_list_btn_view);

                btn_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARouter.getInstance().build("/customer/detail")
                                .withInt("id", item.id)
                                .navigation();
                    }
                });
            }
        };

        View v = LayoutInflater.from(this).inflate(R.layout.item_common_nodata, null);
        // The adapter shows this view in place of rows whenever its data list is empty.
        adapter.setEmptyView(v);

        RecyclerViewItemSpace space = new RecyclerViewItemSpace();
        // The item offsets are given in dp and converted to pixels, so the spacing is the same
        // across screen densities.
        space.setDefaultOffset(0, dp2px(12), dp2px(10), dp2px(12));
        recyclerView.addItemDecoration(space);
        recyclerView.setAdapter(adapter);
    }

    private void setupTitleBar() {
        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {

                // Only the left title-bar button is handled, and it leaves through back().
                if(action == CommonTitleBar.ACTION_LEFT_BUTTON){
                   back();
                }
            }
        });
    }
}
