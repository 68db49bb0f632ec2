/*
 * Injects a library's classes.jar: unpacks it under the Sniper temp folder, runs the classes under
 * the package fragment through SniperProcessor and, when any was injected, packs the folder into a
 * new jar beside it.
 */
package com.yy.plugin.sniper

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.darts.DartsInjector
import com.yy.plugin.sniper.internal.SniperProcessor
import com.yy.plugin.sniper.util.JarZipUtils
import com.yy.plugin.sniper.util.SniperUtils
import javassist.ClassPool
import org.gradle.api.Project

class SniperInject {

    /**
     * Returns the injected jar, or the classes.jar at jarPath itself when nothing needed injection.
     * A null pool means the default pool, which holds the jar's class path.
     */
    static File injectJar(SniperConfigExtension config, String jarPath, String packageFragment, Project project, ClassPool pool) {
        pool = pool ?: ClassPool.getDefault()
        File tmpRoot = new File(SniperUtils.getTmpDirRootPath(project))
        File classesDir = new File(tmpRoot, 'classes')
        JarZipUtils.unZipJarByAnt(jarPath, classesDir.absolutePath)
        List<File> classFiles = project.fileTree(classesDir).findAll {
            it.name.endsWith('.class') && it.absolutePath.substring(classesDir.absolutePath.length()).contains(packageFragment)
        }
        classFiles.each { DartsInjector.getDartsAptClass(it.absolutePath, SniperConstant.DARTS_FACTORY_PACKAGE) }
        boolean injected = false
        classFiles.each {
            String className = SniperUtils.getClassName(classesDir.absolutePath.length() + 1, it.absolutePath)
            injected |= SniperProcessor.process(project, config, pool, it.absolutePath, classesDir.absolutePath, className)
        }
        if (!injected) {
            return new File(jarPath)
        }
        File sniperJar = new File(tmpRoot, 'sniper-classes.jar')
        JarZipUtils.zipJarByAnt(classesDir.absolutePath, sniperJar.absolutePath)
        return sniperJar
    }
}
