/*
 * Shows short or long toasts using a context that setContext stores statically; it must be set
 * before any show call.
 */
package com.mirelor.jhsalescloud.Util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/*
 * 提示框工具方法
 * */
public class ToastUtil {
    private static Context context;

    public static void showShortToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showLongToastLoop(String msg) {
        // Looper.prepare throws if this thread already has a Looper, and Looper.loop then blocks
        // it, so this suits only a worker thread.
        Looper.prepare();
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        Looper.loop();
    }

    public static void showToast(String msg) {
        showShortToast(msg);
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ToastUtil.context = context;
    }
}
