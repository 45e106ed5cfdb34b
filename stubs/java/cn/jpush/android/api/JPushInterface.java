// Stand-in for JPush's API (cn.jpush.android.api.JPushInterface), a push service not reachable here: no registration, nothing is ever pushed.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
