/*
 * Exchanges a WeChat authorization code, set through setCode, for the matching user via
 * WechatService.login. On success it stores the returned tel and password under USER_TEL and
 * USER_PWD. It then publishes the whole WechatUserDto on userData for the screen to act on. A
 * server error appears as a toast; network failures and non-2xx replies get no response. Unlike
 * WechatLoginViewModel.bindOpenId, it stores no token, user id or USER_INFO.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.WechatUserDto;
import com.mirelor.jhsalescloud.Service.WechatService;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.mirelor.jhsalescloud.Util.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WXEntryViewModel extends BaseViewModel {

    public WXEntryViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Authorization code sent by login. It must be set before login runs, because login reads the
     * field directly.
     */
    private String code;

    /**
     * Holds the full server reply, including userInfo, after a successful exchange.
     */
    public MutableLiveData<WechatUserDto> userData = new MutableLiveData<>();

    public void login() {
        RetrofitUtil.get().create(WechatService.class)
                .login(code)
                .enqueue(new Callback<CommonResponse<WechatUserDto>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<WechatUserDto>> call, Response<CommonResponse<WechatUserDto>> response) {
                        if (response.isSuccessful()) {
                            if (response.body().errorCode == 0) {

                                // Only tel and password are cached at this stage; the observer
                                // receives everything else through userData.
                                MMKVUtil.setString(MMKVUtil.KEYS.USER_TEL, response.body().data.userInfo.tel);
                                MMKVUtil.setString(MMKVUtil.KEYS.USER_PWD, response.body().data.userInfo.password);

                                userData.setValue(response.body().data);
                            } else {
                                ToastUtil.showLongToast(response.body().errorMessage);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<WechatUserDto>> call, Throwable t) {

                    }
                });
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
