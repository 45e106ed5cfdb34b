/*
 * Treats null, empty and whitespace-only strings as empty, using a trimmed comparison.
 */
package com.mirelor.jhsalescloud.Util;

/*
 * 字符串工具方法
 * */
public class StringUtil {
    public static final String Empty = "";

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().equals("");
    }
}
