/*
 * Supplies the home screen with the signed-in user, pending-review and sales-summary statistics,
 * and the enabled menu entries, each through its own LiveData. Each time the owner resumes, the
 * user is re-read from local storage and both statistics are requested again. The menu is fetched
 * only when loadMenuList is called. The two statistics requests run asynchronously, so their
 * results may arrive in either order.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.MenuDto;
import com.mirelor.jhsalescloud.Dto.PendingReviewDto;
import com.mirelor.jhsalescloud.Dto.SalesSummaryDto;
import com.mirelor.jhsalescloud.Dto.UserDto;
import com.mirelor.jhsalescloud.Service.MenuService;
import com.mirelor.jhsalescloud.Service.StatisticService;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeViewModel extends BaseViewModel {

    public MutableLiveData<UserDto> userData = new MutableLiveData<>();
    public MutableLiveData<PendingReviewDto> reviewData = new MutableLiveData<>();
    public MutableLiveData<SalesSummaryDto> salesData = new MutableLiveData<>();

    public MutableLiveData<List<MenuDto>> menuList = new MutableLiveData<>();

    public HomeViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read synchronously from storage, so userData is set before either network answer
        // arrives.
        loadUserInfo();
        loadPendingReview();
        loadSalesSummary();
    }

    public void loadUserInfo(){
        userData.setValue(getUser());
    }

    public void loadPendingReview(){
        StatisticService service = RetrofitUtil.get().create(StatisticService.class);
        service.loadPendingReview().enqueue(new Callback<CommonResponse<PendingReviewDto>>() {
            @Override
            public void onResponse(Call<CommonResponse<PendingReviewDto>> call, Response<CommonResponse<PendingReviewDto>> response) {
                // A network failure, non-2xx status or non-zero errorCode leaves reviewData at its
                // previous value and shows no message.
                if(response.isSuccessful()){
                    if(response.body().errorCode == 0)
                        reviewData.setValue(response.body().data);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<PendingReviewDto>> call, Throwable t) {

            }
        });
    }

    public void loadSalesSummary(){
        StatisticService service = RetrofitUtil.get().create(StatisticService.class);
        service.loadSalesSummary().enqueue(new Callback<CommonResponse<SalesSummaryDto>>() {
            @Override
            public void onResponse(Call<CommonResponse<SalesSummaryDto>> call, Response<CommonResponse<SalesSummaryDto>> response) {
                // As with the review count, any failure leaves salesData unchanged and silent.
                if(response.isSuccessful()){
                    if(response.body().errorCode == 0){
                        salesData.setValue(response.body().data);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<SalesSummaryDto>> call, Throwable t) {

            }
        });
    }

    public void loadMenuList(){
        MenuService service = RetrofitUtil.get().create(MenuService.class);
        // Asks only for menu entries flagged enabled. Unlike the statistics, a non-zero errorCode
        // is shown through the parent activity.
        service.list("{\"isEnable\":1}").enqueue(new Callback<CommonResponse<List<MenuDto>>>() {
            @Override
            public void onResponse(Call<CommonResponse<List<MenuDto>>> call, Response<CommonResponse<List<MenuDto>>> response) {
                if(response.isSuccessful()){
                    if(response.body().errorCode == 0){
                        menuList.setValue(response.body().data);
                    }else
                        getParentActivity().showError(response.body().errorMessage);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse<List<MenuDto>>> call, Throwable t) {

            }
        });
    }

    public UserDto getUser(){
        // The user is kept as a JSON string under USER_INFO and parsed on every call, so each call
        // builds a new UserDto.
        String user = MMKVUtil.getString(MMKVUtil.KEYS.USER_INFO);
        Gson gson = new Gson();
        return gson.fromJson(user, UserDto.class);
    }
}
