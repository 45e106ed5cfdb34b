/*
 * Holds route path strings that name screens for navigation.
 */
package com.mirelor.jhsalescloud.Router;

public class RouterActivityPath {

    public static final String HomeIndex = "/home/index";
}
