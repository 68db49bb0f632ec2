/*
 * Holds the global factory array that DartsLauncher scans, starting empty so lookups before init
 * find nothing; init replaces the whole array.
 */
package com.yy.android.sniper.api.darts;

public class DartsApi {
    public static DartsFactory[] factories = new DartsFactory[0];

    public static void init(DartsFactory[] all) {
        factories = all;
    }
}
