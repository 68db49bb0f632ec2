/*
 * Static click and fragment-lifecycle hooks that ignore their arguments and only bump one shared
 * event counter.
 */
package com.yy.android.sniper.api.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public class StatisticsLurk {
    /**
     * Shared by all four hooks, so it counts clicks, item clicks, view creations and view
     * destructions together rather than per kind.
     */
    public static int events;

    public static void onClick(View view) {
        events++;
    }

    public static void onItemClick(AdapterView<?> parent, View view, int position) {
        events++;
    }

    public static void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
        events++;
    }

    public static void onFragmentDestroyView(Object fragment) {
        events++;
    }
}
