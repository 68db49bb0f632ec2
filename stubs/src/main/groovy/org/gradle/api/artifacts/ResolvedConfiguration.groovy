/*
 * Stand-in for Gradle's org.gradle.api.artifacts.ResolvedConfiguration (Gradle is not served by any
 * registry here): the first-level modules of a resolved configuration, as the host lists them.
 */
package org.gradle.api.artifacts

class ResolvedConfiguration {
    Set<ResolvedDependency> firstLevelModuleDependencies = new LinkedHashSet<>()
}
