/*
 * Stand-in for the Android Gradle plugin's `android` extensions (not served by any registry here):
 * registered transforms, boot classpath, defaultConfig's annotation processor arguments, the main
 * Java source folders, and the variant sets of application and library modules.
 */
package com.android.build.gradle

import com.android.build.api.transform.Transform
import com.android.build.gradle.internal.api.DefaultAndroidSourceDirectorySet
import com.android.build.gradle.internal.dsl.JavaCompileOptions

class BaseExtension {
    List<Transform> transforms = []
    List<File> bootClasspath = []
    Map defaultConfig = [javaCompileOptions: new JavaCompileOptions()]
    Map sourceSets = [main: [java: new DefaultAndroidSourceDirectorySet()]]

    void registerTransform(Transform transform, Object... dependencies) {
        transforms.add(transform)
    }
}

class AppExtension extends BaseExtension {
    DomainObjectSet applicationVariants = new DomainObjectSet()
}

class LibraryExtension extends BaseExtension {
    DomainObjectSet libraryVariants = new DomainObjectSet()
}

/* Stand-in for Gradle's DomainObjectSet: whenObjectAdded actions run for each object added later. */
class DomainObjectSet extends ArrayList {
    List<Closure> whenAdded = []

    void whenObjectAdded(Closure action) {
        whenAdded.add(action)
    }

    @Override
    boolean add(Object object) {
        super.add(object)
        whenAdded.each { it.call(object) }
        true
    }
}
