/*
 * Every interceptor; a class that any of them claims is left out of injection.
 */
package com.yy.plugin.sniper.intercept

import javassist.CtClass

enum Intercepts {
    ORMLITE(new OrmliteIntercept()),
    SNIPER(new SniperIntercept())

    private final IIntercept intercept

    Intercepts(IIntercept intercept) {
        this.intercept = intercept
    }

    boolean intercept(CtClass clazz) {
        return intercept.intercept(clazz)
    }
}
