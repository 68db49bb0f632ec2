/*
 * Holds a public interceptor slot; injectGetResIdIntercept has an empty body and does not set it.
 */
package com.yy.mobile.share.utils;

public class ResUtils {
    public static IGetResIdIntercept GET_RES_ID_INTERCEPT;

    public static void injectGetResIdIntercept() {
    }
}
