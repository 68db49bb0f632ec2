/*
 * Registers an inject transform on the project's Android extension, built from the config that the
 * base setup creates.
 */
package com.yy.plugin.sniper2

import com.android.build.gradle.BaseExtension
import org.gradle.api.Project

class SniperInjectPlugin extends SniperPlugin2 {
    @Override
    void apply(Project project) {
        // Must run first because it assigns the config that the transform receives.
        super.apply(project)
        SniperInjectTransform transform = new SniperInjectTransform(project, config)
        project.extensions.findByType(BaseExtension).registerTransform(transform)
    }
}
