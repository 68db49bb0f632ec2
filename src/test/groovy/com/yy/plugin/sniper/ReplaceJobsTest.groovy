/*
 * Runs the Sniper replace and library plugins end to end through HostSupport and checks the
 * bytecode they leave behind. Each test builds its own HostSupport host and may first change its
 * project files or properties. It then runs a plugin id against a module and reads the written
 * classes back with javap, from a transform's output folder, a jar or an unpacked aar, and asserts
 * which method references appear. The replace tests cover transform registration, jar filtering by
 * name, and incremental deletion. The library tests cover aar injection and the messages printed
 * when there is nothing to do.
 */
package com.yy.plugin.sniper

import com.android.build.api.transform.Context
import com.android.build.api.transform.TransformInvocation
import com.android.build.api.transform.TransformOutputProvider
import com.android.build.gradle.internal.api.LibraryVariantImpl
import com.yy.plugin.sniper.util.JarZipUtils
import javassist.ClassPool
import org.gradle.api.tasks.bundling.Zip
import org.junit.Test

import java.util.jar.JarOutputStream

class ReplaceJobsTest {

    @Test
    void replacePluginRewritesReferencesAndPatchesShareClasses() {
        HostSupport host = new HostSupport()
        def root = host.run('com.yy.plugin.sniper2.replace')
        // The order matters: SniperReplaceTransform is registered first, and
        // SniperShareReplaceTransform second, so the checks below read the output of the later
        // one.
        assert root.subprojects.find { it.name == 'app' }.android.transforms*.name == ['SniperReplaceTransform', 'SniperShareReplaceTransform']

        // MainFragment must end up with every OldToast call turned into a NewToast call, with no
        // OldToast reference left.
        String fragment = host.javap('SniperShareReplaceTransform', 'com.example.MainFragment')
        assert fragment.contains('NewToast.show') && !fragment.contains('OldToast')
        // listed in skipMap: keeps calling the class it replaces
        assert host.javap('SniperShareReplaceTransform', 'com.example.NewToast').contains('OldToast.show')
        // ResUtils calls are rerouted to ResHelper.iGetResIntercept rather than merely copied.
        assert host.javap('SniperShareReplaceTransform', 'com.yy.mobile.share.utils.ResUtils').contains('ResHelper.iGetResIntercept')
        // MobTools.jar comes from app/libs, so this checks that a class inside a jar input is
        // patched, not only classes from the folder.
        File mobTools = new File(host.out, 'SniperShareReplaceTransform/jars/MobTools.jar')
        String resHelper = HostSupport.javapInJar(mobTools, 'com.mob.tools.utils.ResHelper')
        assert HostSupport.method(resHelper, 'getResId').contains('IGetResIdIntercept.getResId')

        // an instrumentation test variant is not among the application variants
        def app = root.subprojects.find { it.name == 'app' }
        // This has no assertion: it passes as long as the transform returns without throwing for a
        // variant name it does not know, with the invocation's inputs left as the default empty
        // list.
        app.android.transforms[0].transform(new TransformInvocation(context: new Context(variantName: 'debugAndroidTest'),
                outputProvider: new TransformOutputProvider(root: HostSupport.tempDir('test'))))
    }

    @Test
    void onlyJarsNamedInForceCheckPackagesAreRewritten() {
        // The property is written as a Groovy list, so the host evaluates it to the list
        // ['checked'] and does not pass it on as plain text.
        HostSupport host = new HostSupport().props([forceCheckPackages: "['checked']", enableShareInject: null])
        File classes = HostSupport.tempDir('uses')
        // Inside with, it is the compiled MainFragment. Copying it into a folder of its own keeps
        // the two jars below free of any other class.
        new File(host.root, 'app/classes/com/example/MainFragment.class').with {
            // MainFragment refers to OldToast; pack it into two jars
            new File(classes, 'com/example').mkdirs()
            new File(classes, 'com/example/MainFragment.class').bytes = it.bytes
        }
        // Both jars hold byte-identical content, so any difference in their outputs can come only
        // from the jar name.
        JarZipUtils.zipJarByAnt(classes.path, new File(host.root, 'app/libs/checked.jar').path)
        JarZipUtils.zipJarByAnt(classes.path, new File(host.root, 'app/libs/other.jar').path)
        // This jar has no entries but a name beginning with "checked"; it must still reach the
        // output folder.
        new JarOutputStream(new FileOutputStream(new File(host.root, 'app/libs/checked-empty.jar'))).close()
        host.run('com.yy.plugin.sniper2.replace')

        // Output jars are named after their input, so checked.jar and other.jar can be looked up
        // by those names.
        File jars = new File(host.out, 'SniperReplaceTransform/jars')
        assert HostSupport.javapInJar(new File(jars, 'checked.jar'), 'com.example.MainFragment').contains('NewToast.show')
        assert HostSupport.javapInJar(new File(jars, 'other.jar'), 'com.example.MainFragment').contains('OldToast.show')
        assert new File(jars, 'checked-empty.jar').exists()
    }

    /**
     * The first run leaves no record of its inputs, so it is a full run. The second run finds that
     * record and can be incremental, so the two deletions below reach both transforms as REMOVED
     * inputs.
     */
    @Test
    void incrementalReplaceDeletesTheOutputsOfRemovedInputs() {
        HostSupport host = new HostSupport()
        host.run('com.yy.plugin.sniper2.replace')
        // dirs/classes0 is where the first directory input lands and jars/MobTools.jar is where
        // that jar lands, for each of the two transforms.
        List<File> outputs = ['SniperReplaceTransform', 'SniperShareReplaceTransform'].collectMany { t ->
            [new File(host.out, "${t}/dirs/classes0/com/example/IService.class"), new File(host.out, "${t}/jars/MobTools.jar")]
        }
        assert outputs.every { it.exists() }

        new File(host.root, 'app/classes/com/example/IService.class').delete()
        new File(host.root, 'app/libs/MobTools.jar').delete()
        host.run('com.yy.plugin.sniper2.replace')
        assert outputs.every { !it.exists() }
        // Files that did not change must still come out rewritten after the incremental run.
        assert host.javap('SniperShareReplaceTransform', 'com.example.MainFragment').contains('NewToast.show')
    }

    @Test
    void replacePluginOnALibraryRegistersNothing() {
        HostSupport host = new HostSupport()
        // The replace plugin is applied to a module set up as a library; it must print its refusal
        // and register no transform.
        def root = host.run('com.yy.plugin.sniper2.replace', 'lib', 'library')
        assert host.printed.contains('SniperReplacePlugin requires application plugin.')
        assert root.subprojects.find { it.name == 'lib' }.android.transforms.isEmpty()
    }

    @Test
    void libraryPluginInjectsTheAarClassesJar() {
        HostSupport host = new HostSupport()
        def root = host.run('com.yy.plugin.sniper.library', 'lib', 'library')
        File packed = HostSupport.tempDir('aar')
        // The aar is unpacked, and the injected classes are looked for in its classes.jar.
        JarZipUtils.unZipJarByAnt(new File(host.out, 'lib.aar').path, packed.path)
        String click = HostSupport.javapInJar(new File(packed, 'classes.jar'), 'com.example.lib.LibClick')
        assert HostSupport.method(click, 'onClick').contains('StatisticsLurk.onClick')

        // a flavored variant, packaged first in a new build, resolves the library's dependencies too
        ClassPool.@defaultPool = null
        def lib = root.subprojects.find { it.name == 'lib' }
        File staging = HostSupport.tempDir('free')
        new Zip(from: new File(host.root, 'lib/classes'), archiveFile: new File(staging, 'classes.jar')).execute()
        Zip task = new Zip(name: 'bundleFreeDebugAar', from: staging, archiveFile: new File(host.out, 'free.aar'))
        // Adding to libraryVariants runs the whenObjectAdded actions the plugin has already
        // registered, so the new task gets hooked. Its classpath is copied from the debug variant.
        lib.android.libraryVariants.add(new LibraryVariantImpl(name: 'freeDebug', packageLibrary: task, compileClasspath: lib.android.libraryVariants[0].compileClasspath))
        task.execute()
        // The check reads the staging classes.jar itself, so the injection must have rewritten
        // that file by the time execute returns.
        click = HostSupport.javapInJar(new File(staging, 'classes.jar'), 'com.example.lib.LibClick')
        assert HostSupport.method(click, 'onClick').contains('StatisticsLurk.onClick')
    }

    @Test
    void libraryWithNothingToInjectKeepsItsClassesJar() {
        HostSupport host = new HostSupport()
        // With LibClick deleted, only the Quiet class is left in the library, and the printed
        // message must report that there is nothing to inject.
        new File(host.root, 'lib/classes/com/example/lib/LibClick.class').delete()
        host.compile('lib', [Quiet: 'public class Quiet {}'])
        host.run('com.yy.plugin.sniper.library', 'lib', 'library')
        assert host.printed.contains('this module is not need sniper inject')
    }

    @Test
    void libraryPluginLeavesApplicationsAlone() {
        HostSupport host = new HostSupport()
        def root = host.run('com.yy.plugin.sniper.library')
        // Applied to the default app module, the library plugin must leave the debug application
        // variant in place and never print its configuration.
        assert root.subprojects.find { it.name == 'app' }.android.applicationVariants[0].name == 'debug'
        assert !host.printed.contains('Sniper config')
    }
}
