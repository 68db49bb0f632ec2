/*
 * Stand-in for Gradle's org.gradle.api.Project (Gradle is not served by any registry here). It holds
 * the project properties, applied plugins (an id is resolved through
 * META-INF/gradle-plugins/<id>.properties), extensions (also reachable as properties, such as
 * `android`), afterEvaluate and whenTaskAdded callbacks, and does the file work the Sniper plugins
 * ask of it: copy, zipTree (unpacks for real), fileTree with include patterns, file and delete.
 */
package org.gradle.api

import org.apache.commons.io.FileUtils
import org.gradle.api.artifacts.ResolvedConfiguration
import org.gradle.api.logging.Logger

import java.nio.file.FileSystems
import java.util.zip.ZipFile

class Project {
    String name
    File projectDir
    Project rootProject
    Set<Project> subprojects = new LinkedHashSet<>()
    Map<String, Object> ext = [:]
    Logger logger = new Logger()
    Map gradle = [gradleVersion: 'host stand-in']
    Map buildscript = [configurations: [classpath: [resolvedConfiguration: new ResolvedConfiguration()]]]
    PluginContainer plugins = new PluginContainer()
    TaskContainer tasks = new TaskContainer()
    ExtensionContainer extensions = new ExtensionContainer()
    List<Closure> afterEvaluateActions = []

    File getBuildDir() {
        new File(projectDir, 'build')
    }

    boolean hasProperty(String key) {
        ext.containsKey(key)
    }

    Object property(String key) {
        if (!ext.containsKey(key)) {
            throw new MissingPropertyException(key, Project)
        }
        ext[key]
    }

    Object findProperty(String key) {
        ext[key]
    }

    Object propertyMissing(String key) {
        extensions.byName.containsKey(key) ? extensions.byName[key] : property(key)
    }

    void apply(Map<String, ?> args) {
        def plugin = args.plugin
        Class type = plugin instanceof Class ? plugin : pluginClass(plugin.toString())
        if (!plugins.hasPlugin(type)) {
            Plugin instance = (Plugin) type.getDeclaredConstructor().newInstance()
            plugins.applied.add(instance)
            instance.apply(this)
        }
    }

    private static Class pluginClass(String id) {
        URL descriptor = Project.classLoader.getResource("META-INF/gradle-plugins/${id}.properties")
        if (descriptor == null) {
            throw new IllegalArgumentException("Plugin with id '${id}' not found.")
        }
        Properties props = new Properties()
        descriptor.withInputStream { props.load(it) }
        Class.forName(props.getProperty('implementation-class'), true, Project.classLoader)
    }

    void afterEvaluate(Closure action) {
        afterEvaluateActions.add(action)
    }

    /** Called by the host once the project is configured. */
    void evaluated() {
        afterEvaluateActions.each { it.call(this) }
    }

    File file(Object path) {
        File f = path instanceof File ? (File) path : new File(path.toString())
        f.absolute ? f : new File(projectDir, f.path)
    }

    void copy(Closure spec) {
        CopySpec copySpec = new CopySpec()
        spec.delegate = copySpec
        spec.resolveStrategy = Closure.DELEGATE_FIRST
        spec.call()
        File from = file(copySpec.from)
        fileTree(from).include(copySpec.includes).each { File f ->
            FileUtils.copyFile(f, new File(file(copySpec.into), from.toPath().relativize(f.toPath()).toString()))
        }
    }

    FileTree fileTree(File dir) {
        new FileTree(dir, [])
    }

    /** Unpacks the archive under build/tmp/expandedArchives/<archive name>_<hash> and lists its files. */
    List<File> zipTree(File archive) {
        File dir = new File(buildDir, "tmp/expandedArchives/${archive.name}_${Integer.toHexString(archive.absolutePath.hashCode())}")
        FileUtils.deleteQuietly(dir)
        new ZipFile(archive).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.collect { entry ->
                File f = new File(dir, entry.name)
                f.parentFile.mkdirs()
                f.bytes = zip.getInputStream(entry).bytes
                f
            }
        }
    }

    void delete(Object... targets) {
        targets.flatten().each { t ->
            if (t instanceof Iterable) {
                t.each { FileUtils.deleteQuietly(file(it)) }
            } else {
                FileUtils.deleteQuietly(file(t))
            }
        }
    }
}

/* Stand-in for Gradle's PluginContainer. */
class PluginContainer {
    List<Plugin> applied = []

    boolean hasPlugin(Class type) {
        applied.any { type.isInstance(it) }
    }
}

/* Stand-in for Gradle's TaskContainer: whenTaskAdded actions run for each task added later. */
class TaskContainer {
    List<Task> all = []
    List<Closure> whenAdded = []

    void whenTaskAdded(Closure action) {
        whenAdded.add(action)
    }

    Task add(Task task) {
        all.add(task)
        whenAdded.each { it.call(task) }
        task
    }
}

/* Stand-in for Gradle's ExtensionContainer. */
class ExtensionContainer {
    Map<String, Object> byName = [:]

    void add(String name, Object extension) {
        byName[name] = extension
    }

    def <T> T findByType(Class<T> type) {
        (T) byName.values().find { type.isInstance(it) }
    }
}

/* Stand-in for Gradle's CopySpec: from, into and include patterns. */
class CopySpec {
    def from
    def into
    List<String> includes = []

    void from(Object path) { from = path }

    void into(Object path) { into = path }

    void include(String... patterns) { includes.addAll(patterns) }
}

/* Stand-in for Gradle's ConfigurableFileTree: the files under a folder, filtered by glob patterns. */
class FileTree implements Iterable<File> {
    final File dir
    final List<String> patterns

    FileTree(File dir, List<String> patterns) {
        this.dir = dir
        this.patterns = patterns
    }

    FileTree include(Object patterns) {
        new FileTree(dir, this.patterns + [patterns].flatten()*.toString())
    }

    @Override
    Iterator<File> iterator() {
        List<File> files = []
        if (dir.isDirectory()) {
            dir.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
                def path = dir.toPath().relativize(f.toPath())
                if (patterns.isEmpty() || patterns.any { FileSystems.default.getPathMatcher("glob:" + it).matches(path) }) {
                    files.add(f)
                }
            }
        }
        files.iterator()
    }
}
