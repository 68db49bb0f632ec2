/*
 * For library modules only, a Gradle plugin builds the Sniper config, sets up apt parameters and a
 * generated class, then hooks each library variant's aar packaging task. Before packaging, it
 * fills the shared default Javassist ClassPool with the boot classpath, the compile classpath and
 * the staged classes.jar. It then passes that jar to SniperInject and copies any injected jar back
 * in its place. After packaging, it removes every classpath entry it added, so the shared pool
 * keeps no entries from one variant to the next.
 */
package com.yy.plugin.sniper

import com.android.build.gradle.AppPlugin
import com.android.build.gradle.internal.api.LibraryVariantImpl
import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.util.AptUtils
import com.yy.plugin.sniper.util.SniperUtils
import javassist.ClassPool
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.bundling.Zip

/**
 * Injects the classes.jar of a library module while its aar is packaged.
 * Does nothing for application modules.
 */
class SniperLibraryPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        Project rootProject = SniperUtils.getRootProject(project)
        // Application modules return here, before any config is created or any task is hooked.
        if (project.plugins.hasPlugin(AppPlugin)) {
            return
        }
        SniperConfigExtension config = AptUtils.createSniperConfigExtension(project)
        println("Sniper config: ${config}")
        //处理apt参数
        AptUtils.processAptParam(project, config)
        AptUtils.genPluginBusClass(rootProject, config)
        def variants = project.android.libraryVariants
        variants.whenObjectAdded { LibraryVariantImpl variant ->
            Zip aarTask = variant.packageLibrary
            // Holds each ClassPath returned by appendClassPath so doLast can remove exactly those
            // entries; one list per variant, shared by its doFirst and doLast.
            List classPathList = new ArrayList()
            aarTask.doFirst {
                SniperUtils.importBaseClass(ClassPool.getDefault())
                classPathList.add(ClassPool.getDefault().appendClassPath(project.android.bootClasspath[0].toString()))
                // Every variant, flavored or not, gets its compile classpath.
                variant.javaCompile.classpath.each {
                    // Classpath entries missing on disk are skipped.
                    if (new File(it.path).exists()) {
                        classPathList.add(ClassPool.getDefault().appendClassPath(it.path))
                    }
                }
                aarTask.eachFile {//FileCopyDetails
                    if (it.path.contains("classes.jar")) {
                        // The temp dir is wiped before each injection; deleteDir's result is only
                        // printed.
                        File sniperDir = new File(SniperUtils.getTmpDirRootPath(project))
                        println(">>>>>>>>>>>>SniperLibraryPlugin delete sniper temp dir " + sniperDir.deleteDir())
                        String destDir = it.getFile().getParentFile().absolutePath
                        // The jar being injected goes on the pool too, so its own classes can be
                        // looked up during injection.
                        classPathList.add(ClassPool.getDefault().appendClassPath(it.getFile().absolutePath))
                        File sniperJar = SniperInject.injectJar(config, it.getFile().absolutePath, File.separator + "com" + File.separator, project, null)
                        if (sniperJar != null) {
                            // A returned jar still named classes.jar means no injection was
                            // needed, and the packaged file is left untouched.
                            if (sniperJar.name == "classes.jar") {
                                println(">>>>>>>>>>>>SniperLibraryPlugin this module is not need sniper inject")
                                return
                            }
                            // Renaming to classes.jar lets the copy below, which includes only
                            // that name, overwrite the staged file in destDir.
                            println(">>>>>>>>>>>>SniperLibraryPlugin " + sniperJar.name + " rename classes.jar " + sniperJar.renameTo(sniperJar.getParentFile().absolutePath + File.separator + "classes.jar"))
                            println(">>>>>>>>>>>>SniperLibraryPlugin start copy classes.jar to " + destDir)
                            project.copy {
                                from(sniperJar.getParentFile().absolutePath)
                                into(destDir)
                                include "classes.jar"
                            }
                            println(">>>>>>>>>>>>SniperLibraryPlugin copy classes.jar finish, delete sniperJar " + sniperJar.delete())
                        }
                    }
                }
            }
            aarTask.doLast {
                println(">>>>>>>>>>>>SniperLibraryPlugin removeClassPath and clear")
                classPathList.each { classPath ->
                    ClassPool.getDefault().removeClassPath(classPath)
                }
                // Clearing the list and the imported packages means a rerun of this task starts
                // from an empty list.
                classPathList.clear()
                ClassPool.getDefault().clearImportedPackages()
            }
        }
    }
}
