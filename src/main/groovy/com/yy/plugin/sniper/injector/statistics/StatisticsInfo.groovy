/*
 * Adds two Fragment lifecycle method slots, onViewCreated and onDestroyView, to SniperInfo; both
 * constructors only hand their arguments to the parent, either the build objects or an existing
 * SniperInfo.
 */
package com.yy.plugin.sniper.injector.statistics

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.internal.SniperInfo

import javassist.ClassPool
import javassist.CtClass
import javassist.CtMethod

import org.gradle.api.Project

class StatisticsInfo extends SniperInfo {

    StatisticsInfo(Project project, SniperConfigExtension config, ClassPool classPool, CtClass ctClass) {
        super(project, config, classPool, ctClass)
    }

    StatisticsInfo(SniperInfo src) {
        super(src)
    }

    // Fragment Lifecycle
    CtMethod onViewCreated
    CtMethod onDestroyView
}
