/* Stand-in for Gradle's org.gradle.api.Plugin (Gradle is not served by any registry here). */
package org.gradle.api

interface Plugin<T> {
    void apply(T target)
}
