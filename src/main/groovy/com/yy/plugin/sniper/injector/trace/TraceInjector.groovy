/*
 * Instruments compiled classes with trace calls on a configured implementation class, and is
 * active only when that class name is set. inject rejects interfaces, then reads the methods
 * already collected in a TraceInfo. It wraps each plain traced method in beginSection/endSection.
 * It adds beginAsyncSection or endAsyncSection calls at the position the annotation picks, keyed
 * by a cookie derived from the annotated name.
 */
package com.yy.plugin.sniper.injector.trace

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.IClassInjector
import com.yy.plugin.sniper.internal.SniperInfo
import com.yy.plugin.sniper.injector.InjectCodeDef
import com.yy.plugin.sniper.util.SniperUtils

import javassist.bytecode.annotation.IntegerMemberValue
import javassist.bytecode.annotation.StringMemberValue

import org.gradle.api.Project

import java.lang.reflect.Modifier

/**
 * 编译期插入Trace代码注入器
 */
class TraceInjector implements IClassInjector {
    @Override
    boolean check(Project project, SniperConfigExtension config) {
        // Both a null and an empty string disable the injector.
        return config.sniperTraceImplementationClass && !config.sniperTraceImplementationClass.empty
    }

    @Override
    boolean inject(SniperInfo sniperInfo) {
        // Interfaces are skipped, so their method lists are never touched.
        if (sniperInfo.clazz.interface) {
            return false
        }

        // Trace信息
        TraceInfo info = (TraceInfo) sniperInfo
        def implClassName = info.config.sniperTraceImplementationClass
        def traceClassName = info.clazz.simpleName

        // 追踪方法插桩
        info.traceMethods.each { mth ->
            def ab = (mth.modifiers & Modifier.ABSTRACT) != 0
            def nt = (mth.modifiers & Modifier.NATIVE) != 0

            // abstract 和 native 方法不能在方法体内插入代码
            if (ab || nt) {
                // A return inside each only ends this closure call, so iteration continues with
                // the next method.
                return info.project.logger.warn("Skip insert trace code to method: $mth.longName, abstract: $ab, native: $nt")
            }

            println "Insert trace code to method: $mth.longName"
            // The section label is SimpleName#method, for example Foo#run.
            mth.insertBefore("${implClassName}.beginSection(\"${traceClassName}#${mth.name}\");")
            mth.insertAfter("${implClassName}.endSection();")
        }

        // 追踪异步方法开始插桩
        info.traceAsyncBeginMethods.each { mth ->
            def methodName = SniperUtils.getAnnotationValue(StringMemberValue, mth.getMethodInfo(),
                    InjectCodeDef.TraceAsyncBeginAnnotation, 'methodName').value
            // Begin and end annotations that give the same name get the same cookie, so the two
            // async calls pair up; "a" gives 97.
            def cookie = methodName.hashCode()

            def pos = SniperUtils.getAnnotationValue(IntegerMemberValue, mth.getMethodInfo(),
                    InjectCodeDef.TraceAsyncBeginAnnotation, 'pos')
            // A missing or zero pos puts the begin call at method entry; any other value puts it
            // after the body.
            if (pos == null || pos.value == 0) {
                // 方法开始前
                return mth.insertBefore("${implClassName}.beginAsyncSection(\"${methodName}\", $cookie);")
            }

            // 方法结束后
            return mth.insertAfter("${implClassName}.beginAsyncSection(\"${methodName}\", $cookie);")
        }

        // 追踪异步方法结束插桩
        info.traceAsyncEndMethods.each { mth ->
            def methodName = SniperUtils.getAnnotationValue(StringMemberValue, mth.getMethodInfo(),
                    InjectCodeDef.TraceAsyncEndAnnotation, 'methodName').value
            def cookie = methodName.hashCode()

            def pos = SniperUtils.getAnnotationValue(IntegerMemberValue, mth.getMethodInfo(),
                    InjectCodeDef.TraceAsyncEndAnnotation, 'pos')
            // The default here is the reverse of the begin case: a missing or zero pos puts the
            // end call after the body.
            if (pos == null || pos.value == 0) {
                // 方法结束后
                return mth.insertAfter("${implClassName}.endAsyncSection(\"${methodName}\", $cookie);")
            }

            // 方法开始前
            return mth.insertBefore("${implClassName}.endAsyncSection(\"${methodName}\", $cookie);")
        }

        // This still returns true when every listed method was skipped as abstract or native.
        return !info.traceMethods.empty || !info.traceAsyncBeginMethods.empty || !info.traceAsyncEndMethods.empty
    }
}
