/* Stand-in for the Android Gradle plugin's TransformManager constants (not served here). */
package com.android.build.gradle.internal.pipeline

import static com.android.build.api.transform.QualifiedContent.DefaultContentType.CLASSES
import static com.android.build.api.transform.QualifiedContent.Scope.EXTERNAL_LIBRARIES
import static com.android.build.api.transform.QualifiedContent.Scope.PROJECT
import static com.android.build.api.transform.QualifiedContent.Scope.SUB_PROJECTS

class TransformManager {
    /**
     * These sets can be changed here; the Android plugin's own TransformManager constants are
     * immutable sets.
     */
    static final Set CONTENT_CLASS = [CLASSES] as Set
    static final Set PROJECT_ONLY = [PROJECT] as Set
    static final Set SCOPE_IR_FOR_SLICING = [PROJECT, SUB_PROJECTS] as Set
    static final Set SCOPE_FULL_PROJECT = [PROJECT, SUB_PROJECTS, EXTERNAL_LIBRARIES] as Set
}
