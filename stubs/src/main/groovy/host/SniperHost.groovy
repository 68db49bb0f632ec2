/*
 * Example host: plays the part of Gradle and the Android Gradle plugin (not served here) for one
 * run of a Sniper plugin, on the stand-in types beside it.
 *
 *   SniperHost <root> <plugin id> <module> <output folder> <android.jar> [app|library]
 *
 * <root>/gradle.properties gives the root project's properties; a value written as a Groovy list,
 * map or pattern ([...], ~/.../) is evaluated. Each subfolder is a subproject: its classes/ folder
 * is its directory input and its libs/*.jar its jar inputs. The named module is an application
 * (default) or a library, its siblings are libraries. The plugin is applied by id, the evaluation,
 * variant and task callbacks fire, then each registered transform runs in turn, each on the output
 * of the one before, under <output>/<transform name>; a run finding the inputs recorded by an
 * earlier one is incremental. For a library the hooked aar packaging task packs <module>.aar.
 */
package host

import com.android.build.api.transform.*
import com.android.build.gradle.AppExtension
import com.android.build.gradle.AppPlugin
import com.android.build.gradle.LibraryExtension
import com.android.build.gradle.LibraryPlugin
import com.android.build.gradle.internal.api.BaseVariantImpl
import com.android.build.gradle.internal.api.LibraryVariantImpl
import com.android.build.gradle.internal.pipeline.TransformManager
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.artifacts.ResolvedDependency
import org.gradle.api.tasks.bundling.Zip

import java.security.MessageDigest

class SniperHost {

    static void main(String[] args) {
        // The first five arguments are required, and a missing one exits with status 2. A sixth
        // argument picks the module kind and defaults to 'app'.
        if (args.length < 5) {
            System.err.println('usage: SniperHost <root> <plugin id> <module> <output folder> <android.jar> [app|library]')
            System.exit(2)
        }
        run(new File(args[0]), args[1], args[2], new File(args[3]).absoluteFile, new File(args[4]), args.length > 5 ? args[5] : 'app')
    }

    static Project run(File rootDir, String pluginId, String moduleName, File outDir, File androidJar, String kind) {
        // The root is its own rootProject, so code that reaches rootProject from the root finds
        // it.
        Project root = new Project(name: rootDir.name, projectDir: rootDir.absoluteFile)
        root.rootProject = root
        File props = new File(rootDir, 'gradle.properties')
        if (props.exists()) {
            Properties p = new Properties()
            props.withReader('UTF-8') { p.load(it) }
            // With (?s), ==~ must match the whole value, so only a value whose first non-blank
            // characters are "[" or "~/" is run as Groovy. For example, "['checked']" becomes a
            // List, while "a,b" stays a String.
            p.each { k, v -> root.ext[k] = v ==~ /(?s)\s*(\[|~\/).*/ ? new GroovyShell().evaluate(v) : v }
        }
        // A group:name:version value becomes one first-level dependency of the root buildscript
        // classpath. By Groovy multiple assignment, missing parts are null and extra parts are
        // ignored.
        String coordinates = System.getProperty('host.classpath')
        if (coordinates) {
            def (group, name, version) = coordinates.split(':')
            root.buildscript.configurations.classpath.resolvedConfiguration.firstLevelModuleDependencies
                    .add(new ResolvedDependency(moduleGroup: group, moduleName: name, moduleVersion: version))
        }
        // Hidden folders and build are skipped. Sorting by path fixes the order of the
        // subprojects, and so the order in which their plugins and callbacks run.
        rootDir.listFiles().findAll { it.isDirectory() && !it.name.startsWith('.') && it.name != 'build' }.sort().each {
            Project sub = new Project(name: it.name, projectDir: it.absoluteFile, rootProject: root, logger: root.logger)
            // Every subproject shares the root's ext map, not a copy, so a property set through
            // any project is seen by all of them.
            sub.ext = root.ext
            root.subprojects.add(sub)
        }
        Project module = root.subprojects.find { it.name == moduleName }
        if (module == null) {
            throw new IllegalArgumentException("No module ${moduleName} under ${rootDir}")
        }
        root.subprojects.each { p ->
            p.apply(plugin: p == module && kind == 'app' ? AppPlugin : LibraryPlugin)
            p.android.bootClasspath = [androidJar.absoluteFile]
        }
        println("Applying ${pluginId} to ${module.name} (${kind})")
        module.apply(plugin: pluginId)
        // afterEvaluate actions fire only after every plugin has been applied, for all
        // subprojects.
        root.subprojects.each { it.evaluated() }
        // Variants and tasks are added after evaluation, so whenObjectAdded and whenTaskAdded
        // actions registered earlier fire as each one is added. Each variant's compile classpath
        // is that project's libs jars.
        root.subprojects.each { p ->
            def variant = p.android instanceof AppExtension ? new BaseVariantImpl(name: 'debug') :
                    new LibraryVariantImpl(name: 'debug', packageLibrary: new Zip(name: 'bundleDebugAar'))
            variant.compileClasspath = jars(p)
            if (p.android instanceof AppExtension) {
                ((AppExtension) p.android).applicationVariants.add(variant)
            } else {
                ((LibraryExtension) p.android).libraryVariants.add(variant)
                p.tasks.add(variant.packageLibrary)
            }
            p.tasks.add(new Task(name: 'preDebugBuild'))
        }
        // Transforms run only for the named module; its sibling projects are configured but never
        // transformed.
        runTransforms(module, outDir)
        if (kind == 'library') {
            packageLibrary(module, outDir)
        }
        return root
    }

    /**
     * When the libs folder is missing, listFiles gives null, which turns into an empty list. The
     * result is sorted so the jar order is stable.
     */
    private static List<File> jars(Project p) {
        (new File(p.projectDir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: []).sort()
    }

    private static void runTransforms(Project module, File outDir) {
        List<File> dirs = [new File(module.projectDir, 'classes')].findAll { it.isDirectory() }
        List<File> jarFiles = jars(module)
        module.android.transforms.each { Transform t ->
            File tOut = new File(outDir, t.name)
            // The record holds the path-to-MD5 map of this transform's inputs from the last run,
            // written by inspect() and read back by evaluating it.
            File record = new File(outDir, t.name + '.inputs')
            Map<String, String> before = record.exists() ? (Map) new GroovyShell().evaluate(record.text) : null
            Map<String, String> now = [:]
            (dirs.collectMany { d -> module.fileTree(d).toList() } + jarFiles).each { now[it.absolutePath] = md5(it) }
            // A run is incremental only when an earlier record exists and the transform itself
            // reports isIncremental.
            boolean incremental = before != null && t.isIncremental()
            // When not incremental, everything is NOTCHANGED. Otherwise a path absent from the
            // record is ADDED, a path whose hash differs is CHANGED, and a path with an equal hash
            // is NOTCHANGED.
            Closure status = { File f ->
                !incremental ? Status.NOTCHANGED : !before.containsKey(f.absolutePath) ? Status.ADDED :
                        before[f.absolutePath] != now[f.absolutePath] ? Status.CHANGED : Status.NOTCHANGED
            }
            TransformInput input = new TransformInput()
            jarFiles.each {
                input.jarInputs.add(new JarInput(name: it.name, file: it, contentTypes: TransformManager.CONTENT_CLASS,
                        scopes: [QualifiedContent.Scope.EXTERNAL_LIBRARIES] as Set, status: status(it)))
            }
            dirs.eachWithIndex { File d, int i ->
                DirectoryInput dirInput = new DirectoryInput(name: "classes${i}", file: d,
                        contentTypes: TransformManager.CONTENT_CLASS, scopes: [QualifiedContent.Scope.PROJECT] as Set)
                if (incremental) {
                    // Only files whose status is not NOTCHANGED go into changedFiles, so an
                    // unchanged folder passes an empty map.
                    module.fileTree(d).each { f -> if (status(f) != Status.NOTCHANGED) dirInput.changedFiles[f] = status(f) }
                }
                input.directoryInputs.add(dirInput)
            }
            if (incremental) {
                // Paths in the record but not on disk now are the removed inputs.
                before.keySet().findAll { !now.containsKey(it) }.each { String path ->
                    File gone = new File(path)
                    // Adding the separator keeps a folder such as classes0 from claiming files
                    // under classes01.
                    DirectoryInput owner = input.directoryInputs.find { path.startsWith(it.file.absolutePath + File.separator) }
                    if (owner != null) {
                        owner.changedFiles[gone] = Status.REMOVED
                    } else if (path.endsWith('.jar')) {
                        input.jarInputs.add(new JarInput(name: gone.name, file: gone, contentTypes: TransformManager.CONTENT_CLASS,
                                scopes: [QualifiedContent.Scope.EXTERNAL_LIBRARIES] as Set, status: Status.REMOVED))
                    }
                }
            }
            println("Running ${t.name} (incremental: ${incremental}) into ${tOut}")
            t.transform(new TransformInvocation(context: new Context(variantName: 'debug'), inputs: [input],
                    outputProvider: new TransformOutputProvider(root: tOut), incremental: incremental))
            // The record is written only after transform returns, so a transform that throws
            // leaves the previous record in place.
            record.text = now.inspect()
            // the next transform reads this one's output
            dirs = new File(tOut, 'dirs').listFiles()?.findAll { it.isDirectory() }?.sort() ?: []
            jarFiles = new File(tOut, 'jars').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort() ?: []
        }
        println("Output: ${outDir.absolutePath}")
    }

    private static void packageLibrary(Project module, File outDir) {
        File staging = new File(outDir, 'aar')
        // Clearing the staging folder first keeps files from an earlier run out of the aar.
        staging.deleteDir()
        staging.mkdirs()
        File classes = new File(module.projectDir, 'classes')
        new Zip(from: classes, archiveFile: new File(staging, 'classes.jar')).execute()
        // The plugin hooked the debug packaging task when it was added, so its actions run when
        // the task is executed here.
        LibraryVariantImpl variant = (LibraryVariantImpl) module.android.libraryVariants.find { it.name == 'debug' }
        Zip task = variant.packageLibrary
        task.from = staging
        task.archiveFile = new File(outDir, "${module.name}.aar")
        println("Running ${task.name} into ${task.archiveFile}")
        task.execute()
        println("Output: ${task.archiveFile} (its classes.jar: ${new File(staging, 'classes.jar')})")
    }

    private static String md5(File f) {
        // This is an MD5 of the whole file's bytes, used only to tell whether its content changed
        // between runs.
        MessageDigest.getInstance('MD5').digest(f.bytes).encodeHex().toString()
    }
}
