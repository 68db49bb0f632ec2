/*
 * Builds one ReplacerConfig from Gradle project properties and caches it in an enum singleton, so
 * every later call returns that same object.
 */
package com.yy.plugin.sniper.util;

import com.yy.plugin.sniper.injector.replacer.ReplacerConfig;

import org.gradle.api.Project;

public enum  ReplacerConfigUtils {
    INSTANCE;

    private ReplacerConfig config;

    public ReplacerConfig createReplacerConfig(Project root) {
        // Later calls ignore the given project, even if its properties differ from those of the
        // first caller.
        if (config != null) return config;
        config = new ReplacerConfig();
        // A property the project lacks leaves that field at ReplacerConfig's default.
        if (root.hasProperty("replacerMap")) {
            config.replacerMap = root.property("replacerMap");
        }
        if (root.hasProperty("enable")) {
            config.enable = root.property("enable");
        }
        if (root.hasProperty("skipMap")) {
            config.skipMap = root.property("skipMap");
        }
        if (root.hasProperty("forceCheckPackages")) {
            config.forceCheckPackages = root.property("forceCheckPackages");
        }
        if (root.hasProperty("enableShareInject")) {
            config.enableShareInject = root.property("enableShareInject");
        }
        return config;
    }
}
