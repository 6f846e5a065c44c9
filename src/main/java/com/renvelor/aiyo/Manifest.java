/*
 * Declares the app's custom permission name constant for push messages.
 */
package com.renvelor.aiyo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.renvelor.aiyo.permission.JPUSH_MESSAGE";
    }
}
