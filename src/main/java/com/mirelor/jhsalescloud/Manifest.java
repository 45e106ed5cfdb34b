/*
 * Declares the app's custom JPush message permission name as a string constant.
 */
package com.mirelor.jhsalescloud;

public final class Manifest {

  public static final class permission {

    public static final String JPUSH_MESSAGE = "com.mirelor.jhsalescloud.permission.JPUSH_MESSAGE";
  }
}
