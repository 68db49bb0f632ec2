/*
 * Unpacks a jar into a folder and packs a folder into a jar, with Apache Ant's expand and zip tasks.
 */
package com.yy.plugin.sniper.util

import org.apache.tools.ant.Project
import org.apache.tools.ant.taskdefs.Expand
import org.apache.tools.ant.taskdefs.Zip

class JarZipUtils {

    static void unZipJarByAnt(String jarPath, String destDir) {
        Expand expand = new Expand()
        expand.project = new Project()
        expand.src = new File(jarPath)
        expand.dest = new File(destDir)
        expand.execute()
    }

    /** Replaces any jar already at jarPath, so the result holds exactly the files under srcDir. */
    static void zipJarByAnt(String srcDir, String jarPath) {
        File jar = new File(jarPath)
        jar.delete()
        jar.parentFile.mkdirs()
        Zip zip = new Zip()
        zip.project = new Project()
        zip.basedir = new File(srcDir)
        zip.destFile = jar
        zip.execute()
    }
}
