package com.yy.plugin.sniper

import com.yy.plugin.sniper.injector.darts.DartsInjector
import com.yy.plugin.sniper.util.JarZipUtils
import com.yy.plugin.sniper.util.ReplacerConfigUtils
import host.SniperHost
import org.apache.commons.io.FileUtils
import org.gradle.api.Project

import javax.tools.ToolProvider
import java.nio.file.Files

/** Runs the example host on a fresh copy of the sample project that example/build.sh builds. */
class HostSupport {
    static final File BUILT = new File('target/sample-build')
    static final File ANDROID_JAR = new File(BUILT, 'android.jar')

    /** A new folder under target/, which mvn clean removes. */
    static File tempDir(String prefix) {
        File base = new File('target/tmp')
        base.mkdirs()
        return Files.createTempDirectory(base.toPath(), prefix).toFile().absoluteFile
    }

    File root
    File out
    String printed = ''

    HostSupport() {
        synchronized (HostSupport) {
            if (!ANDROID_JAR.exists()) {
                Process p = new ProcessBuilder('bash', '../example/build.sh', BUILT.path).inheritIO().start()
                assert p.waitFor() == 0
            }
        }
        File tmp = tempDir('sniper')
        root = new File(tmp, 'sample')
        out = new File(tmp, 'out')
        FileUtils.copyDirectory(new File(BUILT, 'sample'), root)
        // a host build runs in a new plugin class loader; these hold state for one build
        ReplacerConfigUtils.INSTANCE.@config = null
        DartsInjector.clear()
    }

    /** Sets root project properties in gradle.properties. */
    HostSupport props(Map<String, String> values) {
        File f = new File(root, 'gradle.properties')
        Properties p = new Properties()
        f.withReader { p.load(it) }
        values.each { k, v -> v == null ? p.remove(k) : p.setProperty(k, v) }
        f.withWriter { p.store(it, null) }
        return this
    }

    /** Compiles Java sources (name: text) with -g into the module's classes. */
    HostSupport compile(String module, Map<String, String> sources) {
        File src = tempDir('src')
        List<String> files = sources.collect { name, text -> File f = new File(src, name + '.java'); f.text = text; f.path }
        String cp = ([ANDROID_JAR, new File(root, "${module}/classes")] + new File(root, "${module}/libs").listFiles().toList()).join(File.pathSeparator)
        assert ToolProvider.systemJavaCompiler.run(null, null, null, *(['-g', '--release', '8', '-cp', cp, '-d', "${root}/${module}/classes"] + files)) == 0
        return this
    }

    Project run(String pluginId, String module = 'app', String kind = 'app') {
        PrintStream old = System.out
        ByteArrayOutputStream buffer = new ByteArrayOutputStream()
        System.out = new PrintStream(buffer, true)
        try {
            return SniperHost.run(root, pluginId, module, out, ANDROID_JAR, kind)
        } finally {
            System.out = old
            printed += buffer.toString()
        }
    }

    /** javap -c -p of a class under a transform's directory output. */
    String javap(String transform, String className) {
        return javap(new File(out, "${transform}/dirs/classes0/${className.replace('.', '/')}.class"))
    }

    static String javap(File classFile) {
        StringWriter text = new StringWriter()
        java.util.spi.ToolProvider.findFirst('javap').get().run(new PrintWriter(text), new PrintWriter(text), '-c', '-p', classFile.path)
        return text.toString()
    }

    /** javap of one class inside a jar. */
    static String javapInJar(File jar, String className) {
        File dir = tempDir('jar')
        JarZipUtils.unZipJarByAnt(jar.path, dir.path)
        return javap(new File(dir, className.replace('.', '/') + '.class'))
    }

    /** The text of one method in javap output. */
    static String method(String javap, String name) {
        int start = javap.indexOf(" ${name}(")
        assert start >= 0: "no method ${name}"
        int end = javap.indexOf('\n\n', start)
        return javap.substring(start, end < 0 ? javap.length() : end)
    }
}
