/*
 * Member-less marker annotation declared without an explicit retention or target.
 */
package com.yy.android.sniper.annotation.trace;

public @interface TraceClass {
}
