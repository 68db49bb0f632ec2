/*
 * Returns true for a class that references none of the bus-event or darts annotation names from
 * InjectCodeDef.
 */
package com.yy.plugin.sniper.intercept

import com.yy.plugin.sniper.injector.InjectCodeDef
import javassist.CtClass

/**
 * 拦截未引用sniper事件及darts注解的类
 */
class SniperIntercept implements IIntercept {
    def eventAnnotations = [
            InjectCodeDef.BusEventAnnotation
    ]

    def dartsAnnotations = [
            InjectCodeDef.DartsInitializeAnnotation,
            InjectCodeDef.DartsHitAnnotation
    ]

    @Override
    boolean intercept(CtClass clazz) {
        // The names must match exactly, so a class that references no names returns true.
        return !clazz.refClasses.any {
           eventAnnotations.contains(it) ||
                   dartsAnnotations.contains(it)
        }
    }
}
