/*
 * The transform SniperPlugin registers on an application. It injects the inputs as
 * SniperInjectTransform does, storing jars under SniperUtils.getNameByMD5 as ShareInject expects,
 * then, as the replacer config asks, points the output classes at their replacements and patches
 * the share classes.
 */
package com.yy.plugin.sniper

import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.TransformException
import com.android.build.api.transform.TransformInvocation
import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.replacer.ReplacerConfig
import com.yy.plugin.sniper.injector.replacer.ReplacerInjector
import com.yy.plugin.sniper.share.ShareInject
import com.yy.plugin.sniper.util.SniperUtils
import com.yy.plugin.sniper2.SniperInjectTransform
import org.gradle.api.Project

class SniperTransform extends SniperInjectTransform {

    /**
     * Only gates the two steps that follow the base transform; ReplacerInjector builds its own
     * ReplacerConfig from the root project for each class, so the maps it applies are not read
     * from this field.
     */
    private ReplacerConfig replacerConfig

    SniperTransform(Project project, SniperConfigExtension config, ReplacerConfig replacerConfig) {
        super(project, config)
        this.replacerConfig = replacerConfig
    }

    @Override
    String getName() {
        return 'SniperTransform'
    }

    @Override
    void transform(TransformInvocation invocation) throws TransformException, InterruptedException, IOException {
        // The base injection runs first, and share injection runs after it only when
        // enableShareInject is set.
        super.transform(invocation)
        if (replacerConfig.enableShareInject) {
            ShareInject.transform(invocation.context, invocation.inputs, invocation.referencedInputs,
                    invocation.outputProvider, invocation.incremental, project)
        }
    }

    @Override
    protected String getJarOutputName(JarInput jarInput) {
        // With keepSuffix false the .jar is dropped before the hash is added: a jar named
        // MobTools.jar becomes MobTools_ followed by the hex MD5 of its absolute path. Two inputs
        // with the same name at different paths therefore get different outputs.
        return SniperUtils.getNameByMD5(jarInput, false)
    }

    @Override
    protected void onDirectoryTransform(TransformInvocation invocation, DirectoryInput dirInput) {
        // The base step runs first, so the replacer rewrites classes that injection has already
        // changed.
        super.onDirectoryTransform(invocation, dirInput)
        if (replacerConfig.enable) {
            // Asks the output provider for this input's directory location by the same name,
            // types, scopes and DIRECTORY format.
            File dstDir = invocation.outputProvider.getContentLocation(dirInput.name, dirInput.contentTypes, dirInput.scopes, Format.DIRECTORY)
            project.fileTree(dstDir).each {
                // Files other than class files under the output are left alone.
                if (it.name.endsWith('.class')) {
                    ReplacerInjector.INSTANCE.inject(project, config, pool, it.absolutePath, dstDir.absolutePath)
                }
            }
        }
    }
}
