/*
 * Attempts automatic login with the phone and password saved in MMKV. If either is missing, it
 * routes to "/user/login" and never touches the view model. Otherwise it fills UserLoginViewModel
 * with the credentials, type "password" and isMobile "1", then calls login. The first callback
 * opens "/home/index" and the second opens "/user/login".
 */
package com.mirelor.jhsalescloud.Activity;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.StringUtil;
import com.mirelor.jhsalescloud.ViewModel.UserLoginViewModel;

public class UserAuthActivity extends BaseActivity<UserLoginViewModel> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_auth);

        String tel = MMKVUtil.getString(MMKVUtil.KEYS.USER_TEL);
        String password = MMKVUtil.getString(MMKVUtil.KEYS.USER_PWD);

        // The early return keeps login from running with blank credentials; this activity is not
        // finished on either path.
        if (StringUtil.isNullOrEmpty(tel) || StringUtil.isNullOrEmpty(password)) {
            ARouter.getInstance().build("/user/login").navigation();
            return;
        }

        getViewModel().setTel(tel);
        getViewModel().setPassword(password);
        getViewModel().setType("password");
        getViewModel().setIsMobile("1");

        getViewModel().login(() -> {
            ARouter.getInstance().build("/home/index").navigation();
        }, () -> {
            ARouter.getInstance().build("/user/login").navigation();
        });
    }
}
