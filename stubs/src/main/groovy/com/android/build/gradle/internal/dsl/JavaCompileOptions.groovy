/* Stand-in for the Android Gradle plugin's javaCompileOptions and annotationProcessorOptions DSL. */
package com.android.build.gradle.internal.dsl

class JavaCompileOptions {
    AnnotationProcessorOptions annotationProcessorOptions = new AnnotationProcessorOptions()
}

class AnnotationProcessorOptions {
    Map<String, String> arguments = [:]

    void arguments(Map<String, String> args) {
        arguments.putAll(args)
    }
}
