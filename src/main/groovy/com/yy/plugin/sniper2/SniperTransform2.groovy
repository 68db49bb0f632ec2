/*
 * Base Android build transform that gives subclasses a Javassist class pool able to resolve the
 * classes being built. Each run appends class paths to the pool, passes every jar input and then
 * every directory input of each transform input to the hooks, and then removes those same class
 * paths. The paths are removed even when a hook throws. The pool object lives as long as the
 * transform, while its class paths last for one run only.
 */
package com.yy.plugin.sniper2

import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformException
import com.android.build.api.transform.TransformInvocation
import com.android.build.gradle.AppExtension
import com.android.build.gradle.AppPlugin
import com.android.build.gradle.LibraryExtension
import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.util.SniperUtils

import javassist.ClassPath
import javassist.ClassPool

import org.gradle.api.Project
import org.gradle.api.logging.Logger

/**
 * 字节码插桩父类.
 *
 */
public abstract class SniperTransform2 extends Transform {
    protected Project project
    protected SniperConfigExtension config
    protected Logger logger
    protected ClassPool pool

    SniperTransform2(Project project, SniperConfigExtension config) {
        this.project = project
        this.config = config
        this.logger = project.logger
        // Created empty, without the JVM system path, so the pool resolves only the paths added in
        // initClassPaths.
        this.pool = new ClassPool()
    }

    @Override
    void transform(TransformInvocation invocation) throws TransformException, InterruptedException, IOException {
        logger.quiet("Begin {}, incremental = {}", getName(), invocation.incremental)

        // A full build clears all earlier output first, so files from a previous run cannot
        // linger.
        if (!invocation.incremental) {
            invocation.outputProvider.deleteAll()
        }

        def classPaths = initClassPaths(invocation)
        try {
            invocation.inputs.each { input ->
                input.jarInputs.each { jarInput ->
                    logger.info("Transforming jar {}", jarInput.file)
                    onJarTransform(invocation, jarInput)
                }

                input.directoryInputs.each { dirInput ->
                    logger.info("Transforming directory {}", dirInput.file)
                    onDirectoryTransform(invocation, dirInput)
                }
            }
        } catch (Throwable e) {
            destroyClassPaths(classPaths)
            throw e
        }
        destroyClassPaths(classPaths)
    }

    /**
     * No-op hook; subclasses override it to handle each jar input.
     */
    protected void onJarTransform(TransformInvocation invocation, JarInput jarInput) {
    }

    protected void onDirectoryTransform(TransformInvocation invocation, DirectoryInput dirInput) {
    }

    private List<ClassPath> initClassPaths(TransformInvocation invocation) {
        List<ClassPath> classPaths = []

        // don't forget the BASE
        SniperUtils.importBaseClass(pool)
        // Only the first boot classpath entry is added to the pool.
        classPaths.add(pool.appendClassPath(project.android.bootClasspath[0].toString()))

        // The app or library plugin decides which variant collection is searched.
        def variants = project.plugins.hasPlugin(AppPlugin) ?
                project.extensions.findByType(AppExtension).applicationVariants :
                project.extensions.findByType(LibraryExtension).libraryVariants

        // Adds the compile classpath of the variant whose name matches the one being transformed;
        // a test variant is not among them and adds none.
        variants.find { variant -> variant.name == invocation.context.variantName }
                ?.getCompileClasspath(null)?.files?.each { file ->
            classPaths.add(pool.appendClassPath(file.absolutePath))
        }

        // Directory inputs are added so the project's own classes resolve while they are being
        // modified.
        invocation.inputs.each { input ->
            input.directoryInputs.each { dirInput ->
                classPaths.add(pool.appendClassPath(dirInput.file.absolutePath))
            }
        }
        return classPaths
    }

    private void destroyClassPaths(List<ClassPath> classPaths) {
        // A null list removes nothing.
        classPaths?.each { classPath ->
            pool.removeClassPath(classPath)
        }
    }
}
