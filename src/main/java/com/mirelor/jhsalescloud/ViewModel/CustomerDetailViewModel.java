/*
 * Loads and audits a single customer. The id field selects which customer load fetches, so setId
 * must run before load; the result lands in customerData for the view to observe. Server errors
 * are shown through the parent activity.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.CustomerDto;
import com.mirelor.jhsalescloud.Service.CustomerService;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerDetailViewModel extends BaseViewModel {
    private int id;
    private String reason;

    public MutableLiveData<CustomerDto> customerData = new MutableLiveData<>();

    public CustomerDetailViewModel(@NonNull Application application) {
        super(application);
    }


    public void load() {
        load(null);
    }

    /**
     * onAny runs after every HTTP-successful response, whether or not errorCode is 0, and after a
     * network failure, so callers can always stop a loading indicator there.
     */
    public void load(final OnAnyCallBack onAny) {
        RetrofitUtil.get().create(CustomerService.class).detail(id).enqueue(new Callback<CommonResponse<List<CustomerDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<CustomerDto>>> call, Response<CommonResponse<List<CustomerDto>>> response) {
                if (response.isSuccessful()) {
                    if (response.body().errorCode == 0) {
                        // An empty or null data list leaves customerData at its previous value
                        // rather than clearing it.
                        if (response.body().data != null && response.body().data.size() > 0) {
                            customerData.setValue(response.body().data.get(0));
                        }
                    } else {
                        getParentActivity().showError(response.body().errorMessage);
                    }
                    if (onAny != null) {
                        onAny.onAny();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<CustomerDto>>> call, Throwable t) {
                if (onAny != null) {
                    onAny.onAny();
                }
            }
        });
    }

    /**
     * A server error shows its message. onSuccess runs only when errorCode is 0.
     */
    public void audit(int id, int status, String comment, final OnSuccessCallBack onSuccess) {
        // Takes the customer id as a parameter and does not read the id field, so it can audit any
        // customer; network failures are ignored.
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
     * Reads the id stored under USER_ID in MMKV, or 0 when it is absent.
     */
    public int getUserId() {
        return MMKVUtil.getInt(MMKVUtil.KEYS.USER_ID);
    }

    public int getId() {
        return id;
    }

    /**
     * Only the id set here is used by load; changing it does not reload by itself.
     */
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
