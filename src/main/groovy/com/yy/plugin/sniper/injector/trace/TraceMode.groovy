/*
 * How much of a class gets trace code: none, all methods, or only the methods (and classes) that
 * carry a trace annotation.
 */
package com.yy.plugin.sniper.injector.trace

enum TraceMode {
    none,
    all,
    method
}
