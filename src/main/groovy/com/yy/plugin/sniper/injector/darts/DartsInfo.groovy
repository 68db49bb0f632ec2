/*
 * Per-class record that extends SniperInfo with Javassist handles for darts injection; the init
 * method starts as null and the field list starts as an empty mutable list.
 */
package com.yy.plugin.sniper.injector.darts

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.internal.SniperInfo

import javassist.ClassPool
import javassist.CtClass
import javassist.CtField
import javassist.CtMethod

import org.gradle.api.Project

class DartsInfo extends SniperInfo {

    /**
     * Darts.init(this) 侵入
     */
    CtMethod dartsInitMethod

    /**
     * 某个模块中的 darts 绑定
     */
    List<CtField> dartsHitFields = new ArrayList<>()

    DartsInfo(Project project, SniperConfigExtension config, ClassPool classPool, CtClass clazz) {
        // All arguments go unchanged to SniperInfo; this class adds no constructor state.
        super(project, config, classPool, clazz)
    }
}
