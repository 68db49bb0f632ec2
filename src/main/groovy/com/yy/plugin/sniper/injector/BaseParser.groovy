/*
 * Marks a class as a view, an activity or a fragment by walking its superclasses; the walk stops
 * at the first one the pool cannot find.
 */
package com.yy.plugin.sniper.injector

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.internal.SniperInfo
import javassist.ClassPool
import javassist.CtClass
import javassist.NotFoundException
import org.gradle.api.Project

class BaseParser implements IParser {
    static final String OnViewCreated = 'onViewCreated'
    static final String OnDestroyView = 'onDestroyView'

    private static final List<String> FRAGMENTS = ['android.app.Fragment', 'android.support.v4.app.Fragment', 'androidx.fragment.app.Fragment']

    @Override
    SniperInfo parse(Project project, SniperConfigExtension config, ClassPool pool, CtClass ctClass) {
        SniperInfo info = new SniperInfo(project, config, pool, ctClass)
        try {
            for (CtClass c = ctClass.superclass; c != null; c = c.superclass) {
                info.view |= c.name == 'android.view.View'
                info.activity |= c.name == 'android.app.Activity'
                info.fragment |= FRAGMENTS.contains(c.name)
            }
        } catch (NotFoundException ignored) {
        }
        return info
    }
}
