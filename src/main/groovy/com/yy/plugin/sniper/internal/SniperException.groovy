/*
 * Fails the build with a Sniper message, optionally naming the project and wrapping the cause.
 */
package com.yy.plugin.sniper.internal

import org.gradle.api.Project

class SniperException extends RuntimeException {

    SniperException(String message) {
        super(message)
    }

    SniperException(Project project, Exception cause) {
        super("Sniper failed in project ${project.name}: ${cause.message}", cause)
    }
}
