/*
 * Stand-in for the Android Gradle plugin's variants (not served by any registry here): a name and a
 * compile classpath; a library variant adds its aar packaging task and javaCompile.classpath.
 */
package com.android.build.gradle.internal.api

import org.gradle.api.tasks.bundling.Zip

class BaseVariantImpl {
    String name
    List<File> compileClasspath = []

    Map getCompileClasspath(Object key) {
        [files: compileClasspath as Set]
    }
}

class LibraryVariantImpl extends BaseVariantImpl {
    Zip packageLibrary

    Map getJavaCompile() {
        [classpath: compileClasspath]
    }
}
