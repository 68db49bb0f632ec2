/*
 * Plain holder of replacer settings: two maps, one list and two flags that default to false.
 */
package com.yy.plugin.sniper.injector.replacer

class ReplacerConfig {

    public def skipMap = [:]

    public def forceCheckPackages = []

    public def replacerMap = [:]
    // 默认关闭
    public def enable = false
    //是否分包合并loader
    public def enableShareInject = false
}
