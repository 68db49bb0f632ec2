/*
 * Factory contract: create returns an instance for the given type, or null when it does not handle
 * that type.
 */
package com.yy.android.sniper.api.darts;

public interface DartsFactory {
    Object create(Class<?> type);
}
