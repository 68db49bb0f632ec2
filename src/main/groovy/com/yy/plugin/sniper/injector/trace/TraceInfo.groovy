/*
 * Carries, beside the base info for a class, three method collections: methods hooked around each
 * call, plus registration methods and their later-executed methods for asynchronous hooks.
 */
package com.yy.plugin.sniper.injector.trace

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.internal.SniperInfo
import javassist.ClassPool
import javassist.CtClass
import javassist.CtMethod
import org.gradle.api.Project

/**
 * 需要hook的方法的信息
 * 如果是想hook在一个方法调用前后，在{@link #traceMethods}中
 * 如果是想hook在一段时间后执行的方法，hook其注册方法，在{@link #traceAsyncBeginMethods}中放置注册方法,{@link #traceAsyncEndMethods}中放置执行方法
 */
class TraceInfo extends SniperInfo {

    Collection<CtMethod> traceMethods
    Collection<CtMethod> traceAsyncBeginMethods
    Collection<CtMethod> traceAsyncEndMethods

    /**
     * The collections are not set here and stay null until assigned.
     */
    TraceInfo(Project project, SniperConfigExtension config, ClassPool pool, CtClass clazz) {
        super(project, config, pool, clazz)
    }
}
