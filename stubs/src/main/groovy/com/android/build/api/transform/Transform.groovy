/* Stand-in for the Android Gradle plugin's Transform API base class (not served here). */
package com.android.build.api.transform

abstract class Transform {
    abstract String getName()

    abstract Set<QualifiedContent.ContentType> getInputTypes()

    abstract Set<? super QualifiedContent.Scope> getScopes()

    abstract boolean isIncremental()

    void transform(TransformInvocation invocation) throws TransformException, InterruptedException, IOException {
    }
}
