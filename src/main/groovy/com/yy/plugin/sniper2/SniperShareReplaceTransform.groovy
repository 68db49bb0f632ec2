/*
 * Gradle transform that copies every class input to its output and uses Javassist to rewrite two
 * classes on the way: a ResHelper class gets a field from ShareInject and code placed before its
 * getResId-named method, and a ResUtils class gets a new injectGetResIdIntercept body. Jar inputs
 * are unpacked with zipTree and edited in the unpacked tree. The edited tree is zipped again only
 * if a target class was rewritten; otherwise the jar is copied unchanged. Directory inputs are
 * copied first and then edited in the output. Both paths follow incremental statuses and delete
 * outputs whose inputs were removed.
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
import com.yy.plugin.sniper.share.ShareInject
import com.yy.plugin.sniper.util.JarZipUtils
import javassist.CtClass
import javassist.CtField
import org.gradle.api.Project

class SniperShareReplaceTransform extends SniperTransform2 {

    /**
     * Paths are built with File.separator so that endsWith matches the absolute paths produced on
     * the current OS.
     */
    private static final String RES_HELPER = "com" + File.separator + "mob" + File.separator + "tools" + File.separator + "utils" + File.separator + "ResHelper.class"
    private static final String RES_UTILS = "com" + File.separator + "yy" + File.separator + "mobile" + File.separator + "share" + File.separator + "utils" + File.separator + "ResUtils.class"

    SniperShareReplaceTransform(Project project, SniperConfigExtension config) {
        super(project, config)
    }

    @Override
    String getName() {
        return "SniperShareReplaceTransform"
    }

    @Override
    protected void onJarTransform(TransformInvocation invocation, JarInput jarInput) {
        Status status = jarInput.status
        // output file
        File dstJarFile = invocation.outputProvider.getContentLocation(
                jarInput.name, jarInput.contentTypes, jarInput.scopes, Format.JAR)

        // A NOTCHANGED jar in an incremental build matches no branch, so its earlier output is
        // left as it is.
        if (!invocation.incremental
                || status == Status.ADDED
                || status == Status.CHANGED) {
            File srcDir = null
            Boolean hit = false
            // The unpack root is cut at the first separator after the jar's name in the first
            // entry's path; for example, /t/lib.jar_1/com/A.class gives /t/lib.jar_1.
            project.zipTree(jarInput.file).each { srcFile ->
                if (srcDir == null) {
                    String path = srcFile.absolutePath
                    int index1 = path.indexOf(jarInput.file.name)
                    int index2 = path.indexOf(File.separator, index1)
                    srcDir = project.file(path.substring(0, index2))
                }
                // The |= keeps hit true once any entry is rewritten; replaceFile writes its edits
                // into the unpacked tree under srcDir.
                hit |= replaceFile(srcDir, srcFile)
            }

            if (hit) {
                // The jar is rebuilt from the whole unpacked tree, which now holds the rewritten
                // class files.
                JarZipUtils.zipJarByAnt(srcDir.absolutePath, dstJarFile.absolutePath)

            } else {
                FileUtils.copyFile(jarInput.file, dstJarFile)
            }

        } else if (status == Status.REMOVED) {
            if (dstJarFile.exists()) {
                FileUtils.delete(dstJarFile)
            }
        }
    }

    @Override
    protected void onDirectoryTransform(TransformInvocation invocation, DirectoryInput dirInput) {
        // input file
        File srcDir = dirInput.file
        // output file
        File dstDir = invocation.outputProvider.getContentLocation(dirInput.name,
                dirInput.contentTypes, dirInput.scopes, Format.DIRECTORY)

        if (invocation.incremental) {
            dirInput.changedFiles.each { srcFile, status ->
                String subPath = srcFile.absolutePath.replace(srcDir.absolutePath, "")
                File dstFile = new File(dstDir, subPath)
                if (status == Status.ADDED || status == Status.CHANGED) {
                    FileUtils.mkdirs(dstFile.parentFile)
                    FileUtils.copyFile(srcFile, dstFile)
                    // The rewrite works on the copied output file, so the input class stays
                    // unchanged.
                    replaceFile(dstDir, dstFile)

                } else if (status == Status.REMOVED) {
                    if (dstFile.exists())
                        FileUtils.deletePath(dstFile)
                }
            }
        } else {
            // A full build copies the entire tree and then checks every output file, because any
            // of them may be a target class.
            FileUtils.copyDirectory(srcDir, dstDir)
            // 替换源码
            project.fileTree(dstDir).each { dstFile ->
                replaceFile(dstDir, dstFile)
            }
        }
    }

    /**
     * 替换ResHelper/ResUtils类的字节码
     * @param dir 文件所在的根目录
     * @param file 待处理的class文件
     * @return 是否已替换
     */
    private boolean replaceFile(File dir, File file) {
        String filePath = file.absolutePath
        Boolean replaced = false

        // 打开class文件，交给routine处理后释放
        def open_file_and_run = { routine ->
            def s = null
            def c = null
            try {
                s = new FileInputStream(file)
                c = pool.makeClass(s, false)
                if (c.isFrozen())
                    // Javassist refuses to modify a frozen class, so it is thawed before the
                    // routine edits it.
                    c.defrost()

                return routine(c)

            } finally {
                // The stream is closed and the class is detached from the pool, so a later lookup
                // reads the class again instead of using this edited copy.
                s.close()

                // Detach
                c.detach()
            }
        }

        def replace_helper = { CtClass clazz ->
            pool.importPackage("android.content")
            pool.importPackage("com.yy.mobile.share.utils")
            try {
                // An existing field with this name is removed first so that addField does not
                // clash; if no such field exists, the exception is ignored.
                clazz.removeField(clazz.getDeclaredField("iGetResIntercept"))
            } catch (Exception ignored) {
            }

            clazz.addField(CtField.make(ShareInject.FIELD_INJECT, clazz))

            clazz.methods.find { it.name.contains("getResId") }?.insertBefore(ShareInject.DES_INJECT)
        }

        if (filePath.endsWith(RES_HELPER)) {
            open_file_and_run { CtClass clazz ->
                replace_helper(clazz)
                clazz.writeFile(dir.absolutePath)
                replaced = true
            }

        } else if (filePath.endsWith(RES_UTILS)) {
            pool.importPackage("com.mob.tools.utils")
            // Before the ResUtils body is set, a ResHelper class is made in the pool under that
            // name and given the same injection; it is not written to disk.
            replace_helper(pool.makeClass("com.mob.tools.utils.ResHelper"))

            open_file_and_run { CtClass clazz ->
                // insert method body
                clazz.methods.find { it.name.contains("injectGetResIdIntercept") }?.setBody(ShareInject.RESUTILS_BODY_INJECT)
                clazz.writeFile(dir.absolutePath)
            }
            // This is set even when no injectGetResIdIntercept method is found, so a ResUtils jar
            // is always zipped again.
            replaced = true

        }
        return replaced
    }

    @Override
    Set<QualifiedContent.ContentType> getInputTypes() {
        return TransformManager.CONTENT_CLASS
    }

    @Override
    Set<? super QualifiedContent.Scope> getScopes() {
        // The full-project scope sends both the project's own classes and the external library
        // jars through this transform.
        return TransformManager.SCOPE_FULL_PROJECT
    }

    @Override
    boolean isIncremental() {
        // Declaring the transform incremental is what lets the input status checks above take
        // effect.
        return true
    }
}
