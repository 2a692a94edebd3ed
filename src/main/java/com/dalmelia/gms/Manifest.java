/*
 * Declares the custom permission string used by the push receiver.
 */
package com.dalmelia.gms;

public final class Manifest {
  
  public static final class permission {
    /**
     * For push receiver
    */
    public static final String MIPUSH_RECEIVE="com.dalmelia.gms.permission.MIPUSH_RECEIVE";
  }
}
