/*
 * Callback contract for resolving a resource id from a context, a type and a name.
 */
package com.yy.mobile.share.utils;

import android.content.Context;

public interface IGetResIdIntercept {
    int getResId(Context context, String type, String name);
}
