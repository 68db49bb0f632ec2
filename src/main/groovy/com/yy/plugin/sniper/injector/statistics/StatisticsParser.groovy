/*
 * Builds a StatisticsInfo for one class by wrapping what the base parser returns, then scans that
 * class's declared methods to record its view-creation and view-destruction methods on the info.
 */
package com.yy.plugin.sniper.injector.statistics

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.BaseParser
import com.yy.plugin.sniper.internal.SniperInfo
import com.yy.plugin.sniper.util.SniperUtils
import javassist.ClassPool
import javassist.CtClass
import javassist.CtMethod
import org.gradle.api.Project

class StatisticsParser extends BaseParser {

    @Override
    SniperInfo parse(Project project, SniperConfigExtension config, ClassPool pool, CtClass ctClass) {
        // The base result is passed to StatisticsInfo's constructor, so the scan below reads clazz
        // and isFragment from that wrapped info.
        StatisticsInfo statisticsInfo = new StatisticsInfo(super.parse(project, config, pool, ctClass))
        findFragmentMethod(statisticsInfo)
        return statisticsInfo
    }

    // Looks up the fragment's onViewCreated(View, Bundle) and onDestroyView() methods
    private void findFragmentMethod(StatisticsInfo statisticsInfo) {
        statisticsInfo.clazz.getDeclaredMethods().each { CtMethod method ->
            switch (SniperUtils.getSimpleName(method)) {
                case OnViewCreated:
                    // Parameters are compared by simple name only, so types named View and Bundle
                    // match from any package, and overloads with another signature are skipped.
                    if (statisticsInfo.isFragment() && method.getParameterTypes().size() == 2 &&
                            method.getParameterTypes()[0].simpleName == "View" && method.getParameterTypes()[1].simpleName == "Bundle") {
                        statisticsInfo.setOnViewCreated(method)
                    }
                    break
                case OnDestroyView:
                    if (statisticsInfo.isFragment() && method.getParameterTypes().size() == 0) {
                        statisticsInfo.setOnDestroyView(method)
                    }
                    break
            }
        }
    }
}
