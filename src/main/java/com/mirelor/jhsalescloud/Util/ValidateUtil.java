package com.mirelor.jhsalescloud.Util;

public class ValidateUtil {

    /**
     * An 11-digit mainland mobile number; null is not one.
     */
    public static boolean isMobile(String tel) {
        return tel != null && tel.matches("^1[3-9]\\d{9}$");
    }
}
