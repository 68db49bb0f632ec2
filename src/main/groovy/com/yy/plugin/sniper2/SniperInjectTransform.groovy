/*
 * Copies every class jar and class directory handed to this Android transform into its output
 * location, and runs the directory classes through SniperProcessor for injection. Jar classes are
 * only scanned and copied, never injected. Before copying, every non-skipped class in an input is
 * passed to DartsInjector along with the Darts factory package. On an incremental build only
 * changed directory entries are re-copied and re-injected, and removed ones are deleted from the
 * output. After each directory is processed, output files matching the configured dex-exclude
 * patterns are deleted.
 */
package com.yy.plugin.sniper2

import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Status
import com.android.build.api.transform.TransformInvocation
import com.android.build.gradle.AppPlugin
import com.android.build.gradle.internal.pipeline.TransformManager
import com.android.utils.FileUtils
import com.yy.plugin.sniper.SniperConstant
import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.darts.DartsInjector
import com.yy.plugin.sniper.intercept.Intercepts
import com.yy.plugin.sniper.internal.SniperProcessor
import javassist.CtClass
import org.gradle.api.Project

/**
 * Sniper plugin transform.
 */
class SniperInjectTransform extends SniperTransform2 {

    /** File name patterns that are never injected */
    private static final def SKIP_PATTERNS = [
            'R\$',
            '\$\$EventBinder',
            '\$\$PresenterBinder',
            'R.class',
            'BuildConfig.class',
            'androidTest',
            'Manifest.class'
    ]

    SniperInjectTransform(Project project, SniperConfigExtension config) {
        super(project, config)
    }

    @Override
    String getName() {
        return 'SniperInjectTransform'
    }

    @Override
    Set<QualifiedContent.ContentType> getInputTypes() {
        return TransformManager.CONTENT_CLASS
    }

    @Override
    Set<? super QualifiedContent.Scope> getScopes() {
        // Application modules take the wider slicing scope so dependency classes pass through too;
        // other modules see only their own project classes.
        return project.plugins.hasPlugin(AppPlugin) ?
                TransformManager.SCOPE_IR_FOR_SLICING : TransformManager.PROJECT_ONLY
    }

    @Override
    boolean isIncremental() {
        return true
    }

    @Override
    protected void onJarTransform(TransformInvocation invocation, JarInput jarInput) {
        Status status = jarInput.status
        // A removed jar has nothing to read, so scanning is skipped; its old output is still
        // deleted further down.
        if (invocation.incremental && status == Status.REMOVED) {
            // skip
        } else {
            project.zipTree(jarInput.file).each {
                if (!isIgnoreFile(it)) {
                    collectDartsFactories(it)
                }
            }
        }

        // The location depends only on the input's name, content types and scopes, so the same jar
        // maps to the same output across builds, which lets a removed jar's copy be found and
        // deleted.
        File dstJarFile = invocation.outputProvider.getContentLocation(
                getJarOutputName(jarInput),
                jarInput.contentTypes,
                jarInput.scopes,
                Format.JAR
        )

        if (invocation.incremental) {
            switch (status) {
                case Status.ADDED:
                case Status.CHANGED:
                    FileUtils.copyFile(jarInput.file, dstJarFile)
                    break
                case Status.REMOVED:
                    if (dstJarFile.exists()) {
                        FileUtils.delete(dstJarFile)
                    }
                    break
                // An unchanged jar keeps the copy written by the earlier build.
                case Status.NOTCHANGED:
                    break
            }
        } else {
            FileUtils.copyFile(jarInput.file, dstJarFile)
        }
    }

    /** The name the jar's copy is stored under in the output. */
    protected String getJarOutputName(JarInput jarInput) {
        return jarInput.name
    }

    @Override
    protected void onDirectoryTransform(TransformInvocation invocation, DirectoryInput dirInput) {
        File dstDir = invocation.outputProvider.getContentLocation(
                dirInput.name,
                dirInput.contentTypes,
                dirInput.scopes,
                Format.DIRECTORY
        )

        // The whole tree is scanned even on incremental builds, and this happens before any file
        // is injected below.
        project.fileTree(dirInput.file).each {
            if (!isIgnoreFile(it)) {
                collectDartsFactories(it)
            }
        }

        if (invocation.incremental) {
            dirInput.changedFiles.each { changedFile, status ->
                injectFile(dirInput.file, changedFile, dstDir, status)
            }
        } else {
            project.fileTree(dirInput.file).each {
                // A null status marks a full build, which injectFile treats like an added file.
                injectFile(dirInput.file, it, dstDir, null)
            }
        }

        if (config.sniperFilesExcludeFromDex != null && !config.sniperFilesExcludeFromDex.isEmpty()) {
            // Groovy's each returns the collection it walked, so t is the filtered tree itself and
            // can be deleted.
            def t = project.fileTree(dstDir).include(config.sniperFilesExcludeFromDex)
                    .each { logger.info("Exclude {} from dex", it) }
            project.delete(t)
        }
    }

    protected void injectFile(File srcDir, File srcFile, File dstDir, Status status) {
        // Example: srcDir /out and srcFile /out/com/a/B.class give /com/a/B.class, keeping the
        // leading separator.
        String subPath = srcFile.absolutePath.replace(srcDir.absolutePath, '')
        File dstFile = new File(dstDir, subPath)

        // Directory entries are only created; only regular files are copied and then considered
        // for injection.
        if (!status || status == Status.ADDED || status == Status.CHANGED) {
            if (srcFile.isDirectory()) {
                FileUtils.mkdirs(dstFile)
            } else {
                FileUtils.mkdirs(dstFile.parentFile)
                FileUtils.copyFile(srcFile, dstFile)
            }

            if (!isIgnoreFile(dstFile)) {
                logger.info("[{}] {}", status ?: "FULL", dstFile)
                // Strip the leading separator and the ".class" suffix
                String className = subPath.replace(File.separator, ".").with {
                    // Tracing /com/a/B.class: it becomes .com.a.B.class, length 14, and
                    // substring(1, 8) yields com.a.B.
                    it.substring(1, it.length() - 6)
                }

                // Skip intercepted classes.
                CtClass clazz = pool.getOrNull(className)
                // A class missing from the pool is still processed; a pooled class is skipped as
                // soon as any interceptor claims it.
                if (clazz == null || !Intercepts.values().any { interceptor -> interceptor.intercept(clazz) }) {
                    // Works on the copied output file, so the input file is never modified.
                    SniperProcessor.process(project, config, pool, dstFile.absolutePath, dstDir.absolutePath, className)
                }
            }
        } else if (status == Status.REMOVED && dstFile.exists()) {
            FileUtils.deletePath(dstFile)
        }
    }

    protected static boolean isIgnoreFile(File file) {
        // Plain substring matching, not regex: R$id.class and BuildConfig.class are skipped, and
        // so is any name without a .class suffix.
        return !file.name.endsWith('.class') || SKIP_PATTERNS.any { file.name.contains(it) }
    }

    protected static void collectDartsFactories(File file) {
        // The return value is not used here.
        DartsInjector.getDartsAptClass(file.absolutePath, SniperConstant.DARTS_FACTORY_PACKAGE)
    }

}
