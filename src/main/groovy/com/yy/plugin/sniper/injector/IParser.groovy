/*
 * Reads one class and collects what its injector needs into a SniperInfo.
 */
package com.yy.plugin.sniper.injector

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.internal.SniperInfo
import javassist.ClassPool
import javassist.CtClass
import org.gradle.api.Project

interface IParser {
    SniperInfo parse(Project project, SniperConfigExtension config, ClassPool pool, CtClass ctClass)
}
