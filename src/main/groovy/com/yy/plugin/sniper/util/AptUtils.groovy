/*
 * Turns root-project Gradle properties into a SniperConfigExtension, passes those settings to
 * Android modules as annotation processor arguments, and writes a generated Java enum into one
 * chosen library module. createSniperConfigExtension must run first, because processAptParam and
 * genPluginBusClass both read the extension it returns. Generation is deferred: genPluginBusClass
 * only registers a task listener, and the source file is written once a matching pre-build task is
 * added to that library.
 */
package com.yy.plugin.sniper.util

import com.android.build.gradle.AppPlugin
import com.android.build.gradle.LibraryPlugin
import com.yy.plugin.sniper.SniperHeap
import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.trace.TraceMode
import com.yy.plugin.sniper.internal.SniperException
import org.gradle.api.Project
import org.gradle.api.Task

class AptUtils {

    /**
     * Begins with a separator and is appended to a module's buildDir, which gives
     * buildDir/generated/sniper as the root of the generated sources.
     */
    static final String PluginBusDir = File.separator + 'generated' + File.separator + 'sniper'

    static SniperConfigExtension createSniperConfigExtension(Project project) {
        Project root = SniperUtils.getRootProject(project)
        SniperConfigExtension extension = new SniperConfigExtension()
        // When a property is absent, the extension keeps its own default for that field; only the
        // RxBus class is given an explicit fallback.
        if (root.hasProperty('sniperIgnoredProjects')) {
            extension.sniperIgnoredProjects = root.property('sniperIgnoredProjects')
        }
        if (root.hasProperty('sniperRxBusClassConfig')) {
            extension.sniperRxBusClassConfig = root.property('sniperRxBusClassConfig')
        } else {
            extension.sniperRxBusClassConfig = SniperHeap.plugin_rxBus_Class
        }
        // The bus feature depends only on whether rxBusPlugin exists; its contents are read as
        // keyed entries below.
        extension.sniperRxBusEnabled = root.hasProperty('rxBusPlugin')
        if (extension.sniperRxBusEnabled) {
            def busPluginConfig = root.property('rxBusPlugin')
            println("busPluginConfig :" + busPluginConfig)
            extension.sniperRxBusPluginClassLibrary = busPluginConfig['sniperRxBusPluginClassLibrary']
            // A missing or empty value counts as unset here, and in the checks below; a blank
            // library name means no enum is generated.
            if (!extension.sniperRxBusPluginClassLibrary) {
                println 'sniperRxBusPluginClassLibrary was unset, PluginBus class will not generate'
            } else {
                println "RxBus 's PluginBus will be created in library what 'name is ------>" + extension.sniperRxBusPluginClassLibrary
            }

            extension.sniperRxBusPluginClassPackage = busPluginConfig['sniperRxBusPluginClassPackage']
            if (!extension.sniperRxBusPluginClassPackage) {
                // The package is mandatory once rxBusPlugin exists, so an unset value aborts
                // configuration with SniperException.
                throw new SniperException(project, new Exception("must define rxBusPluginClassPackage in sniper.gradle"))
            }
            extension.sniperRxBusPluginClassName = busPluginConfig['sniperRxBusPluginClassName']
            if (!extension.sniperRxBusPluginClassName) {
                extension.sniperRxBusPluginClassName = 'PluginBus'
            }
            // The Elvis operator turns both a missing and an empty handler name into an empty
            // string.
            extension.sniperRxEventErrorHandlerClassName = busPluginConfig['sniperRxEventErrorHandlerClassName'] ?: ''
            extension.sniperRxBusPluginName = busPluginConfig['sniperRxBusPluginName']
            if (!extension.sniperRxBusPluginName) {
                extension.sniperRxBusPluginName = SniperUtils.getRxBusPluginName(project)
            }
            extension.sniperRxBusPluginBuffer = busPluginConfig['sniperRxBusPluginBuffer']
            if (!extension.sniperRxBusPluginBuffer) {
                // The buffer stays a string, because it is passed on as an annotation processor
                // argument.
                extension.sniperRxBusPluginBuffer = '0'
            }

        } else {
            root.logger.warn("No rxBusPlugin found, event injector feature is disabled.")
        }

        if (root.hasProperty('sniperFilesExcludeFromDex')) {
            extension.sniperFilesExcludeFromDex = root.property('sniperFilesExcludeFromDex')
        }
        if (root.hasProperty('sniperTraceImplementationClass')) {
            extension.sniperTraceImplementationClass = root.property("sniperTraceImplementationClass")
        }

        // The property defaults to "none", and `with` returns the closure's value, so an unknown
        // name such as "foo" logs a warning and falls back to TraceMode.none instead of failing
        // the build.
        extension.sniperTraceMode = (root.findProperty("sniperTraceMode") ?: "none").with {
            try {
                TraceMode.valueOf(it)
            } catch (Exception e) {
                root.logger.warn("Invalid trace mode: ${it}, use default mode: none")
                TraceMode.none
            }
        }

        // findProperty yields null when the property is absent, so both skip patterns may be null.
        extension.sniperTraceSkipClassPattern = root.findProperty("sniperTraceSkipClassPattern")
        extension.sniperTraceSkipMethodPattern = root.findProperty("sniperTraceSkipMethodPattern")
        return extension
    }

    static void processAptParam(Project project, SniperConfigExtension extension) {
        // Non-Android modules are skipped, because the annotation processor options only exist on
        // the android extension.
        if (project.plugins.hasPlugin(AppPlugin) || project.plugins.hasPlugin(LibraryPlugin)) {
            if (project.android == null) {
                return
            }
            println("----------------------- ${project.name} process Apt Options' arguments -----------------------")
            String rxBusPluginLibrary = ''
            // Only the module named as the PluginBus library gets 'true'; every other module
            // passes an empty string.
            if (extension.sniperRxBusPluginClassLibrary == project.name) {
                rxBusPluginLibrary = 'true'
            }
            def aptOptions = [
                    'sniper_apt_darts'                        : SniperUtils.getDartsFactoryName(project),
                    'sniper_apt_rxBus_class'                  : extension.sniperRxBusClassConfig,
                    'sniper_apt_rx_event_error_handler_class' : extension.sniperRxEventErrorHandlerClassName,
                    'sniper_apt_rxBus_plugin_package'         : extension.sniperRxBusPluginClassPackage,
                    'sniper_apt_rxBus_plugin_class'           : extension.sniperRxBusPluginClassName,
                    'sniper_apt_rxBus_plugin_name'            : extension.sniperRxBusPluginName,
                    'sniper_apt_rxBus_plugin_buffer'          : extension.sniperRxBusPluginBuffer,
                    'sniper_apt_rxBus_plugin_lib'             : rxBusPluginLibrary,
            ]
            // The sniper_apt_is_app key is present only for application modules and missing for
            // libraries.
            if (project.plugins.hasPlugin(AppPlugin)) {
                aptOptions.put('sniper_apt_is_app', 'true')
            }
            // Every map entry becomes a key-value argument for the annotation processor in
            // defaultConfig.
            project.android.defaultConfig.javaCompileOptions.getAnnotationProcessorOptions().arguments(aptOptions)
        }

    }

    static void genPluginBusClass(Project root, SniperConfigExtension extension) {
        Project project = root.subprojects.find { it.name == extension.sniperRxBusPluginClassLibrary }
        // Matches names such as preDebugBuild or preOnly32ReleaseBuild, but not flavored names
        // such as preFooDebugBuild.
        def pattern = ~/pre(Only32|Only64|Both)?(Debug|Release)Build/
        // Runs for each matching task as it is registered, so the file is rewritten once per
        // matching variant.
        project?.tasks?.whenTaskAdded { Task task ->
            if (pattern.matcher(task.name).matches()) {
                if (extension.sniperRxBusPluginClassLibrary != null && extension.sniperRxBusPluginClassLibrary != '') {
                    // Adds the generated root to the main Java sources, so the enum written below
                    // is compiled with the library.
                    project.android.sourceSets.main.java.srcDirs = project.android.sourceSets.main.java.srcDirs + new File(project.buildDir, AptUtils.PluginBusDir)
                    // Dots in the package become directories, so com.a.b gives
                    // generated/sniper/com/a/b.
                    File classDir = new File(project.buildDir, AptUtils.PluginBusDir + File.separator + extension.sniperRxBusPluginClassPackage.replace('.', File.separator))
                    genPluginBusClassFile(classDir, extension)
                }
            }
        }
    }

    /**
     * Creates the package directory if it is needed, then overwrites the enum source with values
     * taken from the extension.
     */
    private static void genPluginBusClassFile(File dir, SniperConfigExtension extension) {
        if (!dir.exists()) {
            dir.mkdirs()
        }
        File busClazz = new File(dir, "${extension.sniperRxBusPluginClassName}.java")
        // The file is deleted when the JVM running the build exits, so it only exists while that
        // process is running.
        busClazz.deleteOnExit()
        busClazz.createNewFile()
        // The template imports the configured class but refers to it by the simple name RxBus, so
        // the configured class must be named RxBus.
        busClazz.write("""package ${extension.sniperRxBusPluginClassPackage};

import ${extension.sniperRxBusClassConfig};
import java.lang.String;

/**
 * AUTO-GENERATED FILE.  DO NOT MODIFY. */
public enum ${extension.sniperRxBusPluginClassName} {
  INSTANCE;

  public static final String PLUGIN_BUS_NAME = "${extension.sniperRxBusPluginName}";

  private  final RxBus mActualPluginBus = RxBus.create(${extension.sniperRxBusPluginBuffer}, PLUGIN_BUS_NAME);

  public RxBus get() {
    return mActualPluginBus;
  }
}""")
    }

}
