/*
 * Holds the sniper plugin's settings as mutable properties with defaults, grouped into
 * ignored-project log line ranges, RxBus registration, files kept out of dexing, and method-timing
 * tracing. Most properties are untyped Groovy def fields, so a caller may assign a list, string or
 * boolean to them. Only the trace mode and the two skip patterns are typed. The class only stores
 * values and renders them through toString; it holds no logic that acts on them.
 */
package com.yy.plugin.sniper.extension

import com.google.common.base.MoreObjects
import com.yy.plugin.sniper.SniperConstant
import com.yy.plugin.sniper.injector.trace.TraceMode

import java.util.regex.Pattern

/**
 * Defaults: tracing is off (TraceMode.none) and both skip patterns are null. RxBus registration is
 * disabled, the plugin bus class name is PluginBus, and the buffer is the string "128" rather than
 * a number. Ignored projects and dex exclusions start as empty lists.
 */
class SniperConfigExtension {

    //支持跳过指定的工程里打印的日志,支持全部忽略，忽略前 16 行，忽略后 16 行,忽略 ‘第 16-30 行’ 。
    //1.全部忽略: 'all'
    //2.忽略前多少行： '<16'  :(忽略小于 16 行)
    //3.忽略后多少行： '>16'  :(忽略大于 16 行)
    //4.忽略某个区间： '16-30' :(忽略 16-30 行)
    //参考【忽略掉 app 这个 module 的部分日志】gradle.properties
    //sniperIgnoredProjects=app=1-9
    def sniperIgnoredProjects = []


    //region RxBus 注册插件相关的配置

    //是否开启 RxBus 的尝试注册功能,默认是 false
    def sniperRxBusEnabled = false

    //用户定义的 rxBus 的类如果连同扩展函数都在一个类里面的话
    //使用一个模糊表达式来表示起来,默认值是：SniperConstant.RxBus
    def sniperRxBusClassConfig = SniperConstant.RxBus

    //rxBus 扩展的 PluginBus 所在的 libiary
    def sniperRxBusPluginClassLibrary = ""

    //rxBus 扩展的 PluginBus 的包名
    def sniperRxBusPluginClassPackage = ""

    //rxBus 扩展的 PluginBus 的类名
    def sniperRxBusPluginClassName = "PluginBus"

    //rxBus 的 onError 处理器(SniperRxEventErrorHandler )实现类名（这个必须要用户提供）
    def sniperRxEventErrorHandlerClassName = ""

    //rxBus 扩展的 PluginBus 的 stubOnly 的 flavor
    def sniperRxBusPluginName = ""

    //rxBus 扩展的 PluginBus 的背压缓存
    def sniperRxBusPluginBuffer = "128"
    //endregion


    /***
     * 忽略掉哪些文件的dex化,多个用逗号分割
     * 例如： ".so"，"META-INF"
     */
    def sniperFilesExcludeFromDex = []
      /***
     * 指定的自定义类，继承于 SlowMethodRecordInjector or SlowCallRecordInjector
     */
    def sniperTraceImplementationClass
    /*方法运行耗时监控模式，有如下几种：
    none：不进行方法运行耗时监控，默认值。
    class：记录每个方法运行时的起始时间点。如果方法运行耗时超过指定数值，则输出类名、方法名、方法运行耗时 及 方法进入和退出的时间点。
    method：记录每个方法运行时的运行耗时。如果方法运行耗时超过指定数值，则输出类名、方法名、方法运行耗时。
    byMethodCall：记录方法每次调用语句被执行 的起始时间点。如果每次方法调用语句的运行耗时超过指定数值，则输出调用者类名、被调用方法名、方法被以上类名调用的 耗时 及 方法被调用的起始和结束的时间戳。
    byCallChain：记录方法每次调用语句被执行 的起始时间点。如果每次方法调用语句的运行耗时超过指定数值，则输出“调用链上的每个类名、方法 名、方法运行耗时”以及“最后一个方法被上个方法调用的起始和结束的时间戳”。*/
    TraceMode sniperTraceMode = TraceMode.none
    /**
     * 跳过指定类名进行方法运行耗时监控
     */
    Pattern sniperTraceSkipClassPattern = null
    /**
     * 跳过指定方法名进行方法运行耗时监控
     */
    Pattern sniperTraceSkipMethodPattern = null

    /**
     * Builds a one-line dump of the settings for logging, in the form
     * SniperConfigExtension{name=value, ...}, using Guava's MoreObjects helper.
     */
    @Override
    String toString() {
        // Each add call appends one name=value pair in call order. Null values, such as an unset
        // implementation class or pattern, are printed as null rather than dropped, because
        // omitNullValues is not called.
        return MoreObjects.toStringHelper(this)
                .add("sniperIgnoredProjects", sniperIgnoredProjects)
                .add("sniperRxBusEnabled", sniperRxBusEnabled)
                .add("sniperRxBusClassConfig", sniperRxBusClassConfig)
                .add("sniperRxBusPluginClassLibrary", sniperRxBusPluginClassLibrary)
                .add("sniperRxBusPluginClassPackage", sniperRxBusPluginClassPackage)
                .add("sniperRxBusPluginClassName", sniperRxBusPluginClassName)
                .add("sniperRxBusPluginName", sniperRxBusPluginName)
                .add("sniperRxBusPluginBuffer", sniperRxBusPluginBuffer)
                .add("sniperFilesExcludeFromDex", sniperFilesExcludeFromDex)
                .add("sniperTraceImplementationClass", sniperTraceImplementationClass)
                .add("sniperTraceMode", sniperTraceMode)
                .add("sniperTraceSkipClassPattern", sniperTraceSkipClassPattern)
                .add("sniperSkipTraceMethodPattern", sniperTraceSkipMethodPattern)
                .toString()
    }
}
