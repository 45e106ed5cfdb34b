/*
 * Links a WeChat openid to a phone account. sendSms requests a verification code for tel, and
 * bindOpenId then submits tel, the received code and openid together. A successful bind stores the
 * same session data as UserLoginViewModel.login and then runs the caller's callback. That data is
 * the user id, serialized userInfo, token, tel and password. The fields are read at call time, so
 * setTel, setCode and setOpenid must come before the calls that use them. Server errors appear as
 * toasts, while non-2xx replies and network failures get no response.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Dto.WechatUserDto;
import com.mirelor.jhsalescloud.Service.SmsService;
import com.mirelor.jhsalescloud.Service.WechatService;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.mirelor.jhsalescloud.Util.ToastUtil;
import com.mirelor.jhsalescloud.Util.ValidateUtil;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WechatLoginViewModel extends BaseViewModel {

    private String tel;
    private String code;
    /**
     * Identifier of the WeChat account to bind, sent unchanged by bindOpenId.
     */
    private String openid;

    /**
     * Starts true; only its getter and setter touch it.
     */
    private boolean sendable = true;

    public WechatLoginViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Nothing is checked locally here; tel, code and openid go to the server as they are.
     */
    public void bindOpenId(OnSuccessCallBack onSuccess) {
        RetrofitUtil.get().create(WechatService.class)
                .bind(tel, code, openid)
                .enqueue(new Callback<CommonResponse<WechatUserDto>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<WechatUserDto>> call, Response<CommonResponse<WechatUserDto>> response) {
                        if (response.isSuccessful()) {
                            if (response.body().errorCode == 0) {

                                // These writes mirror UserLoginViewModel.login. Later screens find
                                // the same user id, USER_INFO, token and credentials whichever
                                // flow signed in.
                                MMKVUtil.setInt(MMKVUtil.KEYS.USER_ID, response.body().data.userInfo.id);
                                Gson gson = new Gson();
                                MMKVUtil.setString(MMKVUtil.KEYS.USER_INFO, gson.toJson(response.body().data.userInfo));
                                MMKVUtil.setString(MMKVUtil.KEYS.USER_TOKEN, response.body().data.token);
                                MMKVUtil.setString(MMKVUtil.KEYS.USER_TEL, response.body().data.userInfo.tel);
                                MMKVUtil.setString(MMKVUtil.KEYS.USER_PWD, response.body().data.userInfo.password);

                                // The callback runs only when errorCode is 0, and only after the
                                // session values are stored.
                                if (onSuccess != null) {
                                    onSuccess.onSuccess();
                                }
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

    /**
     * Checks the phone number like UserLoginViewModel.sendSms, but success shows no toast here.
     * Only a server errorMessage is toasted, and the callback runs only when errorCode is 0.
     */
    public void sendSms(OnSuccessCallBack onSuccess) {
        if (!ValidateUtil.isMobile(tel)) {
            getParentActivity().showError("请输入正确的手机号");
            return;
        }

        RetrofitUtil.get().create(SmsService.class)
                .send(tel)
                .enqueue(new Callback<CommonResponse<Object>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<Object>> call, Response<CommonResponse<Object>> response) {
                        if (response.isSuccessful()) {
                            if (response.body().errorCode == 0) {
                                if (onSuccess != null) {
                                    onSuccess.onSuccess();
                                }
                            } else {
                                ToastUtil.showLongToast(response.body().errorMessage);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<Object>> call, Throwable t) {
                    }
                });
    }

    public boolean isSendable() {
        return sendable;
    }

    public void setSendable(boolean sendable) {
        this.sendable = sendable;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
