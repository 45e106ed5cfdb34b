/*
 * Runs the login screen: it checks a phone number and requests an SMS code, and it submits a
 * login. The login carries phone, password, code, type, a mobile flag, the stored location and a
 * device id. On success, the token, serialized user info, user id, tel and password from the
 * response go into MMKVUtil. SettingListViewModel and OrderDetailViewModel read these values
 * later. modeData is set to 0 in onCreate, and the optional callbacks tell the caller how a
 * request ended.
 */
package com.mirelor.jhsalescloud.ViewModel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.mirelor.jhsalescloud.Common.BaseViewModel;
import com.mirelor.jhsalescloud.Dto.AuthLoginDto;
import com.mirelor.jhsalescloud.Dto.CommonResponse;
import com.mirelor.jhsalescloud.Service.AccountService;
import com.mirelor.jhsalescloud.Service.SmsService;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.RetrofitUtil;
import com.mirelor.jhsalescloud.Util.ToastUtil;
import com.mirelor.jhsalescloud.Util.ValidateUtil;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserLoginViewModel extends BaseViewModel {

    private String tel;
    private String password;
    /**
     * Login type, passed to the server unchanged.
     */
    private String type;
    /**
     * Defaults to "1" and is sent as the isMobile login parameter.
     */
    private String isMobile = "1";
    private String locInfo;
    /**
     * Starts true; only its getter and setter touch it.
     */
    private boolean sendable = true;
    private String code;

    public UserLoginViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Screen mode, set to 0 in onCreate and not changed again by this class.
     */
    public MutableLiveData<Integer> modeData = new MutableLiveData<>();

    @Override
    public void onCreate() {
        super.onCreate();

        modeData.setValue(0);
    }

    /**
     * The phone number is checked with ValidateUtil.isMobile before any request. An invalid number
     * shows an error on the parent activity and returns without calling the callback or the
     * server.
     */
    public void sendSms(OnSuccessCallBack onSuccess) {
        if (!ValidateUtil.isMobile(tel)) {
            getParentActivity().showError("请输入正确的手机号");
            return;
        }
        RetrofitUtil.get().create(SmsService.class)
                .send(tel)
                .enqueue(new Callback<CommonResponse<Object>>() {
                    // Each result of this request shows a toast: success, the server's
                    // errorMessage, a non-2xx reply, or a network failure.
                    @Override
                    public void onResponse(Call<CommonResponse<Object>> call, Response<CommonResponse<Object>> response) {
                        if (response.isSuccessful()) {
                            if (response.body().errorCode == 0) {
                                // The callback runs before the success toast and only when
                                // errorCode is 0.
                                if (onSuccess != null) {
                                    onSuccess.onSuccess();
                                }
                                ToastUtil.showLongToast("发送成功");
                            } else {
                                ToastUtil.showLongToast(response.body().errorMessage);
                            }
                        } else {
                            ToastUtil.showLongToast("发送失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<Object>> call, Throwable t) {
                        ToastUtil.showLongToast("发送失败");
                    }
                });
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsMobile() {
        return isMobile;
    }

    public void setIsMobile(String isMobile) {
        this.isMobile = isMobile;
    }

    /**
     * Builds a JSON object string by concatenation from the stored longitude, latitude and
     * address, each quoted as a string. For example, 31.2, 121.5 and address A give {"longitude":
     * "31.2","latitude": "121.5","address": "A"}.
     */
    public String getLocInfo() {
        return "{" +
                "\"longitude\": \"" + MMKVUtil.getDouble(MMKVUtil.KEYS.L_LONGITUDE) + "\"," +
                "\"latitude\": \"" + MMKVUtil.getDouble(MMKVUtil.KEYS.L_LATITUDE) + "\"," +
                "\"address\": \"" + MMKVUtil.getString(MMKVUtil.KEYS.L_ADDRESS) + "\"" +
                "}";
    }

    public void setLocInfo(String locInfo) {
        this.locInfo = locInfo;
    }

    /**
     * Reads each login field through its getter at call time. It adds the stored J_DEVICE_ID and
     * the fixed platform string "android".
     */
    public void login(OnSuccessCallBack onSuccess, OnFailCallBack onFail) {
        RetrofitUtil.get().create(AccountService.class)
                .login(getTel(), getPassword(), getCode(), getType(), getIsMobile(), getLocInfo(),
                        MMKVUtil.getString(MMKVUtil.KEYS.J_DEVICE_ID), "android")
                .enqueue(new Callback<CommonResponse<AuthLoginDto>>() {
                    @Override
                    public void onResponse(Call<CommonResponse<AuthLoginDto>> call, Response<CommonResponse<AuthLoginDto>> response) {
                        if (response.isSuccessful()) {
                            if (response.body().errorCode == 0) {

                                // Persists the session: userInfo as JSON for SettingListViewModel,
                                // the token, the user id read by OrderDetailViewModel.getUserId,
                                // and the tel and password from the response.
                                Gson gson = new Gson();
                                MMKVUtil.setString(MMKVUtil.KEYS.USER_INFO, gson.toJson(response.body().data.userInfo));
                                MMKVUtil.setString(MMKVUtil.KEYS.USER_TOKEN, response.body().data.token);
                                MMKVUtil.setInt(MMKVUtil.KEYS.USER_ID, response.body().data.userInfo.id);

                                MMKVUtil.setString(MMKVUtil.KEYS.USER_TEL, response.body().data.userInfo.tel);
                                MMKVUtil.setString(MMKVUtil.KEYS.USER_PWD, response.body().data.userInfo.password);
                                // onSuccess runs only after all the MMKVUtil setters have
                                // returned.
                                if (onSuccess != null) {
                                    onSuccess.onSuccess();
                                }
                            } else {
                                // On a server error, onFail runs before the message is shown. A
                                // non-2xx reply does the same with a fixed message, and a network
                                // failure calls onFail with no message.
                                if (onFail != null) {
                                    onFail.onFail();
                                }
                                getParentActivity().showError(response.body().errorMessage);
                            }
                        } else {
                            if (onFail != null) {
                                onFail.onFail();
                            }
                            getParentActivity().showError("登录失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse<AuthLoginDto>> call, Throwable t) {
                        if (onFail != null) {
                            onFail.onFail();
                        }
                    }
                });

    }

    public boolean isSendable() {
        return sendable;
    }

    public void setSendable(boolean sendable) {
        this.sendable = sendable;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
