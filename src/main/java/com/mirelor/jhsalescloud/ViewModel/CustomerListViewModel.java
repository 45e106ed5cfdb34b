/*
 * Drives a paged, filterable customer list and the customer-type options for its filter. The
 * caller sets queryBy, keyword, customerType and the page fields, then calls load. load builds a
 * JSON filter, fetches one page and appends it to the list held in customerPagedData. nextPage
 * only moves the page counter, so the next page is fetched by a later load call. loadCustomerType
 * separately fills customerTypeData from the dictionary service with the type options.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.CustomerDto;
import com.mirelor.jhsalescloud.Dto.DictDto;
import com.mirelor.jhsalescloud.Dto.PagedData;
import com.mirelor.jhsalescloud.Service.CommonService;
import com.mirelor.jhsalescloud.Service.CustomerService;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.mirelor.jhsalescloud.Util.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerListViewModel extends BaseViewModel {


    /**
     * One-based page number sent with each request; load itself never changes it.
     */
    private int pageAt = 1;
    /**
     * Page size sent with each request, ten unless changed.
     */
    private int pageLimit = 10;
    /**
     * Changed only through setTotal; load writes the server's count into the PagedData, not here.
     */
    private int total;
    private String queryBy = "";
    /**
     * Zero or below, including this default of -1, adds no type filter to the request.
     */
    private int customerType = -1;
    private String keyword = "";

    public MutableLiveData<PagedData<List<CustomerDto>>> customerPagedData = new MutableLiveData<>();
    public MutableLiveData<List<DictDto>> customerTypeData = new MutableLiveData<>();
    public MutableLiveData<Boolean> isExpand = new MutableLiveData<>();

    public CustomerListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Builds the filter JSON by text substitution and requests page pageAt of size pageLimit. The
     * keyword is written as a JSON string.
     */
    public void load(OnSuccessCallBack callBack){
        // Example: with queryBy set to the customer-number option, keyword ab and customerType 3,
        // the builder yields {"no__like":"ab","filterType":3}. With customerType -1 it yields
        // {"no__like":"ab",}, and the replace on the send line trims this to {"no__like":"ab"}.
        // Any queryBy other than the two options, including the empty default, filters on
        // supplierName.
        StringBuilder exp = new StringBuilder();
        exp.append("{");
        if(queryBy.equals("按客户编号"))
            exp.append("\"no__like\":{{no}},".replace("{{no}}", new Gson().toJson(keyword)));
        else if(queryBy.equals("按客户名称"))
            exp.append("\"name__like\":{{name}},".replace("{{name}}", new Gson().toJson(keyword)));
        else
            exp.append("\"supplierName\":{{supplierName}},".replace("{{supplierName}}", new Gson().toJson(keyword)));

        if(customerType > 0){
            exp.append("\"filterType\":{{type}}".replace("{{type}}", String.valueOf(customerType)));
        }

        exp.append("}");

        CustomerService service = RetrofitUtil.get().create(CustomerService.class);
        service.list(exp.toString().replace(",}", "}"), pageAt, pageLimit).enqueue(new Callback<CommonResponse<List<CustomerDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<CustomerDto>>> call, Response<CommonResponse<List<CustomerDto>>> response) {
                if(response.isSuccessful()){
                    // A non-zero errorCode shows the server's message through the parent activity
                    // and skips the callback.
                    if(response.body().errorCode == 0){
                        // Pages accumulate: each successful response is appended to the list
                        // already held, and the list is created only when none is held yet.
                        // Setting pageAt back to 1 does not clear rows that are already there.
                        PagedData<List<CustomerDto>> pagedData = customerPagedData.getValue();
                        if(pagedData == null) {
                            pagedData = new PagedData<>();
                            pagedData.data = new ArrayList<>();
                        }

                        pagedData.data.addAll(response.body().data);
                        // The total is overwritten with the server's count on every page.
                        pagedData.total = response.body().pager.total;
                        customerPagedData.setValue(pagedData);

                        // The callback runs when errorCode is 0 and after a network failure. A
                        // non-2xx status ends with no callback and no message.
                        if(callBack != null)
                            callBack.onSuccess();
                    }else
                        getParentActivity().showError(response.body().errorMessage);
                }

            }

            @Override
            public void onFailure(Call<CommonResponse<List<CustomerDto>>> call, Throwable t) {
                if(callBack != null)
                    callBack.onSuccess();
            }
        });
    }

    /**
     * Asks the dictionary service for entries with dictCode cType, page 1 with up to 100 entries.
     * On errorCode 0 it publishes them to customerTypeData and then calls back. A non-zero
     * errorCode shows a long toast rather than the activity error, and a network failure does
     * nothing, with no callback.
     */
    public void loadCustomerType(OnSuccessCallBack callBack){
        CommonService service = RetrofitUtil.get().create(CommonService.class);
        service.loadDictList("{\"dictCode\":\"cType\"}", 1, 100, "").enqueue(new Callback<CommonResponse<List<DictDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<DictDto>>> call, Response<CommonResponse<List<DictDto>>> response) {
                if(response.isSuccessful()){
                    if(response.body().errorCode == 0){
                        customerTypeData.setValue(response.body().data);
                        if(callBack != null)
                            callBack.onSuccess();
                    }else
                        ToastUtil.showLongToast(response.body().errorMessage);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<DictDto>>> call, Throwable t) {

            }
        });
    }

    public int getPageAt() {
        return pageAt;
    }

    public void setPageAt(int pageAt) {
        this.pageAt = pageAt;
    }

    /**
     * Only advances the counter; a following load call fetches that page and appends it.
     */
    public void nextPage() {
        this.pageAt++;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getQueryBy() {
        return queryBy;
    }

    public void setQueryBy(String queryBy) {
        this.queryBy = queryBy;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getCustomerType() {
        return customerType;
    }

    public void setCustomerType(int customerType) {
        this.customerType = customerType;
    }
}
