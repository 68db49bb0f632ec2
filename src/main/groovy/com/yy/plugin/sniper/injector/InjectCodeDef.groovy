/*
 * Names of the Sniper annotations the parsers look for, and the Javassist source templates the
 * statistics injector formats; the templates name classes by simple name, as imported by
 * SniperUtils.importBaseClass.
 */
package com.yy.plugin.sniper.injector

class InjectCodeDef {
    static final String BusEventAnnotation = 'com.yy.android.sniper.annotation.inject.BusEvent'
    static final String DartsInitializeAnnotation = 'com.yy.android.sniper.annotation.darts.DartsInitialize'
    static final String DartsHitAnnotation = 'com.yy.android.sniper.annotation.darts.DartsHit'
    static final String TraceClassAnnotation = 'com.yy.android.sniper.annotation.trace.TraceClass'
    static final String TraceMethodAnnotation = 'com.yy.android.sniper.annotation.trace.TraceMethod'
    static final String DontTraceAnnotation = 'com.yy.android.sniper.annotation.trace.DontTrace'
    static final String TraceAsyncBeginAnnotation = 'com.yy.android.sniper.annotation.trace.TraceAsyncBegin'
    static final String TraceAsyncEndAnnotation = 'com.yy.android.sniper.annotation.trace.TraceAsyncEnd'

    /** %s: the clicked view. */
    static final String METHOD_LURK_CLICK = 'StatisticsLurk.onClick(%s);'
    /** %s: the adapter view, the clicked view and the position. */
    static final String METHOD_LURK_LIST_CLICK = 'StatisticsLurk.onItemClick(%s, %s, %s);'
    /** %s: the created view and the saved state. */
    static final String METHOD_LURK_FRAGMENT_CREATE = 'StatisticsLurk.onFragmentViewCreated(this, %s, %s);'
    static final String METHOD_LURK_FRAGMENT_DESTROY = 'StatisticsLurk.onFragmentDestroyView(this);'

    static final String SUPER_ONVIEWCREATED = 'super.onViewCreated(view, savedInstanceState);'
    static final String SUPER_ONDESTROYVIEW = 'super.onDestroyView();'
    /** %s: the body. */
    static final String METHOD_ONVIEWCREATED = 'public void onViewCreated(View view, Bundle savedInstanceState) {%s}'
    static final String METHOD_ONDESTROYVIEW = 'public void onDestroyView() {%s}'
}
