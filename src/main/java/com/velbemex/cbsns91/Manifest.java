/*
 * Declares the app's custom JPUSH_MESSAGE permission name as a string constant.
 */
package com.velbemex.cbsns91;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.velbemex.cbsns91.permission.JPUSH_MESSAGE";
    }
}
