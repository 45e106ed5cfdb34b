/*
 * Converts between pixels and dp from the default display's metrics, scales sizes against a 375 by
 * 667 dp reference, reads the status bar height, hides the soft keyboard and saves screenshots.
 * Screenshots flow from takeShot, which crops the decor view's drawing cache below the title bar,
 * to savePic, which writes a PNG to the given path. hideSoftKeyboard casts its Context to
 * Activity, so it needs an Activity.
 */
package com.mirelor.jhsalescloud.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.FileOutputStream;

/*
 * 屏幕工具方法
 * */

public class ScreenUtil {

    /**
     * Reference screen size in dp used by the computed-size methods; both are public and mutable,
     * so changing one affects every later computation.
     */
    public static float TargetWidth = 375;
    public static float TargetHeight = 667;

    // 计算控件的宽度(dp)
    public static float getComputedWidthDp(Context context, float w) {
        // Scales a dp size by the ratio of the reference width to the real width: on a 360 dp wide
        // screen, 180 gives 180 / 360 * 375 = 187.5.
        return w / getScreenWidthDp(context) * TargetWidth;
    }

    // 计算控件的高度(dp)
    public static float getComputedHeightDp(Context context, float h) {
        return h / getScreenHeightDp(context) * TargetHeight;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    // 获取屏幕密度
    public static float getScreenDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    // 获取屏幕宽度(px)
    public static int getScreenWidthPixels(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    // 获取屏幕宽度(dp)
    public static float getScreenWidthDp(Context context) {//dp
        DisplayMetrics metrics = getDisplayMetrics(context);
        return metrics.widthPixels / metrics.density;
    }

    // 获取屏幕高度(px)
    public static int getScreenHeightPixels(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    // 获取屏幕高度(dp)
    public static float getScreenHeightDp(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return metrics.heightPixels / metrics.density;
    }

    // 获取状态栏高度
    public static int getStatusHeight(Context context) {
        // Stays -1 when the internal dimension cannot be read through reflection, so callers
        // should treat a negative result as unknown.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    // 隐藏输入法
    public static void hideSoftKeyboard(Context context) {
        View view = ((Activity) context).getWindow().getDecorView();
        // The decor view height minus the bottom of the visible frame estimates the keyboard
        // height in pixels; only a gap over 200 px is taken as an open keyboard and toggled.
        int diff = view.getHeight();
        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        diff -= rect.bottom;
        if (diff > 200) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 截屏，path：截屏保存到的文件路径
    public static void savScreenShot(Activity activity, String path) {
        // 保存截屏到文件
        savePic(takeShot(activity), path);
    }

    // 保存截屏到文件
    private static void savePic(Bitmap b, String strFileName) {
        // Any exception is printed and swallowed, so the caller gets no sign that the file was not
        // written.
        try {
            FileOutputStream fos = new FileOutputStream(strFileName);
            b.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 截屏
    private static Bitmap takeShot(Activity activity) {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);

        int statusBarHeight = frame.top;

        // 获取屏幕长和高
        int width = getScreenWidthPixels(activity);
        int height = getScreenHeightPixels(activity);

        // 去掉标题栏
        int contentTop = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // statusBarHeight plus titleBarHeight equals contentTop, so the crop starts at the content
        // view's top: with content top 240 on a 1920 px screen, it keeps rows 240 to 1919, 1680 px
        // high.
        int titleBarHeight = contentTop - statusBarHeight;

        Bitmap b = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight + titleBarHeight, width, height - statusBarHeight - titleBarHeight);
        view.destroyDrawingCache();

        return b;
    }

}
