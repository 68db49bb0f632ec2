/*
 * Stand-in for the Android Gradle plugin's TransformInvocation and TransformOutputProvider (not
 * served here). Outputs go under the provider's root: jars/<name>.jar and dirs/<name>, so the same
 * input name maps to the same location in every run.
 */
package com.android.build.api.transform

import org.apache.commons.io.FileUtils

class TransformInvocation {
    Context context
    Collection<TransformInput> inputs = []
    Collection<TransformInput> referencedInputs = []
    TransformOutputProvider outputProvider
    boolean incremental
}

class TransformOutputProvider {
    File root

    void deleteAll() {
        FileUtils.deleteQuietly(root)
    }

    File getContentLocation(String name, Set types, Set scopes, Format format) {
        format == Format.JAR ? new File(root, "jars/${name - ~/\.jar$/}.jar") : new File(root, "dirs/${name}")
    }
}
