/*
 * Annotation marking an initialization method; its automatic flag defaults to true.
 */
package com.yy.android.sniper.annotation.darts;

public @interface DartsInitialize {
    boolean automatic() default true;
}
