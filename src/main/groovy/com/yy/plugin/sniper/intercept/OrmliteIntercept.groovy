/*
 * Flags a class when its referenced class names include ormlite's DatabaseField, by exact name.
 */
package com.yy.plugin.sniper.intercept

import javassist.CtClass

/**
 * 拦截引用了ormlite DatabaseField的类
 */
class OrmliteIntercept implements IIntercept {

    @Override
    boolean intercept(CtClass clazz) {
         return clazz.refClasses.any {
            it == 'com.j256.ormlite.field.DatabaseField'
        }
    }
}
