/*
 * Values the plugins share at build time.
 */
package com.yy.plugin.sniper

class SniperHeap {
    /** RxBus class used when the root project sets no sniperRxBusClassConfig. */
    static String plugin_rxBus_Class = SniperConstant.RxBus
}
