/*
 * Holds the app's JPUSH_MESSAGE permission name as a string constant.
 */
package com.ralrerio.shop;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ralrerio.shop.permission.JPUSH_MESSAGE";
    }
}
