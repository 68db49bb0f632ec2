/* Stand-in for the Android Gradle plugin's source directory set (not served here): its srcDirs. */
package com.android.build.gradle.internal.api

class DefaultAndroidSourceDirectorySet {
    Set<File> srcDirs = new LinkedHashSet<>()
}
