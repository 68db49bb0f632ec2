/*
 * Copies every class input of the Android build to its output location and runs ReplacerInjector
 * over the `.class` files on the way. Jars whose name contains a `forceCheckPackages` entry are
 * unpacked, rewritten class by class and zipped again; all other jars are copied unchanged.
 * Directory inputs are copied first, and the copied classes are then rewritten in place at the
 * destination. In incremental runs only added or changed entries are processed, and removed ones
 * have their outputs deleted.
 */
package com.yy.plugin.sniper2

import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Status
import com.android.build.api.transform.TransformInvocation
import com.android.build.gradle.internal.pipeline.TransformManager
import com.android.utils.FileUtils
import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.replacer.ReplacerConfig
import com.yy.plugin.sniper.injector.replacer.ReplacerInjector
import com.yy.plugin.sniper.util.JarZipUtils
import org.gradle.api.Project

class SniperReplaceTransform extends SniperTransform2 {

    private ReplacerConfig replacerConfig

    SniperReplaceTransform(Project project, SniperConfigExtension config, ReplacerConfig replacerConfig) {
        super(project, config)
        this.replacerConfig = replacerConfig
    }

    @Override
    String getName() {
        return "SniperReplaceTransform"
    }

    @Override
    Set<QualifiedContent.ContentType> getInputTypes() {
        return TransformManager.CONTENT_CLASS
    }

    @Override
    Set<? super QualifiedContent.Scope> getScopes() {
        return TransformManager.SCOPE_FULL_PROJECT
    }

    @Override
    boolean isIncremental() {
        return true
    }

    @Override
    protected void onJarTransform(TransformInvocation invocation, JarInput jarInput) {
        Status status = jarInput.status
        File dstJarFile = invocation.outputProvider.getContentLocation(jarInput.name, jarInput.contentTypes, jarInput.scopes, Format.JAR)
        // A full build, or an added or changed jar, rebuilds the output; an unchanged jar in an
        // incremental run leaves its existing output alone.
        if (!invocation.incremental || status == Status.ADDED || status == Status.CHANGED) {
            if (replacerConfig.forceCheckPackages.find { jarInput.name.contains(it) }) {
                File srcDir = null
                project.zipTree(jarInput.file).each { srcFile ->
                    // derive the extraction root of the jar from the first extracted entry
                    if (srcDir == null) {
                        String path = srcFile.absolutePath
                        int index1 = path.indexOf(jarInput.file.name)
                        int index2 = path.indexOf(File.separator, index1)
                        srcDir = project.file(path.substring(0, index2))
                    }
                    // The injector edits the extracted file in place, so the zip step below packs
                    // the rewritten classes.
                    replaceFile(srcDir, srcFile)
                }
                // An empty jar extracts nothing, so it is copied as it is.
                if (srcDir == null) {
                    FileUtils.copyFile(jarInput.file, dstJarFile)
                } else {
                    JarZipUtils.zipJarByAnt(srcDir.absolutePath, dstJarFile.absolutePath)
                }
            } else {
                FileUtils.copyFile(jarInput.file, dstJarFile)
            }
        } else if (status == Status.REMOVED && dstJarFile.exists()) {
            FileUtils.delete(dstJarFile)
        }
    }

    @Override
    protected void onDirectoryTransform(TransformInvocation invocation, DirectoryInput dirInput) {
        File srcDir = dirInput.file
        File dstDir = invocation.outputProvider.getContentLocation(dirInput.name, dirInput.contentTypes, dirInput.scopes, Format.DIRECTORY)
        if (invocation.incremental) {
            dirInput.changedFiles.each { srcFile, status ->
                String subPath = srcFile.absolutePath.replace(srcDir.absolutePath, '')
                File dstFile = new File(dstDir, subPath)
                if (status == Status.ADDED || status == Status.CHANGED) {
                    if (srcFile.isDirectory()) {
                        FileUtils.mkdirs(dstFile)
                    } else {
                        FileUtils.mkdirs(dstFile.parentFile)
                        FileUtils.copyFile(srcFile, dstFile)
                    }
                    // Directory entries reach this call too, but replaceFile skips them because
                    // their names do not end in `.class`.
                    replaceFile(dstDir, dstFile)
                } else if (status == Status.REMOVED && dstFile.exists()) {
                    FileUtils.deletePath(dstFile)
                }
            }
        } else {
            // A full build copies the whole tree first, then rewrites every class file in the
            // copy.
            FileUtils.copyDirectory(srcDir, dstDir)
            project.fileTree(dstDir).each { dstFile ->
                replaceFile(dstDir, dstFile)
            }
        }
    }

    /**
     * Returns the injector's result for class files and false for anything else; dir is passed as
     * the root the class path is resolved against.
     */
    private boolean replaceFile(File dir, File file) {
        if (file.name.endsWith(".class")) {
            logger.info("Replace file {}", file)
            return ReplacerInjector.INSTANCE.inject(project, config, pool, file.absolutePath, dir.absolutePath)
        }
        return false
    }
}
