/*
 * Converts dp to whole pixels, rounding: 3dp at screen density 1.5 gives 5.
 */
package com.mirelor.jhsalescloud.Util;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * ScreenUtil.getScreenDensity(context) + 0.5f);
    }
}
