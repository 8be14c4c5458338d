/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.jy.wuliuc;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.jy.wuliuc.permission.JPUSH_MESSAGE";
  }
}
