/*
 * Bundles the Gradle project, the plugin config, a Javassist class pool and one CtClass with four
 * boolean flags. This lets a class being processed travel as a single object.
 */
package com.yy.plugin.sniper.internal

import com.yy.plugin.sniper.extension.SniperConfigExtension
import javassist.ClassPool
import javassist.CtClass
import org.gradle.api.Project

class SniperInfo {
    Project project
    SniperConfigExtension config
    ClassPool pool

    CtClass clazz

    /**
     * Each flag starts false. The copy constructor sets all four from another instance.
     */
    boolean view = false
    boolean activity = false
    boolean fragment = false
    boolean eventCompat = false

    SniperInfo() {
    }

    SniperInfo(Project project,
               SniperConfigExtension config,
               ClassPool pool,
               CtClass clazz) {
        this.project = project
        this.config = config
        this.pool = pool
        this.clazz = clazz
    }

    /**
     * Copies references, not objects, so the new instance shares the same project, config, pool
     * and CtClass as the source.
     */
    SniperInfo(SniperInfo sniperInfo) {
        this.project = sniperInfo.project
        this.config = sniperInfo.config
        this.pool = sniperInfo.pool
        this.clazz = sniperInfo.clazz
        this.activity = sniperInfo.activity
        this.fragment = sniperInfo.fragment
        this.view = sniperInfo.view
        this.eventCompat = sniperInfo.eventCompat
    }
}
