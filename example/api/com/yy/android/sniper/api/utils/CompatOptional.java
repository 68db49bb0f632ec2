/*
 * Wraps a possibly null value in a final field; ofNullable, the only way to build one, accepts
 * null as well.
 */
package com.yy.android.sniper.api.utils;

public class CompatOptional<T> {
    public final T value;

    private CompatOptional(T value) {
        this.value = value;
    }

    public static CompatOptional ofNullable(Object value) {
        return new CompatOptional(value);
    }
}
