/*
 * Points one class file's references to each replacerMap key class at its value class. Classes
 * named in skipMap are left as they are. A changed class is written back under rootDir.
 */
package com.yy.plugin.sniper.injector.replacer

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.util.ReplacerConfigUtils
import com.yy.plugin.sniper.util.SniperUtils
import javassist.ClassMap
import javassist.ClassPool
import javassist.CtClass
import org.gradle.api.Project

enum ReplacerInjector {
    INSTANCE

    boolean inject(Project project, SniperConfigExtension config, ClassPool pool, String classFilePath, String rootDir) {
        ReplacerConfig replacerConfig = ReplacerConfigUtils.INSTANCE.createReplacerConfig(SniperUtils.getRootProject(project))
        CtClass clazz = new File(classFilePath).withInputStream { pool.makeClass(it, false) }
        try {
            if (replacerConfig.skipMap.containsKey(clazz.name)) {
                return false
            }
            ClassMap classMap = new ClassMap()
            replacerConfig.replacerMap.each { from, to ->
                // a replaced class itself keeps its name; only references to it change
                if (from != clazz.name && clazz.refClasses.contains(from)) {
                    classMap.put(from.toString(), to.toString())
                }
            }
            if (classMap.isEmpty()) {
                return false
            }
            if (clazz.isFrozen()) {
                clazz.defrost()
            }
            clazz.replaceClassName(classMap)
            clazz.writeFile(rootDir)
            return true
        } finally {
            clazz.detach()
        }
    }
}
