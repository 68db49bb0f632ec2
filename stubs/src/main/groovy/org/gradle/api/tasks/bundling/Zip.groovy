/*
 * Stand-in for Gradle's org.gradle.api.tasks.bundling.Zip (Gradle is not served by any registry
 * here): packs every file under `from` into `archiveFile`, handing each one to the eachFile actions
 * first, so an action may rewrite the file before it is packed.
 */
package org.gradle.api.tasks.bundling

import org.gradle.api.Task

import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class Zip extends Task {
    File from
    File archiveFile
    List<Closure> eachFileActions = []

    void eachFile(Closure action) {
        eachFileActions.add(action)
    }

    @Override
    protected void run() {
        archiveFile.parentFile.mkdirs()
        archiveFile.withOutputStream { out ->
            ZipOutputStream zip = new ZipOutputStream(out)
            from.eachFileRecurse(groovy.io.FileType.FILES) { File file ->
                FileCopyDetails details = new FileCopyDetails(path: from.toPath().relativize(file.toPath()).toString(), file: file)
                eachFileActions.each { it.call(details) }
                zip.putNextEntry(new ZipEntry(details.path.replace(File.separatorChar, '/' as char)))
                zip.write(file.bytes)
                zip.closeEntry()
            }
            zip.finish()
        }
    }
}

/* Stand-in for Gradle's org.gradle.api.file.FileCopyDetails: one file being packed. */
class FileCopyDetails {
    String path
    File file
}
