/*
 * Helpers shared by the plugins, parsers and injectors: project lookups, temp folders, class names
 * from class file paths, and reading annotations and parameter names with Javassist.
 */
package com.yy.plugin.sniper.util

import com.android.build.api.transform.JarInput
import javassist.ClassPool
import javassist.CtBehavior
import javassist.CtField
import javassist.CtMember
import javassist.CtMethod
import javassist.Modifier
import javassist.bytecode.AnnotationsAttribute
import javassist.bytecode.LocalVariableAttribute
import javassist.bytecode.MethodInfo
import javassist.bytecode.annotation.Annotation
import org.gradle.api.Project

import java.security.MessageDigest

class SniperUtils {

    static Project getRootProject(Project project) {
        return project.rootProject
    }

    /**
     * Imports the packages whose classes the injected source names by simple name: the Android
     * view types and the Sniper darts and statistics API.
     */
    static void importBaseClass(ClassPool pool) {
        pool.importPackage('android.os')
        pool.importPackage('android.view')
        pool.importPackage('android.widget')
        pool.importPackage('com.yy.android.sniper.api.darts')
        pool.importPackage('com.yy.android.sniper.api.statistics')
    }

    static String getTmpDirRootPath(Project project) {
        return project.buildDir.absolutePath + File.separator + 'sniper' + File.separator + 'tmp'
    }

    /**
     * The class name of a class file path from index on: /out/com/a/B.class with index 5 gives com.a.B.
     */
    static String getClassName(int index, String filePath) {
        String path = filePath.endsWith('.class') ? filePath.substring(0, filePath.length() - 6) : filePath
        return path.substring(index).replace(File.separator, '.').replace('/', '.')
    }

    /** Whether the member carries any annotation, so that reading its annotations is worth it. */
    static boolean existValidAnnotation(CtMember member) {
        def info = member instanceof CtField ? ((CtField) member).fieldInfo2 : ((CtBehavior) member).methodInfo2
        return [AnnotationsAttribute.visibleTag, AnnotationsAttribute.invisibleTag].any {
            AnnotationsAttribute attribute = (AnnotationsAttribute) info.getAttribute(it)
            attribute != null && attribute.annotations.length > 0
        }
    }

    static String getSimpleName(CtMethod method) {
        return method.name
    }

    /**
     * The member value of an annotation on a method, visible or not, as the given type; null when
     * the annotation or the member is absent.
     */
    static <T> T getAnnotationValue(Class<T> type, MethodInfo info, String annotationName, String memberName) {
        for (String tag : [AnnotationsAttribute.invisibleTag, AnnotationsAttribute.visibleTag]) {
            Annotation annotation = ((AnnotationsAttribute) info.getAttribute(tag))?.getAnnotation(annotationName)
            if (annotation != null) {
                return type.cast(annotation.getMemberValue(memberName))
            }
        }
        return null
    }

    /** Parameter names from the local variable table; empty when the class has no such table. */
    static String[] getMethodParamNames(CtMethod method) {
        LocalVariableAttribute table = (LocalVariableAttribute) method.methodInfo.codeAttribute?.getAttribute(LocalVariableAttribute.tag)
        if (table == null) {
            return new String[0]
        }
        int offset = Modifier.isStatic(method.modifiers) ? 0 : 1
        int count = method.parameterTypes.length
        Map<Integer, String> names = [:]
        for (int i = 0; i < table.tableLength(); i++) {
            names.put(table.index(i), table.variableName(i))
        }
        List<String> params = []
        int slot = offset
        method.parameterTypes.each {
            params.add(names[slot])
            slot += (it.name == 'long' || it.name == 'double') ? 2 : 1
        }
        return params.findAll { it != null }.size() == count ? params as String[] : new String[0]
    }

    /**
     * A transform output name unique to the jar's path: its name, without .jar unless keepSuffix,
     * then the MD5 of its absolute path.
     */
    static String getNameByMD5(JarInput jarInput, boolean keepSuffix) {
        String name = jarInput.name
        if (!keepSuffix && name.endsWith('.jar')) {
            name = name.substring(0, name.length() - 4)
        }
        byte[] digest = MessageDigest.getInstance('MD5').digest(jarInput.file.absolutePath.getBytes('UTF-8'))
        return name + '_' + digest.encodeHex().toString()
    }

    /** The default PluginBus name: the project's name. */
    static String getRxBusPluginName(Project project) {
        return project.name
    }

    /** The suffix of this module's generated darts factory: its name in lower case letters and digits. */
    static String getDartsFactoryName(Project project) {
        return project.name.toLowerCase().replaceAll('[^a-z0-9]', '')
    }
}
