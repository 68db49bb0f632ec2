/*
 * Patches resource-id lookup in the share SDK bytecode with Javassist during an Android transform.
 * transform records output locations for the selected MobTools jars and for every directory input.
 * It then adds the first boot classpath entry and those directories to the shared static
 * ClassPool, and rewrites the jars before the directories. In each jar, ResHelper gains a static
 * IGetResIdIntercept field, and its getResId method asks that interceptor first; in the
 * directories, ResUtils.injectGetResIdIntercept is replaced by an assignment to that field. Each
 * class path added is kept in classPathList so removeAllPoolClass can detach them from the default
 * pool after each run, failed or not.
 */
package com.yy.plugin.sniper.share

import com.android.build.api.transform.Context
import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformOutputProvider
import com.yy.plugin.sniper.internal.SniperException
import com.yy.plugin.sniper.util.JarZipUtils
import com.yy.plugin.sniper.util.SniperUtils
import javassist.ClassPath
import javassist.ClassPool
import javassist.CtClass
import javassist.CtField
import javassist.CtMethod
import org.apache.commons.io.FileUtils
import org.gradle.api.Project

class ShareInject {

    /**
     * One process-wide Javassist pool; because it outlives a single build, every path added to it
     * is tracked and removed at the end.
     */
    public static ClassPool pool = ClassPool.getDefault()
    private static final List<ClassPath> classPathList = new ArrayList()
    /**
     * Javassist source for the added field; IGetResIdIntercept is resolved by simple name through
     * the com.yy.mobile.share.utils package imported in injectJars.
     */
    static final String FIELD_INJECT = "public static IGetResIdIntercept iGetResIntercept;"
    /**
     * Prepended to getResId: $$ forwards all of the method's arguments to the interceptor, and a
     * result above zero returns early; zero, a negative result or a thrown exception falls through
     * to the original lookup.
     */
    static final String DES_INJECT = "try{\n" +
            "            if(iGetResIntercept != null){\n" +
            "                int resId =  iGetResIntercept.getResId(\$\$);\n" +
            "                if(resId > 0){\n" +
            "                    return resId;\n" +
            "                }\n" +
            "            }\n" +
            "        } catch (Exception e){\n" +
            "            e.printStackTrace();\n" +
            "        }"
    /**
     * New body for ResUtils.injectGetResIdIntercept, storing GET_RES_ID_INTERCEPT into the field
     * added to ResHelper; any exception is printed and swallowed.
     */
    static final RESUTILS_BODY_INJECT =
            "try {\n" +
                    "            ResHelper.iGetResIntercept = GET_RES_ID_INTERCEPT;\n" +
                    "        } catch (Exception e){\n" +
                    "            e.printStackTrace();\n" +
                    "        }"

    static void transform(Context context,
                          Collection<TransformInput> inputs,
                          Collection<TransformInput> referencedInputs,
                          TransformOutputProvider outputProvider,
                          boolean isIncremental, Project project) {
        println '>>>>>>>>>>>> share Inject start <<<<<<<<<<<<<<<<<<'
        List jarDestPathList = new ArrayList()
        List dirDestPathList = new ArrayList()

        // Only the first boot classpath entry is added, so Android framework types referenced by
        // the patched code can be resolved.
        List bootClassList = project.android.bootClasspath
        if (bootClassList != null && bootClassList.size() > 0) {
            appendClassPath(bootClassList.get(0).absolutePath)
        }

        inputs.each { TransformInput input ->
            input.jarInputs.each {
                JarInput jarInput ->
                    String jarInputPath = jarInput.file.absolutePath
                    String localPath = project.name + File.separator + "libs"
                    // A jar is picked only when its path names MobTools and it comes either from
                    // the cn.sharesdk dependency or from this project's libs folder; for those
                    // jars, only the output location is recorded here.
                    if (jarInputPath.contains("MobTools") && (jarInputPath.contains("cn.sharesdk") || jarInputPath.contains(localPath))) {
                        def output = outputProvider.getContentLocation(
                                SniperUtils.getNameByMD5(jarInput, false),
                                jarInput.contentTypes,
                                jarInput.scopes,
                                Format.JAR)
                        jarDestPathList.add(output.absolutePath)
                    }
            }


            input.directoryInputs.each {
                DirectoryInput directoryInput ->
                    def dest = outputProvider.getContentLocation(
                            directoryInput.name,
                            directoryInput.contentTypes,
                            directoryInput.scopes,
                            Format.DIRECTORY)
                    dirDestPathList.add(dest.absolutePath)
            }
        }

        try {
            // Directory classes go on the pool before the jars are patched, so the interceptor
            // type that the new field refers to can be compiled against.
            appendDirClass(dirDestPathList)
            injectJars(jarDestPathList, project)
            injectDires(dirDestPathList)
        } catch (Exception e) {
            project.logger.error(">>>>>>>>>> share inject failed <<<<<<<<<<<<")
            removeAllPoolClass()
            throw new SniperException(project, e)
        }

        // Reached only when patching succeeded; detaches the added paths so a later build does not
        // resolve classes from this run's folders and jars.
        removeAllPoolClass()
        println '>>>>>>>>>>>> share Inject end <<<<<<<<<<<<<<<<<<'
    }

    /**
     * @param path class目录或jar包路径，记录下来以便之后从pool中移除
     */
    private static void appendClassPath(String path) {
        ClassPath cp = pool.appendClassPath(path)
        classPathList.add(cp)
    }

    private static void removeAllPoolClass() {
        classPathList.each {
            // The closure's return value is ignored; each tracked path is detached in turn.
            ClassPath cp -> return pool.removeClassPath(cp)
        }
        pool.clearImportedPackages()
        classPathList.clear()
    }

    private static void appendDirClass(List<String> inputs) {
        inputs.each {
            String input -> return appendClassPath(input)
        }
    }

    private static void injectJars(List<String> jarDestPathList, Project project) {
        if (jarDestPathList == null) {
            return
        }
        jarDestPathList.each {
            String destPath ->
                String tmp = destPath
                // Derives a folder name from the jar file name while keeping the leading
                // separator: for .../out/3.jar, tmp becomes /3, and the jar is unpacked under
                // build/sniper/share.
                tmp = tmp.subSequence(tmp.lastIndexOf(File.separator), tmp.length())
                if (tmp.endsWith(".jar")) {
                    tmp = tmp.subSequence(0, tmp.length() - 4)
                }
                String tmpPath = project.buildDir.absolutePath + File.separator +
                        "sniper" + File.separator + "share" + File.separator + tmp
                JarZipUtils.unZipJarByAnt(destPath, tmpPath)

                appendClassPath(tmpPath)
                pool.importPackage("android.content")
                pool.importPackage("com.yy.mobile.share.utils")
                CtClass clsResHelper = pool.getCtClass("com.mob.tools.utils.ResHelper")
                // writeFile freezes a class, and the pool hands back the same CtClass for later
                // jars, so it must be thawed before editing.
                if (clsResHelper.isFrozen()) {
                    clsResHelper.defrost()
                }
                try {
                    // Removing an existing field lets it be added again without a duplicate; when
                    // the field is absent, getDeclaredField throws and the catch only prints.
                    final CtField cf = clsResHelper.getDeclaredField("iGetResIntercept")
                    clsResHelper.removeField(cf)
                } catch (Exception e) {
                    println("had inject field iGetResIntercept in com.mob.tools.utils.ResHelper, remove and inject again")
                }

                println '>>>>>>>>>>>> start to inject com.mob.tools.utils.ResHelper <<<<<<<<<<<<<<<<<<'
                CtField ctField = CtField.make(FIELD_INJECT, clsResHelper)
                clsResHelper.addField(ctField)

                CtMethod ctMethod = null
                // The closure's return does not stop each, so the last method whose name contains
                // getResId, inherited public ones included, is the one patched.
                clsResHelper.getMethods().each {
                    CtMethod method ->
                        if (method.name.contains("getResId")) {
                            ctMethod = method
                            return method
                        }
                }
                if (ctField != null) {
                    ctMethod.insertBefore(DES_INJECT)
                }
                // Writes ResHelper.class into its package folders under tmpPath; that folder is
                // then zipped back over the jar output and deleted.
                clsResHelper.writeFile(tmpPath)
                JarZipUtils.zipJarByAnt(tmpPath, destPath)
                if (tmpPath != null && "" != tmpPath) {
                    return FileUtils.deleteQuietly(new File(tmpPath))
                }


        }
    }

    private static void injectDires(List<String> dirDestPathList) {
        if (dirDestPathList == null) {
            return
        }
        dirDestPathList.each {
            String path -> return injectDire(path)
        }
    }

    private static void injectDire(String path) {
        appendClassPath(path)
        // Lets RESUTILS_BODY_INJECT refer to ResHelper without its package name.
        pool.importPackage("com.mob.tools.utils")
        File dir = new File(path)
        if (dir.isDirectory()) {
            dir.eachFileRecurse { File file ->
                String filePath = file.absolutePath
                // This is a substring test, so any file path containing ResUtils.class triggers
                // the rewrite of the one named class.
                if(filePath.contains("ResUtils.class")) {
                    println '>>>>>>>>>>>> start to inject com.mob.tools.utils.ResUtils <<<<<<<<<<<<<<<<<<'
                    CtClass clsResUtils = pool.getCtClass("com.yy.mobile.share.utils.ResUtils")
                    if (clsResUtils.isFrozen()) {
                        clsResUtils.defrost()
                    }
                    CtMethod ctMethod = null
                    clsResUtils.getMethods().each {
                        CtMethod method ->
                            if (method.name.contains("injectGetResIdIntercept")) {
                                ctMethod = method
                                return method
                            }
                    }
                    if (ctMethod != null) {
                        // setBody replaces the whole method, discarding its previous code.
                        ctMethod.setBody(RESUTILS_BODY_INJECT)
                    } else {
                        System.err.println("can not found com.yy.mobile.share.utils.ResUtils#injectGetResIdIntercept() method")
                    }
                    // Writes the class back into the same directory input, overwriting the
                    // compiled ResUtils.class in place.
                    clsResUtils.writeFile(path)
                }
            }
        }
    }

}
