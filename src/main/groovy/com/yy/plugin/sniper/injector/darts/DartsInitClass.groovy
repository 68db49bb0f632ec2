/*
 * Holds three public strings locating a class: base directory, class path and class name, all set
 * by the constructor.
 */
package com.yy.plugin.sniper.injector.darts

class DartsInitClass {

    public String baseDir

    public String classPath

    public String className

    DartsInitClass(String baseDir, String classPath, String className) {
        this.baseDir = baseDir
        this.classPath = classPath
        this.className = className
    }
}
