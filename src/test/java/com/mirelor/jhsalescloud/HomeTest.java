/*
 * Robolectric tests of the home screen and settings, run against the fake server's JSON data. The
 * server data is seeded before logging in by phone number. The tests check the dashboard figures
 * and the pending-audit badge, and that the figures refresh after a pause and resume. They also
 * check the function tiles for users with and without create permission, the web/PDF menu tiles,
 * renaming the user and logging out.
 */
package com.mirelor.jhsalescloud;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mirelor.jhsalescloud.Activity.CustomerCreateActivity;
import com.mirelor.jhsalescloud.Activity.HomeActivity;
import com.mirelor.jhsalescloud.Activity.OrderCreateActivity;
import com.mirelor.jhsalescloud.Activity.SettingListActivity;
import com.mirelor.jhsalescloud.Activity.UserLoginActivity;
import com.mirelor.jhsalescloud.Activity.WebViewActivity;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.mirelor.jhsalescloud.host.AppTest;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * The badge is looked up inside the tile tagged 审核 and not by id alone, since other tiles
     * reuse the same badge id.
     */
    private TextView auditBadge() {
        return current.getWindow().getDecorView().findViewWithTag("审核").findViewById(R.id.item_home_action_tv_num);
    }

    @Test
    public void dashboardShowsNameSalesAndPendingBadge() {
        // approved orders of the manager's team: 1,234,567.00 + 312.00 yuan
        server.find("orders", 1).addProperty("confirmPrice", 123456700);
        loginAs("13800000002");
        assertEquals(HomeActivity.class, current.getClass());
        waitUntil(() -> auditBadge().getVisibility() == View.VISIBLE
                && !"0".equals(this.<TextView>view(R.id.com_home_header_tv_cnum).getText().toString()));
        assertEquals("李经理", this.<TextView>view(R.id.com_home_header_tv_name).getText().toString());
        // 1,234,567 + 312 = 1,234,879, shown with thousands separators and no decimals.
        assertEquals("1,234,879", this.<TextView>view(R.id.com_home_header_tv_sales).getText().toString());
        // Four of the team's customers are counted before the changes.
        assertEquals("4", this.<TextView>view(R.id.com_home_header_tv_cnum).getText().toString());
        // pending: order 2, customers 5 and 7
        assertEquals("3", auditBadge().getText().toString());

        // back on Home (resumed) with nothing left to audit: the figures refresh and the badge hides
        server.find("orders", 2).addProperty("auditStatus", 2);
        server.find("customers", 5).addProperty("auditStatus", 2);
        server.find("customers", 7).addProperty("auditStatus", 3);
        // Pausing and then resuming the activity triggers the reload on return to the home screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(current);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(current);
        waitUntil(() -> auditBadge().getVisibility() == View.GONE
                && "5".equals(this.<TextView>view(R.id.com_home_header_tv_cnum).getText().toString()));
        // Order 2, now approved, adds 1,440: 1,234,879 + 1,440 = 1,236,319.
        assertEquals("1,236,319", this.<TextView>view(R.id.com_home_header_tv_sales).getText().toString());
    }

    @Test
    public void functionTilesFollowCreatePermissions() {
        Activity home = loginAs("13800000001");
        assertTrue(texts().containsAll(Arrays.asList("创建订单", "创建客户", "订单查询", "客户查询", "审核")));
        clickText("创建订单");
        assertEquals(OrderCreateActivity.class, follow().getClass());
        current = home;
        clickText("创建客户");
        assertEquals(CustomerCreateActivity.class, follow().getClass());

        loginAs("13800000003");
        assertEquals(HomeActivity.class, current.getClass());
        assertTrue(texts().containsAll(Arrays.asList("订单查询", "客户查询", "审核")));
        assertFalse(texts().contains("创建订单"));
        assertFalse(texts().contains("创建客户"));
    }

    @Test
    public void menuTileOpensWebPageOrPdf() throws Exception {
        Activity home = loginAs("13800000001");
        waitForText("产品手册");
        assertTrue(texts().contains("公司新闻"));
        // Only some of the server's menu entries are shown as tiles.
        assertFalse(texts().contains("旧版入口"));

        clickText("公司新闻");
        assertEquals(WebViewActivity.class, follow().getClass());
        assertTrue(texts().contains("公司新闻"));
        WebView web = view(R.id.activity_web_view_wv);
        assertEquals("https://www.example.com/news.html", shadowOf(web).getLastLoadedUrl());

        current = home;
        clickText("产品手册");
        assertEquals(WebViewActivity.class, follow().getClass());
        web = view(R.id.activity_web_view_wv);
        // A PDF is opened through the bundled viewer page, with the document's URL passed as the
        // query string.
        assertEquals("file:///android_asset/index.html?https://www.example.com/docs/catalog.pdf",
                shadowOf(web).getLastLoadedUrl());
        // the page draws it with pdf.js, which the build puts beside it
        assertTrue(Arrays.asList(app().getAssets().list(""))
                .containsAll(Arrays.asList("index.html", "pdf.min.js", "pdf.worker.min.js")));
    }

    @Test
    public void editMyName() {
        loginAs("13800000001");
        clickText("设置");
        assertEquals(SettingListActivity.class, follow().getClass());
        assertTrue(texts().contains("张三"));
        clickText("我的姓名");
        assertEquals("张三", this.<TextView>view(R.id.popup_edit_name_et_name).getText().toString());
        type(R.id.popup_edit_name_et_name, "张小三");
        click(R.id.popup_edit_name_btn_confirm);
        waitForText("张小三");
        assertFalse(texts().contains("修改姓名"));
        assertEquals("张小三", server.find("users", 1).get("name").getAsString());
        assertTrue(MMKVUtil.getString(MMKVUtil.KEYS.USER_INFO).contains("张小三"));
    }

    @Test
    public void logOut() {
        loginAs("13800000001");
        clickText("设置");
        Activity settings = follow();
        clickText("退出登录");
        Intent next = shadowOf(app()).peekNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        // Only the two task flags are masked out and compared, so any other flags on the intent do
        // not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(UserLoginActivity.class, follow().getClass());
        assertTrue(settings.isFinishing());
        // Logging out clears the stored phone and password to empty strings.
        assertEquals("", MMKVUtil.getString(MMKVUtil.KEYS.USER_TEL));
        assertEquals("", MMKVUtil.getString(MMKVUtil.KEYS.USER_PWD));

        // With the credentials gone, a fresh launch goes to the login screen.
        assertEquals(UserLoginActivity.class, launch().getClass());
    }
}
