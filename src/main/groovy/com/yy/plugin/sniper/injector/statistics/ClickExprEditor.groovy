/*
 * Rewrites method calls inside a Javassist class edit. Each visited call site is logged with its
 * callee, class and signature. A call whose method is named onClick is swapped for a block that
 * prints a marker and then runs the original call through $proceed($$), keeping its result in $_.
 * replaceFlag tells the caller that at least one call was rewritten.
 */
package com.yy.plugin.sniper.injector.statistics

import javassist.CannotCompileException
import javassist.expr.ExprEditor
import javassist.expr.MethodCall

class ClickExprEditor extends ExprEditor {
    /**
     * The match is by name only, so any class's onClick with any signature is rewritten.
     */
    final String ON_CLICK_METHOD = 'onClick'
    boolean replaceFlag = false

    @Override
    void edit(MethodCall m) throws CannotCompileException {
        super.edit(m)
        // className 是函数所属类的类名,methodName 是函数名
        def methodName = m.methodName
        def className = m.className
        println("ClickExprEditor: methodName-------->" + m.method.longName + "---------className--------->" +
                className + "---------signature--------->" + m.signature + "\n")
        // If method name equals "onClick", replace the call with a logging wrapper around it.
        if (methodName == ON_CLICK_METHOD) {
            // 原始调用通过 $proceed 代理执行
            m.replace('{System.out.println("*******test ClickExprEditor******");\n' +
                    '$_ = $proceed($$);' +
                    '}')

            println(" GetOnClickCall => ${methodName}():${m.lineNumber}")
            // This flag is never cleared, so once set it stays true for this editor.
            replaceFlag = true
        }
    }
}
