/* Stand-in for the Android Gradle plugin's com.android.utils.FileUtils, handing on to commons-io. */
package com.android.utils

class FileUtils {
    static void copyFile(File from, File to) { org.apache.commons.io.FileUtils.copyFile(from, to) }

    static void copyDirectory(File from, File to) { org.apache.commons.io.FileUtils.copyDirectory(from, to) }

    static void mkdirs(File dir) { org.apache.commons.io.FileUtils.forceMkdir(dir) }

    static void delete(File file) { org.apache.commons.io.FileUtils.forceDelete(file) }

    static void deletePath(File path) { org.apache.commons.io.FileUtils.forceDelete(path) }
}
