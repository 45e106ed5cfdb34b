/*
 * Formats a date with a fresh SimpleDateFormat built from the given pattern on each call.
 */
package com.mirelor.jhsalescloud.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /*
     * 以 pattern 的格式显示日期
     * */
    public static String format(Date d, String pattern) {
        return new SimpleDateFormat(pattern).format(d);
    }
}
