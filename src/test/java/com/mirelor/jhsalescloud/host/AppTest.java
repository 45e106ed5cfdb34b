package com.mirelor.jhsalescloud.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mirelor.jhsalescloud.Activity.UserAuthActivity;
import com.mirelor.jhsalescloud.R;
import com.mirelor.jhsalescloud.Util.MMKVUtil;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import salesserver.SalesServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host part of the tests: the stand-in server on the port of the app's setting, the app started from
 * its manifest's launcher, each activity the app starts started in turn, and waits on the main looper
 * while a request is under way.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SalesServer server;
    protected Activity current;

    @Before
    public void startServer() throws IOException {
        // Robolectric does not start the manifest's providers
        Robolectric.setupContentProvider(PicassoProvider.class, "com.mirelor.jhsalescloud.com.squareup.picasso");
        server = SalesServer.start(Uri.parse(app().getString(R.string.server_base_url)).getPort());
    }

    @After
    public void stopServer() throws ClassNotFoundException {
        server.stop();
        // ARouter initialises once per class loader: let the next test's application initialise it again
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "hasInit", false);
        ReflectionHelpers.callStaticMethod(Class.forName("com.alibaba.android.arouter.core.Warehouse"), "clear");
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher and follows the app to the screen it lands on. */
    protected Activity launch() {
        current = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        return follow();
    }

    /** Launches the app with the login of an earlier session saved, as a seed user (password 123456). */
    protected Activity loginAs(String tel) {
        MMKVUtil.setString(MMKVUtil.KEYS.USER_TEL, tel);
        MMKVUtil.setString(MMKVUtil.KEYS.USER_PWD, "123456");
        return launch();
    }

    /** Starts each activity the app asks for, until it has asked for none for a while. */
    protected Activity follow() {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1500) {
            idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                current = start(next);
                quietSince = System.currentTimeMillis();
            }
            sleep();
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    protected <A extends Activity> A start(Intent intent) {
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            current = Robolectric.buildActivity(type, intent).setup().get();
            return (A) current;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (a response came back and was shown). */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting; screen shows: " + texts(), System.currentTimeMillis() < end);
            sleep();
        }
    }

    /** Waits until the current screen shows the text somewhere. */
    protected void waitForText(String text) {
        waitUntil(() -> texts().contains(text));
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(int id) {
        V view = (V) current.findViewById(id);
        assertTrue("no view " + current.getResources().getResourceName(id), view != null);
        return view;
    }

    protected void type(int id, String text) {
        EditText edit = view(id);
        edit.setText(text);
        idle();
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Drags the refresh layout down (a refresh) or up (load more) by a finger. */
    protected void pull(int id, boolean down) {
        View layout = view(id);
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f, dy = down ? 300 : -300;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the visible view showing the text (a row, a button, a tab). */
    protected void clickText(String text) {
        for (TextView view : visibleTexts(current.getWindow().getDecorView(), new ArrayList<>())) {
            if (text.equals(view.getText().toString())) {
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no view shows " + text + "; screen shows: " + texts());
    }

    /** The texts and hints of the visible views of the current screen, popups included. */
    protected List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : visibleTexts(current.getWindow().getDecorView(), new ArrayList<>())) {
            String text = view.getText().toString();
            if (text.isEmpty() && view.getHint() != null) {
                text = view.getHint().toString();
            }
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return texts;
    }

    private static List<TextView> visibleTexts(View view, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), found);
            }
        }
        return found;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
