/*
 * Static resource-id lookup that returns 0 for any context, type and name.
 */
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {
    public static int getResId(Context context, String type, String name) {
        return 0;
    }
}
