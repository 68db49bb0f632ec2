/*
 * Finds, among a Javassist class's declared methods, one carrying the DartsInitialize annotation
 * named in InjectCodeDef, and returns it or null.
 */
package com.yy.plugin.sniper.intercept

import com.yy.plugin.sniper.injector.InjectCodeDef
import com.yy.plugin.sniper.util.SniperUtils
import javassist.CtClass
import javassist.CtMethod

import java.lang.annotation.Annotation

class ClassInnerIntercept {
    /**
     * 查找带有DartsInitialize注解的方法
     */
    static CtMethod findDartsInitialize(CtClass clazz){
        CtMethod initMethod = null
        clazz.getDeclaredMethods().each {
          if (SniperUtils.existValidAnnotation(it) && it.getAnnotations().find { Annotation annotation ->
              annotation.annotationType().name.equalsIgnoreCase(InjectCodeDef.DartsInitializeAnnotation)
          }){
              // The loop never stops early, so with several annotated methods the last one found
              // wins. The name check ignores case.
              initMethod = it
          }
        }
        return initMethod
    }
}
