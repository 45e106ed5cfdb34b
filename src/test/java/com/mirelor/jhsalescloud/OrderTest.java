/*
 * Exercises the order screens end to end through AppTest, driving them against the test server's
 * data. These screens are the list with its search, paging, refresh and product expansion, the
 * detail view, and the create and edit form with its pickers, add-product popup, validation and
 * cancel dialog. Tests mutate server.data before or during a screen to set up cases, then read the
 * saved order back with server.find. The private helpers below share the current activity with
 * AppTest and always wait for the main looper after a click, so screens update before the next
 * assertion.
 */
package com.mirelor.jhsalescloud;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.jhsalescloud.Activity.OrderCreateActivity;
import com.mirelor.jhsalescloud.Activity.OrderDetailActivity;
import com.mirelor.jhsalescloud.Activity.OrderListActivity;
import com.mirelor.jhsalescloud.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderTest extends AppTest {
    /**
     * Numbers of the four seed orders; NO2 and NO3 belong to orders 2 and 3, as the push and edit
     * tests show.
     */
    private static final String NO1 = "250301093000000001", NO2 = "250305143000000001",
            NO3 = "250310101500000001", NO4 = "250315112000000001";

    @Test
    public void orderListSearchesByFieldStatusAndDates() {
        openList("13800000001");
        clickText("按订单号:");
        clickText("按客户名字");
        // Choosing another search field changes both the label and the input's hint.
        assertEquals("按客户名字:", text(view(R.id.com_order_list_query_tv_input)));
        assertEquals("请输入客户名字", ((TextView) view(R.id.com_order_list_query_et_input)).getHint().toString());
        type(R.id.com_order_list_query_et_input, "西湖");
        // The customer-name search returns two orders, and query() checks them in the order the
        // list shows them.
        query(NO4, NO3);

        assertFalse(texts().contains("审核状态:"));
        clickText("展开");
        // The status and date filters stay hidden until 展开 is tapped, which then offers 收起.
        assertTrue(texts().containsAll(Arrays.asList("审核状态:", "开始时间:", "结束时间:", "收起")));
        click(R.id.com_order_list_query_et_status);
        clickText("已通过");
        query(NO4);

        type(R.id.com_order_list_query_et_input, "");
        click(R.id.com_order_list_query_et_status);
        clickText("不限");
        click(R.id.com_order_list_query_et_stime);
        // Months are zero-based here, as in DatePickerDialog.updateDate, so (2025, 2, 5) shows as
        // 2025-03-05.
        pickDate(2025, 2, 5);
        click(R.id.com_order_list_query_et_etime);
        pickDate(2025, 2, 12);
        assertEquals("2025-03-05", text(view(R.id.com_order_list_query_et_stime)));
        query(NO3, NO2);
        // Clearing only the end date drops the upper bound, so the list grows from two orders to
        // three.
        click(R.id.com_order_list_query_tv_eclear);
        assertEquals("", text(view(R.id.com_order_list_query_et_etime)));
        query(NO4, NO3, NO2);
    }

    @Test
    public void orderListRefreshesLoadsMoreAndExpandsProducts() {
        JsonArray orders = server.data.getAsJsonArray("orders");
        // Adds orders 5 to 12 to the four seed orders, making 12; only order 12 carries three
        // product lines.
        for (int id = 5; id <= 12; id++) {
            orders.add(order(id, id == 12 ? "[{id:1,num:1},{id:3,num:1},{id:5,num:2}]" : "[{id:1,num:1}]"));
        }
        openList("13800000001");
        RecyclerView list = view(R.id.activity_order_list_rv);
        // The first page holds 10 of the 12 orders.
        assertEquals(10, list.getAdapter().getItemCount());

        // A card lists two product lines until its more toggle is tapped.
        View card = row("2504010000000012");
        ViewGroup products = card.findViewById(R.id.item_order_list_ll_detail);
        assertEquals(2, products.getChildCount());
        card.findViewById(R.id.item_order_list_tv_more_text).performClick();
        idle();
        // The row is looked up again after idle(), since the adapter may have rebound the card the
        // old reference pointed to.
        card = row("2504010000000012");
        products = card.findViewById(R.id.item_order_list_ll_detail);
        assertEquals(3, products.getChildCount());
        assertEquals("收起", text(card.findViewById(R.id.item_order_list_tv_more_text)));
        assertTrue(texts().contains("纯生500ml×12听"));
        card.findViewById(R.id.item_order_list_tv_more_text).performClick();
        idle();
        assertEquals(2, ((ViewGroup) row("2504010000000012").findViewById(R.id.item_order_list_ll_detail)).getChildCount());

        // Scrolling to the last row of the first page before pulling up lets the load-more gesture
        // fetch the remaining two orders; the oldest, NO1, then sits last.
        list.scrollToPosition(9);
        idle();
        pull(R.id.activity_order_list_refresh, false);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        idle();
        assertTrue(texts().contains(NO1));

        orders.add(order(13, "[{id:2,num:1}]"));
        list.scrollToPosition(0);
        idle();
        // A downward pull refreshes from the first page, so the count falls back to 10 and the
        // newly added order 13 appears.
        pull(R.id.activity_order_list_refresh, true);
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && texts().contains("2504010000000013"));

        // a pull right after 查询, before its answer
        click(R.id.com_order_list_query_btn_query);
        // Sent right after 查询 and before its answer, this pull must still end with the loading
        // text gone and the refreshed order shown.
        pull(R.id.activity_order_list_refresh, true);
        waitUntil(() -> !texts().contains("加载中") && texts().contains("2504010000000013"));
    }

    @Test
    public void orderDetailShowsTheServersOrder() {
        openList("13800000001");
        row(NO3).findViewById(R.id.item_order_list_btn_view).performClick();
        follow();
        assertEquals(OrderDetailActivity.class, current.getClass());
        waitForText("KH0003(西湖二批商行)");
        // Line totals 240 and 288 add up to the 528 total, while the confirmed price of 500 is
        // shown separately, with the failed audit and its reason.
        assertTrue(texts().containsAll(Arrays.asList("KH0001(杭州鑫源商贸有限公司)", "矿泉水", "1.5L×12瓶", "8 箱",
                "240(元)", "纯生", "330ml×24瓶", "3 箱", "288(元)", NO3, "张三", "李经理", "2025-03-10 10:15",
                "528(元)", "500(元)", "审核失败", "价格低于最低折扣")));
    }

    @Test
    public void createOrderSavesCustomerSupplierProductsTimeStaffAndPrice() {
        // Logs in with the second seed tel, whose user becomes createStaffId 2 below; customer row
        // 0 and supplier row 1 are chosen next.
        openCreate("13800000002");
        pickCustomer();
        pickAuto(1, "KH0003(西湖二批商行)");
        TextView confirm = view(R.id.com_form_confirm_price_et_price);

        click(R.id.com_form_product_btn_add);
        // Tapping the spec chip prices one unit at 48, and confirming copies the running total
        // into the confirm-price field.
        chooseProduct("饮料", "果汁", "苹果汁300ml×24瓶", true);
        assertTrue(texts().contains("48(元)"));
        click(popup().findViewById(R.id.popup_add_product_btn_confirm));
        waitUntil(() -> text(confirm).equals("48"));
        click(R.id.com_form_product_btn_add);
        // No chip is tapped here, yet the line still prices at 72, so the spec shown counts as
        // chosen; the total becomes 48 + 72 = 120.
        chooseProduct("啤酒", "纯生", "500ml×12听", false);
        assertTrue(texts().contains("72(元)"));
        click(popup().findViewById(R.id.popup_add_product_btn_confirm));
        waitUntil(() -> text(confirm).equals("120") && texts().contains("120(元)"));

        RecyclerView rows = view(R.id.com_form_product_rv_list);
        click(rows.getChildAt(1).findViewById(R.id.item_form_product_iv_edit));
        waitForText("500ml×12听");
        // Two increments take the quantity from 1 to 3, so the line reads 72 × 3 = 216 and the
        // total 48 + 216 = 264.
        click(popup().findViewById(R.id.com_form_stepper_btn_incr));
        click(popup().findViewById(R.id.com_form_stepper_btn_incr));
        assertTrue(texts().contains("216(元)"));
        click(popup().findViewById(R.id.popup_add_product_btn_confirm));
        waitUntil(() -> text(confirm).equals("264"));
        assertTrue(texts().containsAll(Arrays.asList("3 箱", "216(元)", "264(元)")));
        click(rows.getChildAt(0).findViewById(R.id.item_form_product_iv_edit));
        // Deleting the first line renumbers the remaining one as 1 and drops the total to 216.
        click(popup().findViewById(R.id.popup_add_product_btn_delete));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("纯生", text(rows.getChildAt(0).findViewById(R.id.item_form_product_tv_name)));
        assertEquals("1", text(rows.getChildAt(0).findViewById(R.id.item_form_product_tv_idx)));
        waitUntil(() -> text(confirm).equals("216"));
        type(R.id.com_form_confirm_price_et_price, "200");

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // The expected time string comes from the same Calendar that feeds the date picker, so
        // they always agree.
        String time = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 10:30";
        clickText("修改");
        pickDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens a time dialog, which is the newest dialog at this point.
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(10, 30);
        click(clock.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(texts().contains(time));
        pickStaff();

        List<String> shown = texts();
        // The form's generated order number is the text that follows its label.
        String no = shown.get(shown.indexOf("订单编号:") + 1);
        click(R.id.com_form_action_btn_submit);
        waitUntil(() -> "保存成功".equals(toast()) && current.isFinishing());
        // With four seed orders the new one gets id 5.
        JsonObject order = server.find("orders", 5);
        assertEquals(no, order.get("no").getAsString());
        assertEquals(4, order.get("customerId").getAsInt());
        assertEquals(3, order.get("supplierId").getAsInt());
        assertEquals(1, order.get("salesStaffId").getAsInt());
        assertEquals(2, order.get("createStaffId").getAsInt());
        // The saved time gains seconds, and prices are stored in hundredths: 216 becomes 21600 and
        // 200 becomes 20000.
        assertEquals(time + ":00", order.get("orderCreateTime").getAsString());
        assertEquals(json("[{id:5,num:3.0}]"), order.get("lines"));
        assertEquals(21600, order.get("totalPrice").getAsInt());
        assertEquals(20000, order.get("confirmPrice").getAsInt());
        assertEquals(1, order.get("auditStatus").getAsInt());
    }

    @Test
    public void editOrderFromListSavesChangesAndResetsAudit() {
        openList("13800000001");
        // The list's edit button reads 修改 for this order.
        assertEquals("修改", text(row(NO3).findViewById(R.id.item_order_list_btn_edit)));
        row(NO3).findViewById(R.id.item_order_list_btn_edit).performClick();
        follow();
        assertEquals(OrderCreateActivity.class, current.getClass());
        waitForText("西湖二批商行");
        assertTrue(texts().containsAll(Arrays.asList("订单修改", "杭州鑫源商贸有限公司", "矿泉水", "1.5L×12瓶", "8 箱",
                "纯生", "330ml×24瓶", "3 箱", NO3, "张三", "2025-03-10 10:15", "审核失败", "价格低于最低折扣", "确认修改")));
        // The confirm-price field opens with the order's confirmed price, not its total.
        assertEquals("500", text(view(R.id.com_form_confirm_price_et_price)));
        RecyclerView rows = view(R.id.com_form_product_rv_list);
        // a line whose product has no specs left opens with its own spec and price
        JsonArray skus = server.data.getAsJsonArray("skus"), all = skus.deepCopy();
        skus.remove(0);
        skus.remove(0);
        click(rows.getChildAt(0).findViewById(R.id.item_form_product_iv_edit));
        // The popup shows nothing new to wait for, so a fixed 500 ms of looper turns lets the spec
        // request answer first.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals("240(元)", text(popup().findViewById(R.id.com_form_field_tv_detail)));
        click(popup().findViewById(R.id.popup_add_product_v_mask));
        // JsonObject.add replaces the trimmed array with the saved copy, restoring every spec.
        server.data.add("skus", all);
        click(rows.getChildAt(1).findViewById(R.id.item_form_product_iv_edit));
        waitForText("500ml×12听");
        assertEquals("288(元)", text(popup().findViewById(R.id.com_form_field_tv_detail)));
        click(popup().findViewById(R.id.popup_add_product_btn_confirm));
        // Confirming the edited line recomputes the total, 240 + 288 = 528, and writes it into the
        // confirm-price field.
        waitUntil(() -> text(view(R.id.com_form_confirm_price_et_price)).equals("528"));
        type(R.id.com_form_confirm_price_et_price, "509.99");
        click(R.id.com_form_action_btn_submit);
        waitUntil(() -> "修改成功".equals(toast()) && current.isFinishing());
        JsonObject order = server.find("orders", 3);
        // 509.99 is stored as 50999 hundredths, and saving resets the audit status and removes its
        // reason.
        assertEquals(50999, order.get("confirmPrice").getAsInt());
        assertEquals(1, order.get("auditStatus").getAsInt());
        assertFalse(order.has("auditReason"));
        assertEquals(json("[{id:2,num:8.0},{id:6,num:3.0}]"), order.get("lines"));
    }

    @Test
    public void cancelOrderFormAsksBeforeLeaving() {
        openCreate("13800000001");
        click(R.id.com_form_action_btn_cancel);
        // The cancel dialog asks before the form closes; its 取消 button only dismisses it.
        assertTrue(texts().containsAll(Arrays.asList("取消创建", "确认要取消创建吗?")));
        clickIn(popup(), "取消");
        assertFalse(texts().contains("取消创建"));
        assertFalse(current.isFinishing());

        // The back key raises the same dialog instead of closing the screen.
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(texts().contains("确认要取消创建吗?"));
        clickIn(popup(), "确定");
        assertTrue(current.isFinishing());
    }

    @Test
    public void orderFormRequiresCustomerSupplierStaffAndProducts() {
        openCreate("13800000002");
        // The checks run in form order: customer, supplier, staff, then products; each failure
        // keeps the screen open.
        submitFails("请输入客户信息");
        pickCustomer();
        submitFails("请输入供应商信息");
        pickAuto(1, "KH0001(杭州鑫源商贸有限公司)");
        submitFails("请选择销售队员");
        pickStaff();
        submitFails("请添加产品信息");
        // No failed submit reaches the server, so the seed count of 4 is unchanged.
        assertEquals(4, server.data.getAsJsonArray("orders").size());
    }

    @Test
    public void addProductPopupRequiresTypeNameAndSpec() {
        // Adds a name under category 2 that has no specs, for the no-spec case below.
        server.data.getAsJsonArray("skuTypes").add(json("{id:5,productTypeId:2,name:'果啤'}"));
        openCreate("13800000001");
        click(R.id.com_form_product_btn_add);
        View confirm = popup().findViewById(R.id.popup_add_product_btn_confirm);
        click(confirm);
        assertEquals("请选择产品品类", toast());
        // the quantity set before a spec is picked counts
        click(popup().findViewById(R.id.com_form_stepper_btn_incr));
        // The quantity is 2 after the early increment, so the spec chosen later prices at 72 × 2 =
        // 144.
        chooseProduct("啤酒", null, null, false);
        click(confirm);
        assertEquals("请选择产品名称", toast());
        chooseProduct(null, "纯生", "500ml×12听", false);
        waitForText("144(元)");
        // a name without specs leaves no spec chosen
        chooseProduct(null, "果啤", null, false);
        waitUntil(() -> !texts().contains("500ml×12听"));
        click(confirm);
        assertEquals("请选择产品规格", toast());
        // a step that would go below the minimum of 1 is not taken
        type(R.id.com_form_stepper_et_input, "1.5");
        // Decrementing 1.5 would give 0.5, so the field keeps 1.5.
        click(popup().findViewById(R.id.com_form_stepper_btn_decr));
        assertEquals("1.5", text(view(R.id.com_form_stepper_et_input)));
        // No failed confirm added a line to the form.
        assertEquals(0, ((RecyclerView) view(R.id.com_form_product_rv_list)).getAdapter().getItemCount());
    }

    /**
     * Waits for a 查看 button, which appears only once the first page of orders has loaded.
     */
    private void openList(String tel) {
        loginAs(tel);
        clickText("订单查询");
        follow();
        assertEquals(OrderListActivity.class, current.getClass());
        waitForText("查看");
    }

    private void openCreate(String tel) {
        loginAs(tel);
        clickText("创建订单");
        follow();
        assertEquals(OrderCreateActivity.class, current.getClass());
    }

    /**
     * Builds a server order with fixed customer, staff, price and status fields, the given id and
     * lines, and a number ending in the id padded to two digits, so id 12 gives 2504010000000012.
     */
    private static JsonObject order(int id, String lines) {
        JsonObject o = json("{customerId:4,supplierId:1,salesStaffId:1,createStaffId:1,confirmPrice:100,"
                + "orderCreateTime:'2025-04-01 09:00:00',auditStatus:1,auditPersonId:2,totalPrice:100}").getAsJsonObject();
        o.addProperty("id", id);
        o.addProperty("no", String.format("25040100000000%02d", id));
        o.add("lines", json(lines));
        return o;
    }

    /** Taps 查询 and checks the order numbers the list shows, in order. */
    private void query(String... nos) {
        click(R.id.com_order_list_query_btn_query);
        waitUntil(() -> !texts().contains("加载中"));
        RecyclerView list = view(R.id.activity_order_list_rv);
        List<String> shown = new ArrayList<>();
        // Only laid-out children are read, and children without a number view are skipped, so rows
        // scrolled out of view are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView no = list.getChildAt(i).findViewById(R.id.item_order_list_tv_no);
            if (no != null) shown.add(text(no));
        }
        assertEquals(Arrays.asList(nos), shown);
    }

    /**
     * Searches laid-out children only, so callers scroll the row into view first; the error lists
     * the screen's texts.
     */
    private View row(String no) {
        RecyclerView list = view(R.id.activity_order_list_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (no.equals(text(row.findViewById(R.id.item_order_list_tv_no)))) return row;
        }
        throw new AssertionError("no row " + no + "; screen shows: " + texts());
    }

    private void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Types in the customer field and picks 滨江便利店 from its drop-down. */
    private void pickCustomer() {
        // Typing part of a name must narrow the suggestions to exactly one before the pick.
        AutoCompleteTextView input = auto(0);
        input.setText("滨江");
        waitUntil(() -> input.getAdapter().getCount() == 1);
        pickAuto(0, "KH0004(滨江便利店)");
        assertEquals("KH0004(滨江便利店)", text(input));
    }

    /** Taps the auto-complete field of that form row and taps the drop-down row showing the text. */
    private void pickAuto(int index, String rowText) {
        AutoCompleteTextView input = auto(index);
        waitUntil(() -> input.getAdapter().getCount() > 0);
        // A touch on the field opens its drop-down, whose list is then read through the private
        // mPopup field.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(input, "mPopup")).getListView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rowText.equals(text(rows.getChildAt(i).findViewById(R.id.item_form_auto_tv_name)))) {
                click(rows.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no drop-down row " + rowText);
    }

    private AutoCompleteTextView auto(int index) {
        // Form rows are the children of the container, with the customer field at index 0 and the
        // supplier at 1.
        return ((ViewGroup) view(R.id.container)).getChildAt(index).findViewById(R.id.com_form_auto_et_input);
    }

    private void pickStaff() {
        clickText("选择");
        // The tap on 选择 loads the staff list; waiting for a name in it ensures the list is filled
        // before picking.
        waitForText("王五");
        clickText("张三");
    }

    /** In the add-product popup: picks the category and the name, waits for the spec chips and taps one if asked. */
    private void chooseProduct(String type, String name, String spec, boolean tap) {
        // The popup form's first row picks the category and its second the name; a null argument
        // skips that step.
        ViewGroup form = popup().findViewById(R.id.popup_add_product_ll_form);
        if (type != null) {
            click(form.getChildAt(0).findViewById(R.id.com_form_input_tv_right));
            waitForText(type);
            clickText(type);
        }
        if (name != null) {
            click(form.getChildAt(1).findViewById(R.id.com_form_input_tv_right));
            waitForText(name);
            clickText(name);
        }
        if (spec != null) {
            waitForText(spec);
            if (tap) clickText(spec);
        }
    }

    private void submitFails(String message) {
        click(R.id.com_form_action_btn_submit);
        waitUntil(() -> message.equals(toast()));
        assertFalse(current.isFinishing());
    }

    /** The newest popup laid over the screen. */
    private View popup() {
        ViewGroup content = current.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private boolean clickIn(View root, String label) {
        // Depth-first search that clicks the first TextView with exactly this label and stops at
        // it.
        if (root instanceof TextView && label.equals(text(root))) {
            click(root);
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickIn(((ViewGroup) root).getChildAt(i), label)) return true;
        }
        return false;
    }

    private void click(View view) {
        // Unlike AppTest's click by id, this one fails when the view is not shown on screen.
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    private static JsonElement json(String text) {
        // Gson's JsonParser accepts the unquoted keys and single-quoted strings used in this
        // class.
        return new JsonParser().parse(text);
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
