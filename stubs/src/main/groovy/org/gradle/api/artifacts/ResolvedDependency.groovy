/* Stand-in for Gradle's org.gradle.api.artifacts.ResolvedDependency (Gradle is not served here). */
package org.gradle.api.artifacts

class ResolvedDependency {
    String moduleGroup
    String moduleName
    String moduleVersion
}
