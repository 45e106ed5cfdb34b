/*
 * Robolectric tests that drive the customer list, detail and create/edit form screens through
 * their views, against a fake server whose JSON data (`server.data`) the tests seed beforehand and
 * inspect afterwards. Each test logs in, calls `follow()` after every step that opens a screen,
 * and then works on `current` through the private helpers, with `waitUntil` polling while server
 * answers arrive. Views are found by their text or hint in a depth-first walk that skips anything
 * not visible. `click` climbs to the nearest clickable ancestor, while `tap` sends real touch
 * events so that an overlay takes the touch. The data helpers clone a seed customer to lengthen
 * the list and reduce stored customers to the form's fields for comparison.
 */
package com.mirelor.jhsalescloud;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.jhsalescloud.Activity.CustomerCreateActivity;
import com.mirelor.jhsalescloud.Activity.CustomerDetailActivity;
import com.mirelor.jhsalescloud.host.AppTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer screens: the list (search, type filter, refresh, paging), the detail, create, edit, cancel. */
public class CustomerTest extends AppTest {

    @Test
    public void customerListSearchesByNameNoSupplierAndFiltersByType() {
        openList();
        assertEquals(Arrays.asList("文三路超市", "城西小馆", "滨江便利店", "西湖二批商行", "杭州鑫源商贸有限公司"), names());

        type(R.id.com_list_query_et_keyword, "城西");
        query(Arrays.asList("城西小馆"));

        // Tapping the keyword label opens the mode choice, so each mode switch needs this tap
        // before the option text.
        click(R.id.com_list_query_tv_keyword);
        clickText("按客户编号");
        type(R.id.com_list_query_et_keyword, "KH0004");
        query(Arrays.asList("滨江便利店"));

        click(R.id.com_list_query_tv_keyword);
        clickText("按供应商名字");
        type(R.id.com_list_query_et_keyword, "西湖二批");
        // In supplier mode the match is on the suppliers' names, so the two customers supplied by
        // 西湖二批商行 come back, not that customer itself.
        query(Arrays.asList("城西小馆", "滨江便利店"));

        // the type row: 零售店 (type 1), together with an empty keyword
        type(R.id.com_list_query_et_keyword, "");
        click(R.id.com_list_query_tv_expand);
        assertEquals(View.VISIBLE, view(R.id.com_list_query_et_ctype).getVisibility());
        click(R.id.com_list_query_et_ctype);
        // The type options come from the server, so the test waits for one of them before picking.
        waitForText("二批商");
        clickText("零售店");
        assertEquals("零售店", ((TextView) view(R.id.com_list_query_et_ctype)).getText().toString());
        query(Arrays.asList("文三路超市", "滨江便利店"));

        // Clearing resets both the keyword mode and the type, so the next query returns the full
        // list of five again.
        click(R.id.com_list_query_tv_clear);
        query(Arrays.asList("文三路超市", "城西小馆", "滨江便利店", "西湖二批商行", "杭州鑫源商贸有限公司"));
    }

    @Test
    public void customerListRefreshesAndLoadsMoreUntilTheTotal() {
        addCustomers(8, "新客户"); // 13 of 张三's customers: pages of 10
        openList();
        assertEquals(10, rows());
        // Rows are newest first: the last copy added, 新客户8, heads the first page.
        assertEquals("新客户8", names().get(0));

        pullUp();
        // The second page holds the remaining 3 rows, making 10 + 3 = 13.
        waitUntil(() -> rows() == 13);
        toEnd();
        assertEquals("杭州鑫源商贸有限公司", names().get(names().size() - 1));

        // all 13 are shown: with 10 more on the server since, a further pull asks for no page beyond that total
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        addCustomers(10, "后来客户");
        pullUp();
        long end = System.currentTimeMillis() + 1500; // time for an answer, were a page asked for
        while (System.currentTimeMillis() < end) idle();
        assertEquals(13, rows());

        ((RecyclerView) view(R.id.com_customer_list_rv)).scrollToPosition(0);
        idle();
        // Refresh starts over at page one: with 23 customers stored, only 10 rows remain, and the
        // latest copy, 后来客户10, comes first.
        pull(R.id.com_customer_list_refresh, true);
        waitUntil(() -> names().indexOf("后来客户10") == 0);
        assertEquals(10, rows());
    }

    @Test
    public void customerDetailShowsTheServersData() {
        openList();
        rowButton("滨江便利店", R.id.item_customer_list_btn_view);
        follow();
        assertEquals(CustomerDetailActivity.class, current.getClass());
        waitForText("KH0004(滨江便利店)");
        List<String> texts = texts();
        for (String s : new String[]{"华东大区 浙江省 杭州市 滨江区 滨盛路66号", "传统渠道", "零售店", "正常营业",
                "郑店长(店长)13900000004", "孙会计(会计)13900000005", "KH0001(杭州鑫源商贸有限公司)",
                "KH0003(西湖二批商行)", "张三", "李经理", "2025-02-19 11:00"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        // A customer that is not one of this customer's suppliers must not be listed.
        assertFalse(texts.contains("城西小馆"));
    }

    @Test
    public void createCustomerSavesTheFormForAudit() {
        openCreate();
        field("请输入客户名称").setText("湖滨茶餐厅");
        click(field("请选择城市"));
        pickInPopup("浙江", "杭州", "西湖");
        // The city field shows the three picked levels joined by single spaces.
        assertEquals("浙江 杭州 西湖", field("请选择城市").getText().toString());
        field("请输入客户详细地址").setText("南山路1号");
        click(field("请选择客户渠道"));
        pickInPopup("现代渠道");
        click(field("请选择客户类型"));
        pickInPopup("餐饮店");
        clickText("暂停营业");

        click(R.id.com_form_multi_tv_right);
        // The brand popup allows several picks, which are kept until its confirm button is
        // pressed.
        pickInPopup("清泉", "金麦");
        click(R.id.popup_select_brand_btn_confirm);

        click(R.id.com_form_contact_tv_add);
        field("填写联系人姓名").setText("何店长");
        field("填写联系人岗位").setText("店长");
        field("填写联系人电话").setText("13900000009");
        click(R.id.popup_add_contact_btn_confirm);
        assertTrue(texts().contains("何店长(店长)13900000009"));

        click(R.id.com_form_supplier_tv_add);
        pickInPopup("KH0003(西湖二批商行)");
        assertFalse("only approved suppliers of a type a 餐饮店 buys from", texts().contains("KH0004(滨江便利店)"));
        click(R.id.popup_select_supplier_btn_confirm);
        assertTrue(texts().contains("KH0003(西湖二批商行)"));
        // Sales staff and supervisor come prefilled from the logged-in user; they are saved as
        // `salesStaffId` 1 and `salesManageId` 2.
        assertEquals("张三", field("请选择").getText().toString());
        assertEquals("李经理", field("销售队员主管").getText().toString());

        // a second tap while the form is being saved lands on the loading popup
        int count = server.data.getAsJsonArray("customers").size();
        tap(view(R.id.com_form_action_btn_submit));
        tap(view(R.id.com_form_action_btn_submit));
        waitUntil(() -> "保存成功".equals(toast()));
        // Exactly one record is added even though the button was tapped twice.
        assertEquals(count + 1, server.data.getAsJsonArray("customers").size());
        assertTrue(current.isFinishing());
        JsonObject c = customer("湖滨茶餐厅");
        // Each picked name is stored as its id: 暂停营业 becomes status 2, the brands become [1,3],
        // the supplier becomes [3], and a new customer starts at `auditStatus` 1.
        assertEquals(parse("{\"name\":\"湖滨茶餐厅\",\"provinceId\":330000,\"cityId\":330100,\"districtId\":330106,"
                + "\"address\":\"南山路1号\",\"channelId\":2,\"type\":2,\"status\":2,\"brandIds\":[1,3],\"supplierIds\":[3],"
                + "\"contractPerson\":[{\"name\":\"何店长\",\"job\":\"店长\",\"tel\":\"13900000009\"}],"
                + "\"salesStaffId\":1,\"salesManageId\":2,\"createStaffId\":1,\"auditStatus\":1}"), pick(c));
    }

    @Test
    // a phone screen on which the contact list starts near the foot of the first screen
    @Config(qualifiers = "w412dp-h915dp")
    public void editCustomerFromTheListSavesAndReturnsToAudit() {
        // Sets a status other than the one the form shows first, so the later dictionary reload
        // can prove the form keeps the customer's value.
        server.find("customers", 4).addProperty("status", 2);
        openList();
        rowButton("滨江便利店", R.id.item_customer_list_btn_edit);
        follow();
        assertEquals(CustomerCreateActivity.class, current.getClass());
        waitUntil(() -> field("请输入客户名称").getText().toString().equals("滨江便利店"));
        assertEquals("浙江省 杭州市 滨江区", field("请选择城市").getText().toString());
        assertEquals("滨盛路66号", field("请输入客户详细地址").getText().toString());
        assertEquals("传统渠道", field("请选择客户渠道").getText().toString());
        assertEquals("零售店", field("请选择客户类型").getText().toString());
        List<String> texts = texts();
        for (String s : new String[]{"客户修改", "清泉", "金麦", "郑店长(店长)13900000004", "孙会计(会计)13900000005",
                "KH0001(杭州鑫源商贸有限公司)", "KH0003(西湖二批商行)", "审核成功", "李经理"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        // Snapshot of the stored fields before editing, used to show that only the name and audit
        // status change.
        JsonObject before = pick(server.find("customers", 4));
        // the status dictionary answering after the customer keeps the customer's status
        CustomerCreateActivity form = (CustomerCreateActivity) current;
        Object statuses = form.getViewModel().statusList.getValue();
        form.getViewModel().loadDict();
        // The wait compares references, so it ends only when the reload delivers a new list
        // object, not when the contents match.
        waitUntil(() -> form.getViewModel().statusList.getValue() != statuses);

        field("请输入客户名称").setText("滨江便利店二号店");
        click(R.id.com_form_action_btn_submit);
        waitUntil(() -> "修改成功".equals(toast()));
        assertTrue(current.isFinishing());
        JsonObject after = pick(server.find("customers", 4));
        assertEquals("滨江便利店二号店", after.get("name").getAsString());
        assertEquals(1, after.get("auditStatus").getAsInt());
        before.addProperty("name", "滨江便利店二号店");
        before.addProperty("auditStatus", 1);
        // Every other picked field, including status 2, is unchanged after saving.
        assertEquals(before, after);
    }

    @Test
    public void cancelCreateAndEditAsksFirst() {
        Activity home = loginAs("13800000001");
        clickText("创建客户");
        follow();
        click(R.id.com_form_action_btn_cancel);
        assertTrue(texts().contains("确认要取消创建吗?"));
        // 取消 closes only the dialog and leaves the form open.
        tapInPopup("取消");
        assertFalse(texts().contains("确认要取消创建吗?"));
        assertFalse(current.isFinishing());
        backKey();
        assertTrue(texts().contains("确认要取消创建吗?"));
        assertFalse(current.isFinishing());
        tapInPopup("确定");
        assertTrue(current.isFinishing());

        // The create screen has finished, so the home activity is made current again to open the
        // list from it.
        current = home;
        clickText("客户查询");
        follow();
        waitForText("城西小馆");
        rowButton("城西小馆", R.id.item_customer_list_btn_edit);
        follow();
        waitUntil(() -> field("请输入客户名称").getText().toString().equals("城西小馆"));
        click(R.id.com_form_action_btn_cancel);
        assertTrue(texts().contains("确认要取消修改吗?"));
        tapInPopup("取消");
        assertFalse(current.isFinishing());
        backKey();
        assertTrue(texts().contains("确认要取消修改吗?"));
        tapInPopup("确定");
        assertTrue(current.isFinishing());
    }

    @Test
    public void customerFormRulesAndServerRefusal() {
        Activity home = loginAs("13800000001");
        clickText("创建客户");
        follow();
        waitForText("正常营业");
        // suppliers are picked by the customer's type
        click(R.id.com_form_supplier_tv_add);
        assertEquals("请选择客户类型", toast());
        assertFalse(texts().contains("选择供应商"));

        click(R.id.com_form_contact_tv_add);
        click(R.id.popup_add_contact_btn_confirm);
        // The checks run in order: name first, then phone, so each missing value gets its own
        // message.
        assertEquals("联系人姓名不能为空", toast());
        field("填写联系人姓名").setText("何店长");
        click(R.id.popup_add_contact_btn_confirm);
        assertEquals("联系人电话不能为空", toast());
        assertTrue(texts().contains("添加联系人"));
        // Closing the popup discards the half-filled contact, so nothing is added to the form.
        click(R.id.popup_add_contact_btn_close);
        assertFalse(texts().contains("何店长"));

        // no name: the server refuses, the form stays
        int count = server.data.getAsJsonArray("customers").size();
        click(R.id.com_form_action_btn_submit);
        waitUntil(() -> "请输入客户名称".equals(toast()));
        assertFalse(current.isFinishing());
        assertFalse(texts().contains("正在提交"));
        assertEquals(count, server.data.getAsJsonArray("customers").size());

        // an edit refused: its message shows and the loading popup closes
        current = home;
        clickText("客户查询");
        follow();
        waitForText("文三路超市");
        rowButton("文三路超市", R.id.item_customer_list_btn_edit);
        follow();
        waitUntil(() -> field("请输入客户名称").getText().toString().equals("文三路超市"));
        // A name made of one space gets past the form and is refused by the server with the same
        // message as an empty name.
        field("请输入客户名称").setText(" ");
        ShadowToast.reset();
        click(R.id.com_form_action_btn_submit);
        waitUntil(() -> "请输入客户名称".equals(toast()));
        assertFalse(texts().contains("正在提交"));
        assertFalse(current.isFinishing());
        assertEquals("文三路超市", server.find("customers", 6).get("name").getAsString());
        // The refused edit leaves the stored name and `auditStatus` 3 untouched.
        assertEquals(3, server.find("customers", 6).get("auditStatus").getAsInt());
    }

    // ---- steps

    private void openList() {
        loginAs("13800000001");
        clickText("客户查询");
        follow();
        // Waits until the first rows are laid out, since the list arrives from the server.
        waitUntil(() -> !names().isEmpty());
    }

    private void openCreate() {
        loginAs("13800000001");
        clickText("创建客户");
        follow();
        assertEquals(CustomerCreateActivity.class, current.getClass());
        // the pickers open once their dictionaries are in
        CustomerCreateActivity form = (CustomerCreateActivity) current;
        waitUntil(() -> form.getViewModel().channelList.getValue() != null
                && form.getViewModel().typeList.getValue() != null && texts().contains("正常营业"));
    }

    /**
     * Clicks query and waits until the laid-out names equal the expected list in that order.
     */
    private void query(List<String> expected) {
        click(R.id.com_list_query_btn_query);
        waitUntil(() -> names().equals(expected));
    }

    private void pullUp() {
        // Scrolls to the last row first, because the load-more pull is made at the list's end.
        toEnd();
        pull(R.id.com_customer_list_refresh, false);
    }

    private void toEnd() {
        ((RecyclerView) view(R.id.com_customer_list_rv)).scrollToPosition(rows() - 1);
        idle();
    }

    /**
     * Counts every item in the adapter, including rows not laid out; `names()` sees only rows on
     * screen.
     */
    private int rows() {
        return ((RecyclerView) view(R.id.com_customer_list_rv)).getAdapter().getItemCount();
    }

    /** The names of the list's rows laid out on screen. */
    private List<String> names() {
        RecyclerView list = view(R.id.com_customer_list_rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_customer_list_tv_name);
            // Children without a name view are skipped, so only customer rows are read.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Clicks a button inside the first laid-out row with that exact name; the row must be on
     * screen, otherwise an AssertionError lists the visible names.
     */
    private void rowButton(String name, int button) {
        RecyclerView list = view(R.id.com_customer_list_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tv = row.findViewById(R.id.item_customer_list_tv_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                click(row.findViewById(button));
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    /** Taps each text in the top popup once it is shown (a picker's rows come from the server). */
    private void pickInPopup(String... items) {
        for (String item : items) {
            waitUntil(() -> find(popup(), item) != null);
            // Looks the item up again, because the lookup made in the wait is not kept.
            click(find(popup(), item));
        }
    }

    private void tapInPopup(String text) {
        click(find(popup(), text));
    }

    /**
     * The last child of the content view is the view added most recently, which is the popup on
     * top when one is open.
     */
    private View popup() {
        ViewGroup content = current.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** Taps the view where it shows on the screen, as a finger does: a popup over it takes the tap. */
    private void tap(View view) {
        // Scrolls the view into the window first, so the touch point falls on screen.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Touch point at the view's centre, in window coordinates, matching what the decor view
        // receives.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        View screen = current.getWindow().getDecorView();
        // The events go to the decor view rather than to the view itself, so Android's hit-testing
        // delivers them to whatever is topmost at that point.
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void backKey() {
        // A key event sent to the activity goes through its window and then through the activity's
        // own key handling, as a real back press does.
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private EditText field(String hint) {
        // Searches the whole window by exact hint text; views without a hint are skipped.
        EditText found = find(current.getWindow().getDecorView(), EditText.class, v -> v.getHint() != null && hint.equals(v.getHint().toString()));
        assertTrue("no field " + hint, found != null);
        return found;
    }

    /**
     * Matches on the complete text only, not on part of it.
     */
    private static TextView find(View root, String text) {
        return find(root, TextView.class, v -> text.equals(v.getText().toString()));
    }

    private static <V extends View> V find(View view, Class<V> type, java.util.function.Predicate<V> test) {
        // Any view that is not VISIBLE cuts off its whole subtree, so hidden popups and collapsed
        // rows never match.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Checks the view before its children, so the first match in depth-first order is
        // returned.
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- the server's data

    private void addCustomers(int n, String name) {
        JsonArray customers = server.data.getAsJsonArray("customers");
        for (int i = 1; i <= n; i++) {
            // A deep copy of customer 5, so changing the copy leaves the seed as it is; the copy
            // keeps the seed's owner and other fields, which is what puts it in the logged-in
            // user's list.
            JsonObject c = server.find("customers", 5).deepCopy();
            // The id is one more than the array's size, and the number is padded to four digits:
            // with 7 entries, the copy gets id 8 and number KH0008.
            int id = customers.size() + 1;
            c.addProperty("id", id);
            c.addProperty("no", String.format("KH%04d", id));
            c.addProperty("name", name + i);
            customers.add(c);
        }
    }

    private JsonObject customer(String name) {
        for (int i = 0; i < server.data.getAsJsonArray("customers").size(); i++) {
            JsonObject c = server.data.getAsJsonArray("customers").get(i).getAsJsonObject();
            // Returns the first customer whose name matches exactly.
            if (name.equals(c.get("name").getAsString())) return c;
        }
        throw new AssertionError("no customer " + name);
    }

    /** The fields the form edits, and who created, sells and audits. */
    private static JsonObject pick(JsonObject c) {
        JsonObject res = new JsonObject();
        for (String k : new String[]{"name", "provinceId", "cityId", "districtId", "address", "channelId", "type", "status",
                "brandIds", "supplierIds", "contractPerson", "salesStaffId", "salesManageId", "createStaffId", "auditStatus"}) {
            // A field absent from `c` is added as JSON null, so a field missing on both sides
            // still compares equal.
            res.add(k, c.get(k));
        }
        return res;
    }

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }
}
