/*
 * Wires the Sniper build steps into a Gradle project: every project it is applied to builds the
 * config extension, processes its annotation-processor parameters, generates the bus class in the
 * root project and builds a replacer config. Only a project carrying the Android application
 * plugin goes further. It applies this plugin to its sibling subprojects, reads the plugin version
 * from the root buildscript classpath and registers the bytecode transform.
 */
package com.yy.plugin.sniper

import com.android.build.gradle.AppPlugin
import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.replacer.ReplacerConfig
import com.yy.plugin.sniper.util.AptUtils
import com.yy.plugin.sniper.util.ReplacerConfigUtils
import com.yy.plugin.sniper.util.SniperUtils

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.artifacts.ResolvedConfiguration
import org.gradle.api.artifacts.ResolvedDependency

class SniperPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        Project rootProject = SniperUtils.getRootProject(project)
        SniperConfigExtension config = AptUtils.createSniperConfigExtension(project)
        println "Sniper config: ${config}"
        // These steps run before the application check, so library subprojects reached through the
        // loop below also process their parameters and regenerate the bus class.
        AptUtils.processAptParam(project, config)
        AptUtils.genPluginBusClass(rootProject, config)
        ReplacerConfig replacerConfig = ReplacerConfigUtils.INSTANCE.createReplacerConfig(rootProject)
        def isApp = project.plugins.hasPlugin(AppPlugin)
        if (isApp) {
            // apply the plugin to every other subproject once it has been evaluated
            rootProject.subprojects.each {
                // Subprojects are matched by name alone, which keeps the app project from applying
                // the plugin to itself a second time.
                if (it.name != project.name) {
                    it.afterEvaluate {
                        it.apply plugin: "com.yy.plugin.sniper"
                    }
                }
            }
            // look up the plugin's own version on the root buildscript classpath
            def version
            def configuration = rootProject.buildscript.configurations.classpath
            ResolvedConfiguration resolvedConfiguration = configuration.resolvedConfiguration
            // Only first-level classpath entries are searched; with no match, version stays null
            // and the banner prints null.
            resolvedConfiguration.firstLevelModuleDependencies.each { ResolvedDependency d ->
                if (d.moduleGroup == SniperConstant.MODULE_GROUP
                        && d.moduleName == SniperConstant.MODULE_NAME) {
                    version = d.moduleVersion
                }
            }
            // The config and replacer config built above are handed to the transform, which runs
            // only for the application project.
            project.android.registerTransform(new SniperTransform(project, config, replacerConfig))
            println "================================================================="
            println "Sniper plugin ${version}(gradle version ${project.gradle.gradleVersion}) startup!"
            println "RxBus Class Name is ----- " + config.sniperRxBusClassConfig
            println "================================================================="
        }
    }
}
