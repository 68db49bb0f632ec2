/*
 * DartsFactory whose create returns null for every type, so DartsLauncher moves on to the next
 * factory.
 */
package com.yy.android.sniper.apt.darts;

import com.yy.android.sniper.api.darts.DartsFactory;

public class App$$$DartsFactory$$$app implements DartsFactory {
    public Object create(Class<?> type) {
        return null;
    }
}
