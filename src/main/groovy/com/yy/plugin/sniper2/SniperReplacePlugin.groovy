/*
 * Adds replace transforms for application modules on top of the shared Sniper setup, using a
 * replacer config read from the root project. Its enable and enableShareInject flags decide which
 * of the two transforms get registered, if any. Modules without the app plugin only log an error.
 */
package com.yy.plugin.sniper2

import com.android.build.gradle.AppExtension
import com.android.build.gradle.AppPlugin
import com.yy.plugin.sniper.injector.replacer.ReplacerConfig
import com.yy.plugin.sniper.util.ReplacerConfigUtils
import org.gradle.api.Project

class SniperReplacePlugin extends SniperPlugin2 {

    @Override
    void apply(Project project) {
        super.apply(project)

        ReplacerConfig rc = ReplacerConfigUtils.INSTANCE.createReplacerConfig(rootProject)

        if (project.plugins.hasPlugin(AppPlugin)) {
            if (rc.enable) {
                def t = new SniperReplaceTransform(project, config, rc)
                // If no AppExtension is found, the safe-navigation call skips registration without
                // an error.
                project.extensions.findByType(AppExtension)?.registerTransform(t)
            }

            if (rc.enableShareInject) {
                def t = new SniperShareReplaceTransform(project, config)
                project.extensions.findByType(AppExtension)?.registerTransform(t)
            }
        } else {
            logger.error("SniperReplacePlugin requires application plugin.")
        }
    }
}
