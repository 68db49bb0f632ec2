/*
 * One kind of bytecode injection: check tells whether it is on for the build, inject rewrites the
 * class that a parser described and tells whether it changed it.
 */
package com.yy.plugin.sniper.injector

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.internal.SniperInfo
import org.gradle.api.Project

interface IClassInjector {
    boolean check(Project project, SniperConfigExtension config)

    boolean inject(SniperInfo sniperInfo)
}
