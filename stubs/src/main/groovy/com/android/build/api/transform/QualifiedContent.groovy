/*
 * Stand-in for the Android Gradle plugin's Transform API content types (not served here):
 * QualifiedContent with its content types and scopes, the jar and directory inputs, Status, Format.
 */
package com.android.build.api.transform

interface QualifiedContent {
    interface ContentType {}

    enum DefaultContentType implements ContentType { CLASSES, RESOURCES }

    enum Scope { PROJECT, SUB_PROJECTS, EXTERNAL_LIBRARIES }
}

enum Status { NOTCHANGED, ADDED, CHANGED, REMOVED }

enum Format { JAR, DIRECTORY }

class JarInput implements QualifiedContent {
    String name
    File file
    Set<QualifiedContent.ContentType> contentTypes
    Set<? super QualifiedContent.Scope> scopes
    Status status = Status.NOTCHANGED
}

class DirectoryInput implements QualifiedContent {
    String name
    File file
    Set<QualifiedContent.ContentType> contentTypes
    Set<? super QualifiedContent.Scope> scopes
    Map<File, Status> changedFiles = [:]
}

class TransformInput {
    Collection<JarInput> jarInputs = []
    Collection<DirectoryInput> directoryInputs = []
}

class Context {
    String variantName
}

class TransformException extends Exception {
}
