/*
 * Binds a WeChat account to a phone number verified by SMS code; the account's openid, avatar URL
 * and nickname arrive as router extras. The avatar and nickname are shown in the header, and the
 * phone and code fields push their text into WechatLoginViewModel. The send link starts a
 * 60-second countdown once sendSms reports back. The action button calls bindOpenId with the
 * openid handed over at start, and on success opens the home screen and closes this one. The
 * WeChat icon and its label lead back instead.
 */
package com.mirelor.jhsalescloud.Activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mirelor.jhsalescloud.Common.BaseActivity;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.ViewModel.WechatLoginViewModel;
import com.squareup.picasso.Picasso;

/**
 * Des：绑定微信
 */
@Route(path = "/wechat/login")
public class WechatLoginActivity extends BaseActivity<WechatLoginViewModel> {
    /**
     * These three fields are filled by the router injection in onCreate and are null when an extra
     * was not supplied.
     */
    @Autowired
    String openid;
    @Autowired
    String headimgurl;
    @Autowired
    String nickname;

    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_login);
        // Must run before headimgurl, nickname and openid are used below.
        ARouter.getInstance().inject(this);

        ImageView avatarIv = findViewById(R.id.activity_wechat_login_header).findViewById(R.id.com_wechat_login_header_iv_avatar);
        // Picasso loads the avatar into the header image asynchronously.
        Picasso.get().load(headimgurl).into(avatarIv);
        TextView nickNameTv = findViewById(R.id.activity_wechat_login_header).findViewById(R.id.com_wechat_login_header_tv_name);
        nickNameTv.setText(nickname);

        EditText telEt = findViewById(R.id.activity_wechat_login_tel).findViewById(R.id.com_login_tel_et_tel);
        TextView tvSend = findViewById(R.id.activity_wechat_login_tel).findViewById(R.id.com_login_tel_tv_send);
        EditText pwdEt = findViewById(R.id.activity_wechat_login_pwd).findViewById(R.id.com_login_pwd_et_pwd);

        Button actionBtn = findViewById(R.id.activity_wechat_login_action).findViewById(R.id.com_login_action_btn_login);
        TextView modeTv = findViewById(R.id.activity_wechat_login_action).findViewById(R.id.com_login_action_tv_mode);
        // Only SMS-code verification is offered here, so the login-mode switch is hidden.
        modeTv.setVisibility(View.GONE);
        ImageView wechatIcon = findViewById(R.id.activity_wechat_login_openid).findViewById(R.id.com_login_openid_iv_wechat);
        TextView accountLoginTv = findViewById(R.id.activity_wechat_login_openid).findViewById(R.id.com_login_openid_tv_wechat);

        telEt.setHint("请输入您的手机号");
        // Gives the phone field a number keypad; the signed flag also allows a minus sign.
        telEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        pwdEt.setHint("请输入短信验证码");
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
        pwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This field only ever carries the SMS code, so only the code is set on the
                // ViewModel.
                getViewModel().setCode(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // The WeChat slot is reused as a way back to account-and-password login: both the icon and
        // its label call back().
        wechatIcon.setImageDrawable(getResources().getDrawable(R.mipmap.jh_login_ap));
        accountLoginTv.setText("账密登录");
        wechatIcon.setOnClickListener(v -> {
            back();
        });
        accountLoginTv.setOnClickListener(v -> {
            back();
        });

        // Created once before the send link is wired, so the sendSms callback and onDestroy always
        // find a timer. Each tick marks the ViewModel unsendable; for example, 59,400 ms left
        // shows "59S".
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String value = String.valueOf((int)(millisUntilFinished / 1000));
                tvSend.setText(Html.fromHtml("<font color=\"#FC8463\">" + value +"S</font><font color=\"#E8E8E8\">后重发</font>"));
                getViewModel().setSendable(false);
            }

            @Override
            public void onFinish() {
                // When the timer finishes, the link shows its send text again and sending is
                // allowed again.
                tvSend.setText(Html.fromHtml("<font color=\"#A6CB6E\">发送验证码</font>"));
                getViewModel().setSendable(true);
            }
        };
        // Taps during a countdown are ignored, and the countdown starts only from sendSms's
        // callback.
        tvSend.setOnClickListener(v-> {
            if (getViewModel().isSendable()) {
                getViewModel().sendSms(() -> {
                    countDownTimer.start();
                });
            }
        });

        // The openid is handed to the ViewModel before any tap, so bindOpenId has it when the
        // button is pressed.
        getViewModel().setOpenid(openid);
        actionBtn.setOnClickListener(v -> {
            getViewModel().bindOpenId(() -> {
                // 绑定成功则登录
                ARouter.getInstance().build("/home/index").navigation();
                // Finishing closes this binding screen after the home screen is opened, so it does
                // not stay behind the home screen.
                finish();
            });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise keep updating this finished screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
