/*
 * Runs the audit flow end to end under Robolectric. A manager logs in, opens the audit list from
 * Home, and approves or rejects orders and customers from list popups and detail pages. Each test
 * checks both the screen and the records the server stores. Rows are found by the text they show,
 * and tab badges and event-bus subscriber counts are read from private fields by reflection. The
 * screen-driving helpers and server come from AppTest; current is the screen they act on, and
 * tests point it back at the list after leaving a detail page.
 */
package com.mirelor.jhsalescloud;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirelor.jhsalescloud.Activity.AuditListActivity;
import com.mirelor.jhsalescloud.Activity.CustomerDetailActivity;
import com.mirelor.jhsalescloud.Activity.OrderDetailActivity;
import com.mirelor.jhsalescloud.Util.RxBusUtil;
import com.mirelor.jhsalescloud.host.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AuditTest extends AppTest {
    /**
     * Order numbers shown for orders 2 and 3 on the server, used to find their rows.
     */
    private static final String ORDER2 = "250305143000000001";
    private static final String ORDER3 = "250310101500000001";

    /** The manager opens 审核 from Home and waits for both lists. */
    private Activity openAuditList() {
        loginAs("13800000002");
        clickText("审核");
        assertEquals(AuditListActivity.class, follow().getClass());
        // Waits for a row in each list and a set customer badge, so both tabs have loaded before a
        // test looks.
        waitUntil(() -> texts().contains(ORDER2) && texts().contains("城西小馆") && badges()[1] > 0);
        return current;
    }

    private int[] badges() {
        // The tab layout's private msgNum holds the badge counts by tab, e.g. {1, 2} is one
        // pending order and two pending customers.
        return ReflectionHelpers.getField(current.findViewById(R.id.tl_2), "msgNum");
    }

    /** The row of the list showing the text in the given view. */
    private View row(int listId, int textId, String text) {
        // Lets queued work finish first, so rows from a just-answered request are laid out; only
        // attached children are searched.
        idle();
        RecyclerView list = view(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(textId);
            if (text.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + "; screen shows: " + texts());
    }

    /**
     * Collects texts depth-first in layout order, so a label's value is the next entry, as the
     * sales staff check relies on.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Clicks a button inside the given row, then lets the work it queued run.
     */
    private void tap(View row, int buttonId) {
        row.findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Finds the row again on each call, since the list rebinds after an audit.
     */
    private String orderStatus(String no) {
        View row = row(R.id.fragment_order_list_rv, R.id.item_order_list_tv_no, no);
        return ((TextView) row.findViewById(R.id.item_order_list_tv_status)).getText().toString();
    }

    private String status(String table, int id) {
        // The stored auditStatus as text: 1 while pending, 2 approved, 3 rejected.
        return server.find(table, id).get("auditStatus").getAsString();
    }

    /** Taps reject with no reason: only the warning shows, and no audit request is answered. */
    private void refusedReject(int buttonId, String warning) {
        ShadowToast.reset();
        click(buttonId);
        // Waits a fixed half second instead of a condition, because it checks that nothing more
        // happens.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(warning, toast());
        // A single toast shows that no server answer was toasted after the warning.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(texts().contains("审核已拒绝"));
    }

    @Test
    public void auditTabsShowBadgesAndLists() {
        openAuditList();
        assertTrue(texts().containsAll(Arrays.asList("订单审核", "客户审核")));
        // pending for the manager: order 2; customers 5 and 7
        assertArrayEquals(new int[]{1, 2}, badges());
        View order = row(R.id.fragment_order_list_rv, R.id.item_order_list_tv_no, ORDER2);
        // The order row shows the customer as code(name), the status, the total with a thousands
        // separator, and the audit button.
        assertTrue(texts(order).containsAll(Arrays.asList("KH0004(滨江便利店)", "未审核", "￥1,440", "审核")));
        // a decided order has no audit button
        View decided = row(R.id.fragment_order_list_rv, R.id.item_order_list_tv_no, ORDER3);
        assertEquals(View.GONE, decided.findViewById(R.id.item_order_list_btn_audit).getVisibility());
        View customer = row(R.id.fragment_customer_list_rv, R.id.item_customer_list_tv_name, "城西小馆");
        assertTrue(texts(customer).containsAll(Arrays.asList("未审核", "13900000006", "审核")));
        // The second pending customer is on screen too.
        assertTrue(texts().contains("文三路超市"));

        ViewPager pager = view(R.id.viewpager);
        // Tapping a tab title turns the pager: customers are page 1, orders page 0.
        clickText("客户审核");
        assertEquals(1, pager.getCurrentItem());
        clickText("订单审核");
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void auditOrderFromList() {
        // Setting order 3 back to pending first makes two pending orders, so the badge must reach
        // 2.
        server.find("orders", 3).addProperty("auditStatus", 1);
        openAuditList();
        waitUntil(() -> badges()[0] == 2);

        tap(row(R.id.fragment_order_list_rv, R.id.item_order_list_tv_no, ORDER2), R.id.item_order_list_btn_audit);
        // Confirming with no reason approves.
        click(R.id.popup_audit_form_btn_confirm);
        waitForText("已通过审核 将通知仓库发货");
        assertTrue(texts().contains("订单编号: " + ORDER2));
        assertEquals("2", status("orders", 2));
        // The badge falls from 2 to 1 and the row's status changes without any refresh by the
        // test.
        waitUntil(() -> badges()[0] == 1 && "审核成功".equals(orderStatus(ORDER2)));
        click(R.id.popup_audit_success_btn_confirm);

        tap(row(R.id.fragment_order_list_rv, R.id.item_order_list_tv_no, ORDER3), R.id.item_order_list_btn_audit);
        type(R.id.popup_audit_form_et_reason, "价格不符");
        // Rejecting sends the typed reason, which the server stores as auditReason.
        click(R.id.popup_audit_form_btn_reject);
        waitForText("审核已拒绝");
        assertTrue(texts().contains("订单编号: " + ORDER3));
        assertEquals("3", status("orders", 3));
        assertEquals("价格不符", server.find("orders", 3).get("auditReason").getAsString());
        waitUntil(() -> badges()[0] == 0 && "审核失败".equals(orderStatus(ORDER3)));
        assertEquals(View.GONE, row(R.id.fragment_order_list_rv, R.id.item_order_list_tv_no, ORDER3)
                .findViewById(R.id.item_order_list_btn_audit).getVisibility());
    }

    @Test
    public void auditCustomerFromList() {
        openAuditList();
        clickText("客户审核");

        tap(row(R.id.fragment_customer_list_rv, R.id.item_customer_list_tv_name, "城西小馆"), R.id.item_customer_list_btn_audit);
        click(R.id.popup_audit_form_btn_confirm);
        waitForText("已通过审核");
        assertTrue(texts().contains("客户名称: 城西小馆"));
        // 城西小馆 is customer 5 on the server, and the customer badge falls from 2 to 1.
        assertEquals("2", status("customers", 5));
        waitUntil(() -> badges()[1] == 1);
        click(R.id.popup_audit_success_btn_confirm);

        // The second pending customer, 海曙社区便利店, is customer 7 on the server.
        tap(row(R.id.fragment_customer_list_rv, R.id.item_customer_list_tv_name, "海曙社区便利店"), R.id.item_customer_list_btn_audit);
        type(R.id.popup_audit_form_et_reason, "证照不全");
        click(R.id.popup_audit_form_btn_reject);
        waitForText("审核已拒绝");
        assertTrue(texts().contains("客户名称: 海曙社区便利店"));
        assertEquals("3", status("customers", 7));
        assertEquals("证照不全", server.find("customers", 7).get("auditReason").getAsString());
        waitUntil(() -> badges()[1] == 0);
        waitUntil(() -> "审核失败".equals(((TextView) row(R.id.fragment_customer_list_rv, R.id.item_customer_list_tv_name,
                "海曙社区便利店").findViewById(R.id.item_customer_list_tv_status)).getText().toString()));
    }

    @Test
    public void auditFromDetailPageOpenedFromAuditList() {
        // Giving order 2 sales staff 3 lets the detail page show that user's name after the sales
        // staff label.
        server.find("orders", 2).addProperty("salesStaffId", 3);
        Activity list = openAuditList();
        tap(row(R.id.fragment_order_list_rv, R.id.item_order_list_tv_no, ORDER2), R.id.item_order_list_btn_view);
        OrderDetailActivity order = (OrderDetailActivity) follow();
        // The detail page records that it was opened from the audit list; the test then waits for
        // its reason prompt.
        assertEquals("/audit/list", order.fromPage);
        waitForText("请输入审核意见");
        List<String> shown = texts();
        assertEquals("王五", shown.get(shown.indexOf("销售人员:") + 1));
        // audited elsewhere meanwhile: the server's refusal shows, and no success
        server.find("orders", 2).addProperty("auditStatus", 3);
        click(R.id.com_audit_action_btn_confirm);
        waitUntil(() -> "该记录已审核".equals(toast()));
        assertFalse(texts().contains("已通过审核"));
        // Set back to pending, the same confirm now succeeds from the same page.
        server.find("orders", 2).addProperty("auditStatus", 1);
        click(R.id.com_audit_action_btn_confirm);
        waitForText("已通过审核");
        assertTrue(texts().contains("订单编号: " + ORDER2));
        assertEquals("2", status("orders", 2));
        click(R.id.popup_audit_success_btn_confirm);
        // Closing the success popup finishes the detail page.
        assertTrue(order.isFinishing());
        current = list;
        // The list reflects the detail page's audit without the test refreshing: badge 0 and a
        // success status.
        waitUntil(() -> badges()[0] == 0 && "审核成功".equals(orderStatus(ORDER2)));

        clickText("客户审核");
        tap(row(R.id.fragment_customer_list_rv, R.id.item_customer_list_tv_name, "海曙社区便利店"), R.id.item_customer_list_btn_view);
        CustomerDetailActivity customer = (CustomerDetailActivity) follow();
        assertEquals("/audit/list", customer.fromPage);
        waitForText("请输入审核意见");
        // The reason goes into the detail page's input before rejecting.
        type(R.id.com_form_input_et_input, "证照不全");
        // Marking customer 7 approved on the server makes this reject fail with the same refusal.
        server.find("customers", 7).addProperty("auditStatus", 2);
        ShadowToast.reset();
        click(R.id.com_audit_action_btn_reject);
        waitUntil(() -> "该记录已审核".equals(toast()));
        server.find("customers", 7).addProperty("auditStatus", 1);
        click(R.id.com_audit_action_btn_reject);
        waitForText("审核已拒绝");
        assertTrue(texts().contains("客户名称: 海曙社区便利店"));
        assertEquals("3", status("customers", 7));
        assertEquals("证照不全", server.find("customers", 7).get("auditReason").getAsString());
        click(R.id.popup_audit_success_btn_confirm);
        assertTrue(customer.isFinishing());
        current = list;
        // Customer 5 is still pending, so one customer remains.
        waitUntil(() -> badges()[1] == 1);
    }

    @Test
    public void auditListsEndTheirRefreshWhenTheNetworkFails() {
        openAuditList();
        // With the server stopped, each pulled list must still end its refresh and show the
        // network toast.
        server.stop();
        pull(R.id.fragment_order_list_refresh, true);
        pull(R.id.fragment_customer_list_refresh, true);
        waitUntil(() -> !refreshing(R.id.fragment_order_list_refresh) && !refreshing(R.id.fragment_customer_list_refresh));
        assertEquals("当前网络不可用", toast());
    }

    private boolean refreshing(int id) {
        // Reads the refresh layout's private refreshing field.
        return ReflectionHelpers.getField(view(id), "refreshing");
    }

    @Test
    public void auditListLetsGoOfTheEventBusWhenItCloses() {
        loginAs("13800000002");
        // Counted before the screen exists, so only its own subscriptions are measured.
        int before = busSubscribers();
        ActivityController<AuditListActivity> screen = Robolectric.buildActivity(AuditListActivity.class).setup();
        current = screen.get();
        waitUntil(() -> texts().contains("城西小馆"));
        // made again, as on a rotation: the old screen's subscriptions go with it
        screen.recreate();
        current = screen.get();
        waitUntil(() -> texts().contains("城西小馆"));
        // Six is what one live audit screen holds; any left by the old screen would raise the
        // count.
        assertEquals(before + 6, busSubscribers());
        screen.pause().stop().destroy();
        // Destroying the screen brings the count back to where it started.
        assertEquals(before, busSubscribers());
    }

    private static int busSubscribers() {
        // Reaches through the serialized wrapper's actual field to the PublishProcessor, whose
        // subscribers array length is the live count.
        Object processor = ReflectionHelpers.getField(ReflectionHelpers.getField(RxBusUtil.get(), "bus"), "actual");
        return ((Object[]) ((AtomicReference<?>) ReflectionHelpers.getField(processor, "subscribers")).get()).length;
    }

    @Test
    public void rejectWithoutReasonIsRefused() {
        Activity list = openAuditList();
        tap(row(R.id.fragment_order_list_rv, R.id.item_order_list_tv_no, ORDER2), R.id.item_order_list_btn_audit);
        refusedReject(R.id.popup_audit_form_btn_reject, "请填写审核意见");
        // The popup stays open after the refusal, its reason label still shown.
        assertTrue(texts().contains("审核意见"));
        // Tapping the mask closes the popup without auditing.
        click(R.id.popup_audit_form_v_mask);

        tap(row(R.id.fragment_customer_list_rv, R.id.item_customer_list_tv_name, "城西小馆"), R.id.item_customer_list_btn_audit);
        refusedReject(R.id.popup_audit_form_btn_reject, "请填写审核意见");
        click(R.id.popup_audit_form_v_mask);

        tap(row(R.id.fragment_order_list_rv, R.id.item_order_list_tv_no, ORDER2), R.id.item_order_list_btn_view);
        follow();
        waitForText("请输入审核意见");
        // The detail page warns with a different text than the popup.
        refusedReject(R.id.com_audit_action_btn_reject, "请输入审核意见");

        // Points back at the list, whose rows the next tap needs.
        current = list;
        tap(row(R.id.fragment_customer_list_rv, R.id.item_customer_list_tv_name, "城西小馆"), R.id.item_customer_list_btn_view);
        follow();
        waitForText("请输入审核意见");
        refusedReject(R.id.com_audit_action_btn_reject, "请输入审核意见");

        // Nothing reached the server, so both records stay pending and the badges remain {1, 2}.
        assertEquals("1", status("orders", 2));
        assertEquals("1", status("customers", 5));
        current = list;
        assertArrayEquals(new int[]{1, 2}, badges());
    }
}
