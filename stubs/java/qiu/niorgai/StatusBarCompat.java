// Stand-in for StatusBarCompat (qiu.niorgai.StatusBarCompat): colours the status bar through the window.
package qiu.niorgai;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarCompat {
    public static void setStatusBarColor(Activity activity, int statusColor) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(statusColor);
    }
}
