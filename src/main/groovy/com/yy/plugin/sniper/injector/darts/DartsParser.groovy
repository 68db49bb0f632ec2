package com.yy.plugin.sniper.injector.darts

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.IParser
import com.yy.plugin.sniper.injector.InjectCodeDef
import com.yy.plugin.sniper.internal.SniperInfo
import com.yy.plugin.sniper.util.SniperUtils
import javassist.ClassPool
import javassist.CtClass
import org.gradle.api.Project

import java.lang.annotation.Annotation

/**
 * Builds a DartsInfo for one class by scanning only that class's own declared methods and fields
 * for the darts annotations.
 */
class DartsParser implements IParser {

    @Override
    SniperInfo parse(Project project, SniperConfigExtension config, ClassPool pool, CtClass ctClass) {
        DartsInfo dartsInfo = new DartsInfo(project, config, pool, ctClass)
        findDartsInitializeMethod(dartsInfo)
        findDartsHitField(dartsInfo)
        return dartsInfo
    }

    private void findDartsInitializeMethod(DartsInfo dartsInfo) {
        // Inherited methods are not visited, and the annotation's type name is compared with the
        // constant ignoring case.
        dartsInfo.clazz.getDeclaredMethods().each {
            if (SniperUtils.existValidAnnotation(it)
                    && it.getAnnotations().find { Annotation a ->
                a.annotationType().name.equalsIgnoreCase(InjectCodeDef.DartsInitializeAnnotation)
            }) {
                // The setter is called once for each matching method, in the order javassist
                // returns them.
                dartsInfo.setDartsInitMethod(it)
            }
        }
    }

    private void findDartsHitField(DartsInfo dartsInfo) {
        dartsInfo.clazz.getDeclaredFields().each {
            // Unlike getAnnotations used for methods, getAvailableAnnotations skips annotations
            // whose classes the pool cannot load instead of throwing.
            if (SniperUtils.existValidAnnotation(it)
                    && it.getAvailableAnnotations().find { Annotation a ->
                a.annotationType().name.equalsIgnoreCase(InjectCodeDef.DartsHitAnnotation)
            }) {
                // Every matching field is appended, so one class may yield several hit fields.
                dartsInfo.dartsHitFields.add(it)
            }
        }
    }

}
