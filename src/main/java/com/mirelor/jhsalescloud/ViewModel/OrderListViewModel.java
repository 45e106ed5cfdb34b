/*
 * Loads orders page by page and accumulates them in one LiveData list, with an optional
 * server-side filter. load calls the filtered or unfiltered list endpoint depending on whether
 * where is empty, asking for page pageAt of size pageLimit. It appends each page's orders to the
 * list already held in orderPagedData and records the server's total. Callers move forward with
 * nextPage and call load again. Because results are only appended, starting over means clearing
 * orderPagedData and resetting pageAt, which this class does not do itself. The query fields only
 * hold search form state.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.OrderDto;
import com.mirelor.jhsalescloud.Dto.PagedData;
import com.mirelor.jhsalescloud.Service.OrderService;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.mirelor.jhsalescloud.Util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListViewModel extends BaseViewModel {

    /**
     * Filter text sent to the server. Null or empty selects the unfiltered endpoint.
     */
    private String where;
    /**
     * Page number sent with each request. It starts at 1 and changes only through nextPage or
     * setPageAt.
     */
    private int pageAt = 1;
    /**
     * Page size; with the defaults, the first load asks for page 1 with 10 items.
     */
    private int pageLimit = 10;

    /**
     * Orders from all pages loaded so far, plus the latest server total. Null until the first
     * successful load.
     */
    public MutableLiveData<PagedData<List<OrderDto>>> orderPagedData = new MutableLiveData<>();

    public OrderListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Same request with no completion callback.
     */
    public void load() {
        load(null);
    }

    /**
     * The callback fires after a successfully appended page and also on a network failure. It does
     * not fire for a non-2xx reply or a nonzero errorCode.
     */
    public void load(OnSuccessCallBack onSuccess) {
        Call<CommonResponse<List<OrderDto>>> call;
        // Example: where = "abc" calls list(where, pageAt, pageLimit), while where = null or ""
        // calls list(pageAt, pageLimit).
        if (StringUtil.isNullOrEmpty(where)) {
            call = RetrofitUtil.get()
                    .create(OrderService.class)
                    .list(pageAt, pageLimit);
        } else {
            call = RetrofitUtil.get()
                    .create(OrderService.class)
                    .list(where, pageAt, pageLimit);
        }

        call.enqueue(new Callback<CommonResponse<List<OrderDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<OrderDto>>> call, Response<CommonResponse<List<OrderDto>>> response) {
                if (response.isSuccessful()) {
                    if (response.body().errorCode == 0) {
                        // The existing list is reused, so pages pile up in request order. After
                        // page 1 with 10 orders and page 2 with 10, d.data holds 20.
                        PagedData<List<OrderDto>> d = orderPagedData.getValue();
                        if (d == null) {
                            d = new PagedData<>();
                            d.data = new ArrayList<>();
                        }
                        d.data.addAll(response.body().data);
                        // total is overwritten with each page's pager count rather than summed.
                        d.total = response.body().pager.total;
                        // Setting the same PagedData instance again still makes LiveData notify
                        // observers, so the view sees the appended items.
                        orderPagedData.setValue(d);
                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    } else {
                        getParentActivity().showError(response.body().errorMessage);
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

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public int getPageAt() {
        return pageAt;
    }

    public void setPageAt(int pageAt) {
        this.pageAt = pageAt;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    /**
     * Only increments pageAt; the next load call fetches that page.
     */
    public void nextPage() {
        this.pageAt++;
    }

    /**
     * Search form state kept for the screen. load reads none of these, only where.
     */
    private String queryInputType;
    private String queryInputText;
    private String queryCtimeText;
    private String queryStatusText;
    private String queryStartTime;
    private String queryEndTime;


    public String getQueryInputText() {
        return queryInputText;
    }

    public void setQueryInputText(String queryInputText) {
        this.queryInputText = queryInputText;
    }

    public String getQueryCtimeText() {
        return queryCtimeText;
    }

    public void setQueryCtimeText(String queryCtimeText) {
        this.queryCtimeText = queryCtimeText;
    }

    public String getQueryStatusText() {
        return queryStatusText;
    }

    public void setQueryStatusText(String queryStatusText) {
        this.queryStatusText = queryStatusText;
    }

    public String getQueryInputType() {
        return queryInputType;
    }

    public void setQueryInputType(String queryInputType) {
        this.queryInputType = queryInputType;
    }

    public String getQueryStartTime() {
        return queryStartTime;
    }

    public void setQueryStartTime(String queryStartTime) {
        this.queryStartTime = queryStartTime;
    }

    public String getQueryEndTime() {
        return queryEndTime;
    }

    public void setQueryEndTime(String queryEndTime) {
        this.queryEndTime = queryEndTime;
    }
}
