/*
 * Common Gradle setup for the Sniper plugins. It logs a startup banner, finds the root project,
 * builds the config extension and passes it to AptUtils.processAptParam. It can also generate a
 * bus class in the root project. Subclasses call apply first and then use the protected
 * rootProject, config and logger fields.
 */
package com.yy.plugin.sniper2

import com.yy.plugin.sniper.SniperConstant
import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.util.AptUtils
import com.yy.plugin.sniper.util.SniperUtils
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.logging.Logger

class SniperPlugin2 implements Plugin<Project> {
    protected Project rootProject
    protected SniperConfigExtension config
    protected Logger logger

    @Override
    void apply(Project project) {
        // The logger is assigned before dumpVersionInfo because that method writes through it.
        logger = project.logger
        dumpVersionInfo(project)

        rootProject = SniperUtils.getRootProject(project)

        config = AptUtils.createSniperConfigExtension(project)
        logger.info("Sniper config: {}", config)
        AptUtils.processAptParam(project, config)

        // Bus class generation runs only when a library name is set, so both null and empty skip
        // it.
        if (config.sniperRxBusPluginClassLibrary != null && config.sniperRxBusPluginClassLibrary != "") {
            AptUtils.genPluginBusClass(rootProject, config)
        }
    }

    protected void dumpVersionInfo(Project project) {
        Project rootProject = SniperUtils.getRootProject(project)
        // version of this plugin as resolved on the root build script classpath
        def version = rootProject.buildscript.configurations.classpath.resolvedConfiguration.firstLevelModuleDependencies.find {
            it.moduleGroup == SniperConstant.MODULE_GROUP && it.moduleName == SniperConstant.MODULE_NAME
        }?.moduleVersion
        logger.quiet("=========================${project.name}=========================")
        logger.quiet("Sniper plugin $version (gradle version $project.gradle.gradleVersion) startup!")
        logger.quiet("=================================================================")
    }
}
