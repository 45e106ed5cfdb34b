/*
 * Receives the WeChat SDK's callbacks for a sign-in request. Creation, new intents and activity
 * results all pass their intent to the shared api's handleIntent, which calls back onReq or
 * onResp. onResp keeps the response and its code in static fields. On success it gives the code to
 * the view model, observes userData and calls login. The observer then routes to the WeChat login
 * page or saves the session and opens home.
 */
package com.mirelor.jhsalescloud.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mirelor.jhsalescloud.Application.MainApplication;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.ToastUtil;
import com.mirelor.jhsalescloud.ViewModel.WXEntryViewModel;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity<WXEntryViewModel> implements IWXAPIEventHandler {
    public static final String TAG = "WXEntryActivity";
    /**
     * Static, so the last authorization code stays readable from other classes after this activity
     * closes; each non-null response overwrites it.
     */
    public static String code;
    public static BaseResp resp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        //在此注册intent处理，否则 onReq 与 onResp 不会回调
        if (MainApplication.api.handleIntent(getIntent(), this) == false) {
            ToastUtil.showLongToast("参数不合法，未被SDK处理，退出");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 在此注册intent处理，否则 onReq 与 onResp 不会回调
        ToastUtil.showLongToast("WXEntryActivity--onActivityResult");
        MainApplication.api.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 在此注册intent处理，否则 onReq 与 onResp 不会回调
        ToastUtil.showLongToast("WXEntryActivity--onNewIntent");
        // Replacing the stored intent makes later getIntent calls return the newest intent instead
        // of the launch one.
        setIntent(intent);
        MainApplication.api.handleIntent(intent, this);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 实现 IWXAPIEventHandler 接口
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onReq(BaseReq baseReq) {
        ToastUtil.showLongToast("WXEntryActivity--onReq");
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            resp = baseResp;
            // The code is read by casting to SendAuth.Resp, so the response is expected to come
            // from an auth request.
            code = ((SendAuth.Resp) baseResp).code;
        }
        // Error codes other than these three cases get no toast and do not finish the activity.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //发送请求被拒绝
                ToastUtil.showLongToast("发送请求被拒绝");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                ToastUtil.showLongToast("用户取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                //用户已经同意授权
                getViewModel().setCode(code);
                getViewModel().userData.observe(this, dto -> {
                    // For an account that is not bound, the WeChat openid, avatar URL and nickname
                    // are passed to the login route.
                    if (!dto.isBinded) {
                        ARouter.getInstance().build("/wechat/login")
                                .withString("openid", dto.openid)
                                .withString("headimgurl", dto.headimgurl)
                                .withString("nickname", dto.nickname)
                                .navigation();
                    } else {
                        // For a bound account, the user id, the user info as JSON and the token
                        // are stored in MMKV before navigating home.
                        MMKVUtil.setInt(MMKVUtil.KEYS.USER_ID, dto.userInfo.id);
                        MMKVUtil.setString(MMKVUtil.KEYS.USER_INFO, new Gson().toJson(dto.userInfo));
                        MMKVUtil.setString(MMKVUtil.KEYS.USER_TOKEN, dto.token);
                        ARouter.getInstance().build("/home/index").navigation();
                    }
                    // Runs after either route, closing this activity on each userData emission.
                    finish();
                });
                getViewModel().login();
                break;
        }
    }
}
