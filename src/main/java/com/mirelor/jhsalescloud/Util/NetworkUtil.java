/*
 * Reports whether the device can currently reach the network, getting its context from AppUtil.
 */
package com.mirelor.jhsalescloud.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

public class NetworkUtil {

    // 判断网络是否可用
    public static boolean isNetworkUsable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23 only a validated active network counts; with no active network the method
        // falls through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Network n = connectivityManager.getActiveNetwork();
            if (n != null) {
                final NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(n);
                return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        } else {
            Runtime runtime = Runtime.getRuntime();
            try {
                // Older versions ping a fixed host three times and block until ping exits; exit
                // code 0 means usable, and any exception yields false.
                Process ipProcess = runtime.exec("ping -c 3 " + "portal.demo-shop.example");
                int exitValue = ipProcess.waitFor();
                return (exitValue == 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
