/*
 * Holds the custom permission names of the com.cyvozo.marketapp package as string constants, so
 * code can use the exact permission text without repeating the literals.
 */
package com.cyvozo.marketapp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.cyvozo.marketapp.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.cyvozo.marketapp.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.cyvozo.marketapp.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.cyvozo.marketapp.permission.PROCESS_PUSH_MSG";
        public static final String marketapp = "getui.permission.GetuiService.com.cyvozo.marketapp";
    }
}
