/*
 * Drives the login screens end to end through AppTest: each test launches the app with or without
 * a tel and password saved in MMKV, taps the login controls, then checks the toast, the activity
 * follow() settles on and what the test server recorded. Because the login request answers
 * asynchronously, success is detected by waiting on a stored token or a server record rather than
 * by reading the screen at once.
 */
package com.mirelor.jhsalescloud;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.jhsalescloud.Activity.HomeActivity;
import com.mirelor.jhsalescloud.Activity.UserLoginActivity;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.host.AppTest;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    /**
     * Clears the location fix that the location test installs, so the tests that run after it
     * launch with no fix.
     */
    @After
    public void noFix() {
        LocationClient.setHostLocation(null);
    }

    @Test
    public void launchOpensLoginWithoutSavedCredentialsAndHomeWithThem() {
        assertEquals(UserLoginActivity.class, launch().getClass());
        assertTrue(texts().contains("请输入您的手机号"));

        MMKVUtil.setString(MMKVUtil.KEYS.USER_TEL, "13800000001");
        MMKVUtil.setString(MMKVUtil.KEYS.USER_PWD, "stale");
        // A saved tel with a wrong saved password still ends on the login screen, with the error
        // toast from the failed automatic login.
        assertEquals(UserLoginActivity.class, launch().getClass());
        assertEquals("手机号或密码错误", toast());

        assertEquals(HomeActivity.class, loginAs("13800000001").getClass());
        waitForText("张三");

        // the server out of reach: the saved login fails and the login screen opens
        server.stop();
        assertEquals(UserLoginActivity.class, loginAs("13800000001").getClass());
        assertEquals("当前网络不可用", toast());
    }

    @Test
    public void logInWithTelAndPassword() {
        launch();
        type(R.id.com_login_tel_et_tel, "13800000002");
        type(R.id.com_login_pwd_et_pwd, "654321");
        click(R.id.com_login_action_btn_login);
        // A wrong password leaves the login screen in place; follow() shows that no other activity
        // was started.
        waitUntil(() -> "手机号或密码错误".equals(toast()));
        assertEquals(UserLoginActivity.class, follow().getClass());

        type(R.id.com_login_pwd_et_pwd, "123456");
        click(R.id.com_login_action_btn_login);
        // A successful login shows up as the token it stores, so the wait is on MMKV rather than
        // on a toast.
        waitUntil(() -> !MMKVUtil.getString(MMKVUtil.KEYS.USER_TOKEN).isEmpty());
        assertEquals(HomeActivity.class, follow().getClass());
        waitForText("李经理");
    }

    @Test
    public void requestSmsCodeAndLogInWithIt() {
        launch();
        clickText("短信验证登录");
        assertTrue(texts().contains("请输入短信验证码"));
        type(R.id.com_login_tel_et_tel, "1380000000");
        click(R.id.com_login_tel_tv_send);
        // The ten-digit tel is rejected before any request is made, so the toast is read without
        // waiting and the server later holds only one code.
        assertEquals("请输入正确的手机号", toast());

        type(R.id.com_login_tel_et_tel, "13800000001");
        click(R.id.com_login_tel_tv_send);
        waitUntil(() -> "发送成功".equals(toast()));
        assertEquals(1, server.smsCodes.size());
        String code = server.smsCodes.get("13800000001");

        // Types a code that surely differs from the real one: 1111 if the server sent 0000,
        // otherwise 0000.
        type(R.id.com_login_pwd_et_pwd, code.equals("0000") ? "1111" : "0000");
        click(R.id.com_login_action_btn_login);
        waitUntil(() -> "验证码错误".equals(toast()));
        assertEquals(UserLoginActivity.class, follow().getClass());

        type(R.id.com_login_pwd_et_pwd, code);
        click(R.id.com_login_action_btn_login);
        waitUntil(() -> !MMKVUtil.getString(MMKVUtil.KEYS.USER_TOKEN).isEmpty());
        assertEquals(HomeActivity.class, follow().getClass());
        waitForText("张三");
    }

    @Test
    public void locationFixIsStoredAndSentWithLogin() {
        BDLocation fix = new BDLocation();
        fix.setLocationDescribe("在朝阳公园附近");
        fix.setLatitude(39.94);
        fix.setLongitude(116.48);
        LocationClient.setHostLocation(fix);
        // a fix without an ad code keeps its place, with no region
        launch();
        assertEquals("在朝阳公园附近", MMKVUtil.getString(MMKVUtil.KEYS.L_ADDRESS));
        // A fix without an ad code stores no region ids, so the city id reads back as 0.
        assertEquals(0, MMKVUtil.getInt(MMKVUtil.KEYS.L_CITY_ID));
        fix.setAdCode("110105");
        launch();
        // The expected ids keep the first two and the first four digits of ad code 110105 and zero
        // the rest, giving 110000 and 110100; the district id is the whole code.
        assertEquals(110000, MMKVUtil.getInt(MMKVUtil.KEYS.L_PROVINCE_ID));
        assertEquals(110100, MMKVUtil.getInt(MMKVUtil.KEYS.L_CITY_ID));
        assertEquals(110105, MMKVUtil.getInt(MMKVUtil.KEYS.L_DISTRICT_ID));

        type(R.id.com_login_tel_et_tel, "13800000001");
        type(R.id.com_login_pwd_et_pwd, "123456");
        click(R.id.com_login_action_btn_login);
        waitUntil(() -> server.find("users", 1).has("locInfo"));
        // The server keeps locInfo on user 1 as a JSON string, so it is parsed again before its
        // fields are compared.
        JsonObject sent = new JsonParser().parse(server.find("users", 1).get("locInfo").getAsString()).getAsJsonObject();
        assertEquals(116.48, sent.get("longitude").getAsDouble(), 1e-9);
        assertEquals(39.94, sent.get("latitude").getAsDouble(), 1e-9);
        assertEquals("在朝阳公园附近", sent.get("address").getAsString());
    }
}
