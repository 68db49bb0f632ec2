/*
 * Resolves an instance for a type by asking each DartsApi factory in array order; the first
 * non-null result wins, and null comes back when none match or init was never called.
 */
package com.yy.android.sniper.api.darts;

public class DartsLauncher {
    public static Object getDarts(Class<?> type) {
        for (DartsFactory factory : DartsApi.factories) {
            Object darts = factory.create(type);
            if (darts != null) {
                return darts;
            }
        }
        return null;
    }
}
