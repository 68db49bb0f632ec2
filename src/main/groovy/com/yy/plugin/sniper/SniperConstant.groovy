/*
 * Constants shared by the Sniper plugins: the plugin's own Maven coordinates (kept equal to
 * plugin/pom.xml), the default RxBus class, and where the generated darts factories live.
 */
package com.yy.plugin.sniper

class SniperConstant {
    static final String MODULE_GROUP = 'com.yy.plugin'
    static final String MODULE_NAME = 'sniper'

    static final String RxBus = 'com.yy.mobile.RxBus'

    /** Marker in the name of every factory class the darts annotation processor generates. */
    static final String DARTS_FACTORY_PREFIX = '$$$DartsFactory$$$'

    /** Path fragment of the package holding the generated factories, with its separators. */
    static final String DARTS_FACTORY_PACKAGE = File.separator + ['com', 'yy', 'android', 'sniper', 'apt', 'darts'].join(File.separator) + File.separator
}
