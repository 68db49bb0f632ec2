/*
 * Counterpart to TraceAsyncBegin with the same members; App pairs both through methodName "load".
 */
package com.yy.android.sniper.annotation.trace;

public @interface TraceAsyncEnd {
    String methodName();

    int pos() default 0;
}
