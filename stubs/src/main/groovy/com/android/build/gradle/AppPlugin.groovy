/*
 * Stand-in for the Android Gradle plugin's application and library plugins (not served by any
 * registry here): applying one only adds the matching `android` extension.
 */
package com.android.build.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project

class AppPlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        project.extensions.add('android', new AppExtension())
    }
}

class LibraryPlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        project.extensions.add('android', new LibraryExtension())
    }
}
