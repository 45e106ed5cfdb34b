/*
 * Turns amounts held in cents into yuan strings, and formats quantities, dates and account numbers
 * for display. Each call builds a new DecimalFormat or SimpleDateFormat from its pattern, so no
 * formatter is shared between calls.
 */
package com.mirelor.jhsalescloud.Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {

    /*
     * 金额转换成整元显示的字符串
     * */
    public static String formatPrice(int amount) {
        // Divided as a double, so the pattern's half-even rounding applies as in the double
        // version: 12345 becomes ￥123.
        return new DecimalFormat("￥###,###,###").format(amount / 100.0);
    }

    /*
     * 金额转换为整元显示的字符串
     * */
    public static String formatPrice(double amount) {
        return new DecimalFormat("￥###,###,###").format(amount / 100);
    }

    /*
     * 金额按照给定的样式显示
     * */
    public static String formatPrice(int amount, String pattern) {
        // The pattern applies to the amount after division by 100, so 12345 with pattern 0.00
        // gives 123.45.
        return new DecimalFormat(pattern).format(amount / 100.0);
    }

    /*
     * 金额按照给定的样式显示
     * */
    public static String formatPrice(double amount, String pattern) {
        return new DecimalFormat(pattern).format(amount / 100);
    }

    /*
     * 数量样式
     * */
    public static String formatQuantity(double quantity) {
        // Groups by thousands and keeps at most four decimals without trailing zeros, so
        // 1234.56789 gives 1,234.5679.
        return new DecimalFormat("###,###,###.####").format(quantity);
    }

    /*
     * 日期样式
     * */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /*
     * 用户编号样式
     * */
    public static String formatAccountId(int accountId) {
        // Prefixes six zeros and keeps the last six characters, so 42 becomes 000042.
        String r = "000000" + String.valueOf(accountId);
        return r.substring(r.length() - 6);
    }
}
