/*
 * Fetches one order by the id set through setId, publishes it as LiveData, and sends an audit
 * decision for an order. load reads the id field at call time, so setId must run first. It reduces
 * the server's list to its first element and posts that to orderData for observers. audit takes
 * its own id and reason arguments, and reports success only through the optional callback. A
 * nonzero errorCode is shown through the parent activity's showError; non-2xx replies and network
 * failures get no response.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.OrderDto;
import com.mirelor.jhsalescloud.Service.OrderService;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailViewModel extends BaseViewModel {

    /**
     * Order id sent by load. It is 0 until setId is called.
     */
    private int id;
    /**
     * Only its getter and setter use it; neither load nor audit reads this field.
     */
    private String reason;

    public OrderDetailViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Holds the first order from the last successful load. It stays unchanged when the server
     * returns a null or empty list.
     */
    public MutableLiveData<OrderDto> orderData = new MutableLiveData<>();

    public void load() {

        RetrofitUtil.get()
                .create(OrderService.class)
                .detail(getId())
                .enqueue(new Callback<CommonResponse<List<OrderDto>>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<List<OrderDto>>> call, Response<CommonResponse<List<OrderDto>>> response) {
                        // Only a 2xx reply is examined; any other status falls through with no
                        // action.
                        if (response.isSuccessful()) {
                            if (response.body().errorCode == 0) {
                                // The detail endpoint answers with a list. Only index 0 is
                                // published, so any further entries are dropped.
                                if (response.body().data != null && response.body().data.size() > 0) {
                                    orderData.setValue(response.body().data.get(0));
                                }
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
     * Posts the status and reason for the given order id. The callback runs only when errorCode is
     * 0, and a nonzero code shows the server's errorMessage instead. Neither happens on a non-2xx
     * reply or a network failure.
     */
    public void audit(int id, int status, String reason, OnSuccessCallBack onSuccess) {
        RetrofitUtil.get()
                .create(OrderService.class)
                .audit(id, status, reason)
                .enqueue(new Callback<CommonResponse<Object>>() {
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
     * Reads the user id that UserLoginViewModel.login and WechatLoginViewModel.bindOpenId store
     * under USER_ID.
     */
    public int getUserId() {
        return MMKVUtil.getInt(MMKVUtil.KEYS.USER_ID);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
