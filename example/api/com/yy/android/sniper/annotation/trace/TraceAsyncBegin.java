/*
 * Annotation carrying a section name in methodName and an int pos defaulting to 0.
 */
package com.yy.android.sniper.annotation.trace;

public @interface TraceAsyncBegin {
    String methodName();

    int pos() default 0;
}
