/*
 * Routes plugin log messages through a Gradle logger kept in shared static state, joining a fixed
 * prefix onto each sub-tag. setLogger should run first; until then every method falls back to
 * printing on the console.
 */
package com.yy.plugin.sniper.log

import org.gradle.api.logging.Logger

class SniperLogger {

    static String TAG = "Sniper"
    /**
     * Shared by all calls; stays null until setLogger runs.
     */
    static Logger mLogger

    /**
     * Returns the given logger so the caller can assign or chain it.
     */
    public static def setLogger(Logger logger) {
        mLogger = logger
        return logger
    }

    static void debug(String subTag, String msg, Throwable tr) {
        if (mLogger != null) {
            mLogger.debug(TAG + subTag + ": {}", msg, tr)
        } else {
            println(TAG + subTag + ": " + msg + "," + tr)
        }
    }

    static void debug(String subTag, String msg) {
        if (mLogger != null) {
            mLogger.debug(TAG + subTag + ": {}", msg)
        } else {
            println(TAG + subTag + ": " + msg)
        }
    }

    /**
     * The message and throwable are untyped here, so any object can be passed.
     */
    static void trace(String subTag, msg, tr) {
        if (mLogger != null) {
            mLogger.trace(TAG + subTag + ": {}", msg, tr)
        } else {
            println(TAG + subTag + ": " + msg + "," + tr)
        }
    }

    static void trace(String subTag, msg) {
        if (mLogger != null) {
            mLogger.trace(TAG + subTag + ": {}", msg)
        } else {
            println(TAG + subTag + ": " + msg)
        }
    }
}
