/*
 * Stand-in for Gradle's org.gradle.api.Task (Gradle is not served by any registry here): a name,
 * doFirst/doLast actions and execute, which runs them around the task's own work.
 */
package org.gradle.api

class Task {
    String name
    List<Closure> firstActions = []
    List<Closure> lastActions = []

    void doFirst(Closure action) {
        firstActions.add(0, action)
    }

    void doLast(Closure action) {
        lastActions.add(action)
    }

    void execute() {
        firstActions.each { it.call(this) }
        run()
        lastActions.each { it.call(this) }
    }

    protected void run() {
    }
}
