/*
 * Marker annotation with no members, placed here on MainFragment's service fields.
 */
package com.yy.android.sniper.annotation.darts;

public @interface DartsHit {
}
