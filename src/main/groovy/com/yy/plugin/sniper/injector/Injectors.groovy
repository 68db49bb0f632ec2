/*
 * Each kind of injection with the parser that feeds it. inject reads one class file into the pool,
 * parses it, runs a fresh injector over it, writes it back under the class directory when the
 * injector changed it, and detaches it so the pool can read the same class again.
 */
package com.yy.plugin.sniper.injector

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.darts.DartsInjector
import com.yy.plugin.sniper.injector.darts.DartsParser
import com.yy.plugin.sniper.injector.statistics.StatisticsInjector
import com.yy.plugin.sniper.injector.statistics.StatisticsParser
import com.yy.plugin.sniper.injector.trace.TraceInjector
import com.yy.plugin.sniper.injector.trace.TraceParser
import javassist.ClassPool
import javassist.CtClass
import org.gradle.api.Project

enum Injectors {
    DARTS(DartsParser, DartsInjector),
    STATISTICS(StatisticsParser, StatisticsInjector),
    TRACE(TraceParser, TraceInjector)

    private final Class<? extends IParser> parserClass
    // A new injector for each class, since an injector may keep what it found in one class.
    private final Class<? extends IClassInjector> injectorClass

    Injectors(Class<? extends IParser> parserClass, Class<? extends IClassInjector> injectorClass) {
        this.parserClass = parserClass
        this.injectorClass = injectorClass
    }

    boolean check(Project project, SniperConfigExtension config) {
        return injectorClass.newInstance().check(project, config)
    }

    boolean inject(Project project, SniperConfigExtension config, ClassPool pool, String classPath, String classDirectory) {
        CtClass clazz = new File(classPath).withInputStream { pool.makeClass(it, false) }
        try {
            if (clazz.isFrozen()) {
                clazz.defrost()
            }
            boolean injected = injectorClass.newInstance().inject(parserClass.newInstance().parse(project, config, pool, clazz))
            if (injected) {
                clazz.writeFile(classDirectory)
            }
            return injected
        } finally {
            clazz.detach()
        }
    }
}
