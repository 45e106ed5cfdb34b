/*
 * Runs the phone login screen, which switches between password login and SMS-code login and also
 * offers WeChat authorization. Each change in the phone and password fields is pushed into
 * UserLoginViewModel. The modeData observer rewires the shared second field, the send link and the
 * mode link whenever the mode value changes. The SMS countdown lives in a field: the mode-switch
 * click creates it, the send link starts it once sendSms reports back, and onDestroy cancels it. A
 * successful login routes to the home screen.
 */
package com.mirelor.jhsalescloud.Activity;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mirelor.jhsalescloud.Application.MainApplication;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.AppUtil;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.Util.StatusBarUtil;
import com.mirelor.jhsalescloud.Util.ToastUtil;
import com.mirelor.jhsalescloud.ViewModel.UserLoginViewModel;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import qiu.niorgai.StatusBarCompat;

/**
 * Des：登录
 */
@Route(path = "/user/login")
public class UserLoginActivity extends BaseActivity<UserLoginViewModel> {
    /**
     * Null until the user first taps the SMS-login link in password mode; each such tap replaces
     * it with a new 60-second timer.
     */
    private CountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        getLocation();

        StatusBarCompat.setStatusBarColor(this, getResourceColor(R.color.colorWhite));
        StatusBarUtil.setStatusTextColor(true, this);
        Button loginBtn = findViewById(R.id.activity_user_login_btn).findViewById(R.id.com_login_action_btn_login);
        EditText telEt = findViewById(R.id.activity_user_login_tel).findViewById(R.id.com_login_tel_et_tel);
        telEt.setHint("请输入您的手机号");
        TextView headerVersion = findViewById(R.id.activity_user_login_header).findViewById(R.id.com_login_header_tv_version);
        String verName = AppUtil.getVerName() + "(" + Build.MODEL+")";
        headerVersion.setText("v " +verName);
        EditText pwdEt = findViewById(R.id.activity_user_login_pwd).findViewById(R.id.com_login_pwd_et_pwd);
        ImageView pwdIcon = findViewById(R.id.activity_user_login_pwd).findViewById(R.id.com_login_pwd_iv_icon);
        TextView tvSend = findViewById(R.id.activity_user_login_tel).findViewById(R.id.com_login_tel_tv_send);
        TextView modeTv = findViewById(R.id.activity_user_login_btn).findViewById(R.id.com_login_action_tv_mode);
        ImageView wechatIcon = findViewById(R.id.activity_user_login_openid).findViewById(R.id.com_login_openid_iv_wechat);
        // Makes password login the starting type on the ViewModel, matching mode 0 below.
        getViewModel().setType("password");
        // Mode 0 means password login, and any other value means SMS-code login. Both modes share
        // one EditText, so each branch resets its icon, hint, input type and length filter.
        getViewModel().modeData.observe(this, mode->{
            if(mode == 0){
                getViewModel().setType("password");
                pwdIcon.setImageDrawable(getResourceDrawable(R.mipmap.jh_message));
                tvSend.setVisibility(View.GONE);
                AppUtil.isDebug(this);
                pwdEt.setHint("请输入登录密码");
                // The password variation masks the typed characters, and the 100-character filter
                // replaces the 4-digit limit that SMS mode sets.
                pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                InputFilter lengthFilter = new InputFilter.LengthFilter(100);
                pwdEt.setFilters(new InputFilter[]{lengthFilter});
                modeTv.setText("短信验证登录");
                // Switching to SMS mode also builds the countdown here, so the send link in the
                // other branch has a timer to start.
                modeTv.setOnClickListener(v -> {
                    getViewModel().modeData.setValue(1);

                    countDownTimer = new CountDownTimer(60000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division drops the remainder, so 59,400 ms left shows "59S"
                            // followed by the grey resend text; marking the ViewModel unsendable
                            // on every tick keeps the link disabled while the timer runs.
                            String value = String.valueOf((int)(millisUntilFinished / 1000));
                            tvSend.setText(Html.fromHtml("<font color=\"#FC8463\">" + value +"S</font><font color=\"#E8E8E8\">后重发</font>"));
                            getViewModel().setSendable(false);
                        }

                        @Override
                        public void onFinish() {
                            // Once the minute is up, the link reads as a send action again and the
                            // ViewModel allows another sendSms.
                            tvSend.setText(Html.fromHtml("<font color=\"#FB1F2D\">发送验证码</font>"));
                            getViewModel().setSendable(true);
                        }
                    };
                });
            }else {
                // Clearing the field keeps a typed password from carrying over as a code, and it
                // also fires the watcher below, so both password and code in the ViewModel become
                // empty.
                getViewModel().setType("code");
                pwdIcon.setImageDrawable(getResourceDrawable(R.mipmap.jh_message));
                pwdEt.setText("");
                pwdEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                InputFilter lengthFilter = new InputFilter.LengthFilter(4);
                pwdEt.setFilters(new InputFilter[]{lengthFilter});
                pwdEt.setHint("请输入短信验证码");

                tvSend.setVisibility(View.VISIBLE);
                // Taps are ignored while sendable is false, that is, during a running countdown.
                // The timer starts only from sendSms's callback, not on the tap itself.
                tvSend.setOnClickListener(v-> {
                    if (getViewModel().isSendable()) {
                        getViewModel().sendSms(() -> {
                            countDownTimer.start();
                        });
                    }
                });
                modeTv.setText("账号密码登录");

                modeTv.setOnClickListener(v -> {
                    getViewModel().modeData.setValue(0);
                });
            }
        });

        // The JPush registration ID is saved to MMKV before login is called. The success callback
        // routes to /home/index.
        loginBtn.setOnClickListener(v -> {
            MMKVUtil.setString(MMKVUtil.KEYS.J_DEVICE_ID, JPushInterface.getRegistrationID(this));
            getViewModel().login(()->{
                ARouter.getInstance().build("/home/index").navigation();
            }, null);
        });
        // Copies every change of the phone field into the ViewModel, so it always holds the
        // current text.
        telEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getViewModel().setTel(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        // One field serves both modes, so the same text is stored as both password and code, and
        // the ViewModel holds the current value whichever login type is set.
        pwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getViewModel().setPassword(s.toString());
                getViewModel().setCode(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        AppUtil.isDebug(this);
        // The WeChat API object is shared on MainApplication and created on the first tap if it is
        // still null. If no WeChat client is installed, the tap only shows a toast.
        wechatIcon.setOnClickListener(v -> {
            if (MainApplication.api == null) {
                MainApplication.api = WXAPIFactory.createWXAPI(this, MainApplication.APP_ID, true);
            }
            if (!MainApplication.api.isWXAppInstalled()) {
                ToastUtil.showLongToast("您手机尚未安装微信，请安装后再登录");
                return;
            }
            // Registers the app ID, then sends an authorization request for the snsapi_userinfo
            // scope with a fixed state string.
            MainApplication.api.registerApp(MainApplication.APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_xb_live_state";
            MainApplication.api.sendReq(req);
        });
    }

    /**
     * countDownTimer is still null if the user never entered SMS mode, which is why it is checked
     * before cancelling.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise keep updating this finished screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
