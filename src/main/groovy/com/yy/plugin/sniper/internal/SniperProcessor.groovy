/*
 * Offers every Injectors value for one class file and returns true when any injector reports an
 * injection. The class name is printed when that happens.
 */
package com.yy.plugin.sniper.internal

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.Injectors
import javassist.ClassPool
import org.gradle.api.Project

class SniperProcessor {

    static boolean process(Project project,
                           SniperConfigExtension config,
                           ClassPool pool,
                           String classPath, String classDirectory, String className) {
        Boolean inject = false
        // an injector only runs when its check passes
        Injectors.values().each {
            // The non-short-circuit | lets later injectors still run after an earlier one returns
            // true. The result stays true once any of them succeeds.
            inject = inject | (it.check(project, config) && it.inject(project, config, pool, classPath, classDirectory))
        }
        if (inject) {
            println("need inject class-------------->" + className)
        }
        return inject
    }
}
