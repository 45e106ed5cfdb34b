/*
 * Feeds the app the intents that other apps send it, then follows the activities it opens. These
 * are a WeChat login response and a push-notification broadcast. A login response is built with
 * the WeChat SDK's own classes and sent from a context that reports WeChat's package, so the app
 * receives it as it would on a device. Bound and unbound identities are told apart by the code
 * passed in, and binding goes through the SMS code flow, checked against the server's users.
 */
package com.mirelor.jhsalescloud;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.mirelor.jhsalescloud.Activity.HomeActivity;
import com.mirelor.jhsalescloud.Activity.OrderDetailActivity;
import com.mirelor.jhsalescloud.Activity.WechatLoginActivity;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.host.AppTest;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What other apps hand the app: WeChat's answer to a login request, and an opened push notification. */
public class WechatTest extends AppTest {

    /** WeChat answers the SendAuth.Req as it does: it starts the app's wxapi.WXEntryActivity with the response. */
    private void wechatAnswers(String code) {
        // A successful auth response carrying the code that the server maps to an identity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_xb_live_state";
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The response is addressed to this app's package.
        args.targetPkgName = app().getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The response goes into the bundle together with the token key the SDK expects beside it.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.launchMode = 0;
        // Reporting WeChat's package name makes the SDK send as if from WeChat.
        Context wechat = new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(wechat, args));
        // Starts the entry activity the SDK targeted and any screen it opens next.
        follow();
    }

    @Test
    public void wechatIconSaysWechatIsNotInstalled() {
        launch();
        // No WeChat app is installed under Robolectric, so the icon only shows the not-installed
        // toast.
        click(R.id.com_login_openid_iv_wechat);
        assertEquals("您手机尚未安装微信，请安装后再登录", toast());
    }

    @Test
    public void wechatCallbackForBoundIdentityLandsOnHome() {
        launch();
        wechatAnswers("wx-code-zhangsan");
        assertEquals(HomeActivity.class, current.getClass());
        // A code for an identity already bound to a user logs that user in at once and stores user
        // id 1.
        assertEquals(1, MMKVUtil.getInt(MMKVUtil.KEYS.USER_ID));
        waitForText("张三");
    }

    @Test
    public void wechatCallbackForUnboundIdentityOpensBindScreenAndBindingTelLandsOnHome() {
        launch();
        wechatAnswers("wx-code-newcomer");
        assertEquals(WechatLoginActivity.class, current.getClass());
        assertTrue(texts().contains("新朋友"));

        // A tel not starting with 1 is rejected before any SMS is requested.
        type(R.id.com_login_tel_et_tel, "23800000003");
        click(R.id.com_login_tel_tv_send);
        assertEquals("请输入正确的手机号", toast());
        type(R.id.com_login_tel_et_tel, "13800000003");
        click(R.id.com_login_tel_tv_send);
        waitUntil(() -> server.smsCodes.containsKey("13800000003"));
        String code = server.smsCodes.get("13800000003");

        // Types a code that surely differs from the real one: 1111 if the server sent 0000,
        // otherwise 0000.
        type(R.id.com_login_pwd_et_pwd, code.equals("0000") ? "1111" : "0000");
        click(R.id.com_login_action_btn_login);
        waitUntil(() -> "验证码错误".equals(toast()));
        assertEquals(WechatLoginActivity.class, follow().getClass());

        type(R.id.com_login_pwd_et_pwd, code);
        click(R.id.com_login_action_btn_login);
        // Binding is complete once user 3 holds a non-null openid; the check also covers an openid
        // present but set to JSON null.
        waitUntil(() -> server.find("users", 3).has("openid")
                && !server.find("users", 3).get("openid").isJsonNull());
        assertEquals("o-wx-newcomer-0002", server.find("users", 3).get("openid").getAsString());
        assertEquals(HomeActivity.class, follow().getClass());
        waitForText("王五");
    }

    @Test
    public void pushNotificationOpensItsOrder() {
        loginAs("13800000001");
        // The broadcast carries the order id and route as JSON in its extra; opening it shows
        // order 2, whose number is NO2 in OrderTest.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory(app().getPackageName()).setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"id\":2,\"url\":\"/order/detail\"}");
        app().sendBroadcast(opened);
        assertEquals(OrderDetailActivity.class, follow().getClass());
        waitForText("250305143000000001");
    }
}
