/*
 * Lets each interceptor decide for itself whether a Javassist class matches.
 */
package com.yy.plugin.sniper.intercept

import javassist.CtClass

/**
 * 文件拦截器，对不同的文件采取不同的处理
 */
interface IIntercept {
    boolean intercept(CtClass clazz)
}
