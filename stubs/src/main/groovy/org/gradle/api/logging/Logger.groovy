/*
 * Stand-in for Gradle's org.gradle.api.logging.Logger (Gradle is not served by any registry here):
 * prints to the console, filling each {} with the next argument; info, debug and trace only when
 * the system property gradle.info is true.
 */
package org.gradle.api.logging

import java.util.regex.Matcher

class Logger {
    boolean infoEnabled = Boolean.getBoolean('gradle.info')

    void quiet(String msg, Object... args) { log('QUIET', msg, args) }

    void error(String msg, Object... args) { log('ERROR', msg, args) }

    void warn(String msg, Object... args) { log('WARN', msg, args) }

    void info(String msg, Object... args) { if (infoEnabled) log('INFO', msg, args) }

    void debug(String msg, Object... args) { if (infoEnabled) log('DEBUG', msg, args) }

    void trace(String msg, Object... args) { if (infoEnabled) log('TRACE', msg, args) }

    private static void log(String level, String msg, Object[] args) {
        String text = msg
        args.each { text = text.replaceFirst('\\{\\}', Matcher.quoteReplacement(String.valueOf(it))) }
        println("[${level}] ${text}")
    }
}
