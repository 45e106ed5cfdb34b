/*
 * Sets up process-wide services once, before any screen starts: local storage, the context
 * holders, routing, push, and the shared WeChat API.
 */
package com.mirelor.jhsalescloud.Application;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.AppUtil;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;

public class MainApplication extends Application {

    public static IWXAPI api;

    /**
     * WeChat AppID, read from the wechat_app_id setting.
     */
    public static String APP_ID;

    @Override
    public void onCreate() {
        super.onCreate();
        // Storage and context holders come first, since RetrofitUtil reads AppUtil's context to
        // build its base URL.
        MMKVUtil.init(this);
        ToastUtil.setContext(this);
        AppUtil.setContext(this);
        ARouter.init(this);
        JPushInterface.init(this);

        APP_ID = getString(R.string.wechat_app_id);
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // Registers under the same APP_ID the client was created with.
        api.registerApp(APP_ID);
    }
}
