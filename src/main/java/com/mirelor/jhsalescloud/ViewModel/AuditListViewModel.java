/*
 * Drives an audit screen with two paged lists, customers and purchase orders, plus a
 * pending-review summary, all published through LiveData. Each list keeps its own search text,
 * page number and page size; the load methods read these, fetch one page through RetrofitUtil and
 * append it to the list already held, so starting over requires clearing the LiveData and
 * resetting the page first. Detail loads replace a single row in place, audit calls report success
 * through a callback, and onResume refreshes the review counts. Server errors are shown through
 * the parent activity.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.CustomerDto;
import com.mirelor.jhsalescloud.Dto.OrderDto;
import com.mirelor.jhsalescloud.Dto.PagedData;
import com.mirelor.jhsalescloud.Dto.PendingReviewDto;
import com.mirelor.jhsalescloud.Service.CustomerService;
import com.mirelor.jhsalescloud.Service.OrderService;
import com.mirelor.jhsalescloud.Service.StatisticService;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuditListViewModel extends BaseViewModel {
    /**
     * Index of the selected tab, set and read by the view; nothing in this class reads it.
     */
    public MutableLiveData<Integer> tabIdx = new MutableLiveData<>();//选中的TabIdx

    /**
     * Holds every customer loaded so far and the server's total count, grown page by page.
     */
    public MutableLiveData<PagedData<List<CustomerDto>>> customerPagedData = new MutableLiveData<>();//客户分页数据
    public MutableLiveData<PagedData<List<OrderDto>>> orderPagedData = new MutableLiveData<>();//采购单分页数据

    public MutableLiveData<PendingReviewDto> reviewData = new MutableLiveData<>();//待审核数量团队数据

    /**
     * Search text and paging state for the customer list; pages start at 1 and nextcPage advances
     * them.
     */
    private String cWhere = "";//客户 搜索条件
    private int cPageAt = 1;//客户 当前页码
    private int cPageLimit = 10;//客户 分页大小

    /**
     * Same search and paging state for the order list, changed independently of the customer one.
     */
    private String oWhere = "";//单据 搜索条件
    private int oPageAt = 1;//单据 当前页码
    private int oPageLimit = 10;//单据 分页大小

    public AuditListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Refreshes the pending-review counts each time the screen resumes, after calling the base
     * onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPendingReview();//加载审核团队信息
    }

    public void loadCustomerList() {
        loadCustomerList(null);
    }

    /**
     * Loads the page set by cPageAt with cWhere and cPageLimit and appends it. To fetch the next
     * page, call nextcPage first; to start over, clear customerPagedData and reset cPageAt, or old
     * rows stay in front of the new ones.
     */
    public void loadCustomerList(final OnSuccessCallBack onSuccess) {
        //加载客户分登记表
        RetrofitUtil.get().create(CustomerService.class).list(getcWhere(), getcPageAt(), getcPageLimit()).enqueue(new Callback<CommonResponse<List<CustomerDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<CustomerDto>>> call, Response<CommonResponse<List<CustomerDto>>> response) {
                // Only an HTTP success is handled; the body's errorCode then chooses between
                // appending the page and showing errorMessage.
                if (response.isSuccessful()) {
                    if (response.body().errorCode == 0) {
                        // The existing PagedData object is mutated and set again, which still
                        // notifies observers: after page 1 of 10 rows and page 2 of 10 rows, the
                        // list holds 20 rows and total keeps the server's latest count, such as
                        // 23.
                        PagedData<List<CustomerDto>> pagedData = customerPagedData.getValue();
                        if (pagedData == null) {
                            pagedData = new PagedData<>();
                            pagedData.data = new ArrayList<>();
                        }
                        pagedData.data.addAll(response.body().data);
                        pagedData.total = response.body().pager.total;

                        customerPagedData.setValue(pagedData);

                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    } else {
                        // A server error shows its message and still runs onSuccess, so the caller
                        // can end a refresh or load-more spinner either way.
                        getParentActivity().showError(response.body().errorMessage);
                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    }
                }
            }

            // A network failure also ends the caller's refresh or load-more state.
            @Override
            public void onFailure(Call<CommonResponse<List<CustomerDto>>> call, Throwable t) {
                if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            }
        });
    }


    /**
     * Refreshes one customer row after a change: the first item of the detail response replaces
     * the row whose id matches.
     */
    public void loadCustomer(final int customerId) {
        RetrofitUtil.get().create(CustomerService.class).detail(customerId).enqueue(new Callback<CommonResponse<List<CustomerDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<CustomerDto>>> call, Response<CommonResponse<List<CustomerDto>>> response) {
                if (response.isSuccessful()) {
                    if (response.body().errorCode == 0) {
                        // The customer list must already be loaded, because its value is read
                        // without a null check; when no row matches, nothing changes but observers
                        // are still notified.
                        PagedData<List<CustomerDto>> pagedData = customerPagedData.getValue();
                        List<CustomerDto> data = pagedData.data;
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).id == customerId) {
                                pagedData.data.set(i, response.body().data.get(0));
                                break;
                            }
                        }
                        customerPagedData.setValue(pagedData);
                    } else {
                        getParentActivity().showError(response.body().errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<CustomerDto>>> call, Throwable t) {

            }
        });
    }

    public void loadOrderList() {
        loadOrderList(null);
    }

    /**
     * Uses the same append and callback rules as loadCustomerList.
     */
    public void loadOrderList(final OnSuccessCallBack onSuccess) {
        //加载单据分登记表
        RetrofitUtil.get().create(OrderService.class).list(oWhere, oPageAt, oPageLimit).enqueue(new Callback<CommonResponse<List<OrderDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<OrderDto>>> call, Response<CommonResponse<List<OrderDto>>> response) {
                if (response.isSuccessful()) {
                    if (response.body().errorCode == 0) {
                        //将单据表格数据赋值给 单据分页表数据
                        PagedData<List<OrderDto>> pagedData = orderPagedData.getValue();
                        if (pagedData == null) {
                            pagedData = new PagedData<>();
                            pagedData.data = new ArrayList<>();
                        }
                        pagedData.data.addAll(response.body().data);
                        pagedData.total = response.body().pager.total;

                        orderPagedData.setValue(pagedData);
                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    } else {
                        // As in loadCustomerList, onSuccess also runs on a server error.
                        getParentActivity().showError(response.body().errorMessage);
                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<OrderDto>>> call, Throwable t) {
                if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            }
        });
    }


    /**
     * Works like loadCustomer for orders: the first detail item replaces the row with a matching
     * id, and the order list must already be loaded.
     */
    public void loadOrder(final int orderId) {
        RetrofitUtil.get().create(OrderService.class).detail(orderId).enqueue(new Callback<CommonResponse<List<OrderDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<OrderDto>>> call, Response<CommonResponse<List<OrderDto>>> response) {
                if (response.isSuccessful()) {
                    if (response.body().errorCode == 0) {
                        PagedData<List<OrderDto>> pagedData = orderPagedData.getValue();
                        List<OrderDto> data = pagedData.data;
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).id == orderId) {
                                pagedData.data.set(i, response.body().data.get(0));
                                break;
                            }
                        }
                        orderPagedData.setValue(pagedData);
                    } else {
                        getParentActivity().showError(response.body().errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<OrderDto>>> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the audit decision for one customer; onSuccess runs only when errorCode is 0, a server
     * error shows its message, and a network failure is ignored.
     */
    public void auditCustomer(int id, int status, String comment, final OnSuccessCallBack onSuccess) {
        RetrofitUtil.get().create(CustomerService.class).audit(id, status, comment).enqueue(new Callback<CommonResponse<Object>>() {
            @Override
            public void onResponse(Call<CommonResponse<Object>> call, Response<CommonResponse<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().errorCode == 0) {
                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    } else {
                        getParentActivity().showError(response.body().errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * Same rules as auditCustomer, applied to one order with a remark.
     */
    public void auditOrder(final int id, int status, String remark, final OnSuccessCallBack onSuccess) {
        RetrofitUtil.get().create(OrderService.class).audit(id, status, remark).enqueue(new Callback<CommonResponse<Object>>() {
            @Override
            public void onResponse(Call<CommonResponse<Object>> call, Response<CommonResponse<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().errorCode == 0) {
                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    } else {
                        getParentActivity().showError(response.body().errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * Replaces reviewData with the server's latest counts; on failure the previous value stays.
     */
    public void loadPendingReview() {
        RetrofitUtil.get().create(StatisticService.class).loadPendingReview().enqueue(new Callback<CommonResponse<PendingReviewDto>>() {
            @Override
            public void onResponse(Call<CommonResponse<PendingReviewDto>> call, Response<CommonResponse<PendingReviewDto>> response) {
                if (response.isSuccessful()) {
                    if (response.body().errorCode == 0) {
                        reviewData.setValue(response.body().data);
                    } else {
                        getParentActivity().showError(response.body().errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<PendingReviewDto>> call, Throwable t) {

            }
        });
    }

    public String getcWhere() {
        return cWhere;
    }

    public void setcWhere(String cWhere) {
        this.cWhere = cWhere;
    }

    public int getcPageAt() {
        return cPageAt;
    }

    public void setcPageAt(int cPageAt) {
        this.cPageAt = cPageAt;
    }

    /**
     * Advances the customer page by one; call it before loadCustomerList when loading more.
     */
    public void nextcPage() {
        this.cPageAt++;
    }

    /**
     * Advances the order page the same way before loadOrderList.
     */
    public void nextoPage() {
        this.oPageAt++;
    }

    public int getcPageLimit() {
        return cPageLimit;
    }

    public void setcPageLimit(int cPageLimit) {
        this.cPageLimit = cPageLimit;
    }

    public String getoWhere() {
        return oWhere;
    }

    public void setoWhere(String oWhere) {
        this.oWhere = oWhere;
    }

    public int getoPageAt() {
        return oPageAt;
    }

    public void setoPageAt(int oPageAt) {
        this.oPageAt = oPageAt;
    }

    public int getoPageLimit() {
        return oPageLimit;
    }

    public void setoPageLimit(int oPageLimit) {
        this.oPageLimit = oPageLimit;
    }

    /**
     * Reads the id stored under USER_ID in MMKV, or 0 when it is absent.
     */
    public int getUserId() {
        return MMKVUtil.getInt(MMKVUtil.KEYS.USER_ID);
    }
}
