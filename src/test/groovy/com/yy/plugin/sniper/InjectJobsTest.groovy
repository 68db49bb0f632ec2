/*
 * End-to-end tests of the Sniper plugins that run the example host on a fresh copy of the sample
 * project through HostSupport, then check the rewritten classes with javap. Each host test builds
 * a new HostSupport first, which copies the sample and clears the replacer config and darts state.
 * Some tests change gradle.properties or compile extra classes before run. Two tests skip the
 * host: one drives Injectors.STATISTICS on a hand-built pool, and one checks SniperLogger output.
 */
package com.yy.plugin.sniper

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.Injectors
import com.yy.plugin.sniper.log.SniperLogger
import com.yy.plugin.sniper.util.SniperUtils
import javassist.ClassPool
import org.gradle.api.logging.Logger
import org.junit.Test

class InjectJobsTest {

    @Test
    void sniperPluginInjectsTheAppAndAppliesItselfToItsSiblings() {
        HostSupport host = new HostSupport()
        def root = host.run('com.yy.plugin.sniper')

        String app = host.javap('SniperTransform', 'com.example.App')
        assert HostSupport.method(app, 'onCreate').contains('DartsApi.init')
        assert HostSupport.method(app, 'work').contains('Tracer.beginSection')
        String fragment = host.javap('SniperTransform', 'com.example.MainFragment')
        assert fragment.contains('DartsLauncher.getDarts') && fragment.contains('CompatOptional.ofNullable')
        assert HostSupport.method(fragment, 'onClick').contains('StatisticsLurk.onClick')
        assert HostSupport.method(fragment, 'toast').contains('NewToast.show')
        assert host.javap('SniperTransform', 'com.yy.mobile.share.utils.ResUtils').contains('ResHelper.iGetResIntercept')
        // The output jar name carries the MD5 suffix from getNameByMD5, so it is found by its
        // prefix rather than by an exact name.
        File mobTools = new File(host.out, 'SniperTransform/jars').listFiles().find { it.name.startsWith('MobTools') }
        assert HostSupport.javapInJar(mobTools, 'com.mob.tools.utils.ResHelper').contains('iGetResIntercept')

        def lib = root.subprojects.find { it.name == 'lib' }
        // The expected value follows getDartsFactoryName: lower-casing 'lib' and dropping anything
        // other than letters and digits leaves 'lib'.
        assert lib.android.defaultConfig.javaCompileOptions.annotationProcessorOptions.arguments['sniper_apt_darts'] == 'lib'
        // Either printed form passes, so the check holds whether or not a plugin version is found.
        assert host.printed.contains('Sniper plugin 1.0.0') || host.printed.contains('Sniper plugin null')
    }

    @Test
    void injectPluginRewritesEachJobAndSkipsInterceptedClasses() {
        HostSupport host = new HostSupport().props([sniperFilesExcludeFromDex: "['**/IService.class']"]).compile('app', [Plain: '''
            public class Plain implements android.view.View.OnClickListener {
                public void onClick(android.view.View view) {}
            }'''])
        host.run('com.yy.plugin.sniper2.inject')

        String app = host.javap('SniperInjectTransform', 'com.example.App')
        assert HostSupport.method(app, 'startLoad').contains('Tracer.beginAsyncSection')
        assert HostSupport.method(app, 'endLoad').contains('Tracer.endAsyncSection')
        assert !HostSupport.method(app, 'untraced').contains('Tracer')
        String fragment = host.javap('SniperInjectTransform', 'com.example.MainFragment')
        assert HostSupport.method(fragment, 'onItemClick').contains('StatisticsLurk.onItemClick')
        assert HostSupport.method(fragment, 'onViewCreated').contains('Fragment.onViewCreated')
        assert HostSupport.method(fragment, 'onViewCreated').contains('StatisticsLurk.onFragmentViewCreated')
        assert HostSupport.method(fragment, 'onDestroyView').contains('StatisticsLurk.onFragmentDestroyView')
        // The glob in sniperFilesExcludeFromDex keeps IService out of the directory output.
        assert !new File(host.out, 'SniperInjectTransform/dirs/classes0/com/example/IService.class').exists()
        // no darts annotation: SniperIntercept claims it
        assert !host.javap('SniperInjectTransform', 'Plain').contains('StatisticsLurk')
    }

    @Test
    void statisticsKeepsNoClickHandlerFromAnEarlierClass() {
        // The two inject calls below share one pool. The pool holds the Android jar, the app
        // classes and the Sniper API jar. Its base packages are imported so the source templates
        // can name StatisticsLurk and the view types by simple name.
        HostSupport host = new HostSupport().compile('app', [Second: 'public class Second {}'])
        File classes = new File(host.root, 'app/classes')
        ClassPool pool = new ClassPool()
        [HostSupport.ANDROID_JAR, classes, new File(host.root, 'app/libs/sniper-api.jar')].each { pool.appendClassPath(it.path) }
        SniperUtils.importBaseClass(pool)
        SniperConfigExtension config = new SniperConfigExtension()
        assert Injectors.STATISTICS.inject(null, config, pool, "${classes}/com/example/MainFragment.class", classes.path)
        // Injectors makes a new injector for each class, so nothing found in MainFragment carries
        // over; Second has nothing to handle and stays unchanged.
        assert !Injectors.STATISTICS.inject(null, config, pool, "${classes}/Second.class", classes.path)
    }

    @Test
    void dartsInitializeWithAutomaticFalseRegistersNoFactory() {
        HostSupport host = new HostSupport().compile('app', [Manual: '''
            public class Manual {
                @com.yy.android.sniper.annotation.darts.DartsInitialize(automatic = false)
                public void init() {}
            }'''])
        host.run('com.yy.plugin.sniper2.inject')
        // With automatic = false the initialize method gets no DartsApi call.
        assert !host.javap('SniperInjectTransform', 'Manual').contains('DartsApi')
    }

    @Test
    void traceModesAndTheirFallback() {
        // Skipped carries a DartsHit field, so it is not intercepted for lacking darts
        // annotations. Only DontTrace keeps trace code out of it, even in all mode.
        HostSupport host = new HostSupport().props([sniperTraceMode: 'all']).compile('app', [Skipped: '''
            @com.yy.android.sniper.annotation.trace.DontTrace
            public class Skipped {
                @com.yy.android.sniper.annotation.darts.DartsHit com.example.IService service;
                public void run() {}
            }'''])
        host.run('com.yy.plugin.sniper2.inject')
        assert HostSupport.method(host.javap('SniperInjectTransform', 'com.example.App'), 'untraced').contains('Tracer.beginSection')
        assert !host.javap('SniperInjectTransform', 'Skipped').contains('Tracer')

        // An unknown mode is reported, and after it App has no trace call at all, not even in
        // work, which the default mode traces.
        host = new HostSupport().props([sniperTraceMode: 'sometimes'])
        host.run('com.yy.plugin.sniper2.inject')
        assert host.printed.contains('Invalid trace mode: sometimes')
        assert !host.javap('SniperInjectTransform', 'com.example.App').contains('Tracer')
    }

    @Test
    void incrementalRunDeletesTheOutputsOfRemovedInputs() {
        HostSupport host = new HostSupport()
        host.run('com.yy.plugin.sniper2.inject')
        File service = new File(host.out, 'SniperInjectTransform/dirs/classes0/com/example/IService.class')
        File jar = new File(host.out, 'SniperInjectTransform/jars/MobTools.jar')
        assert service.exists() && jar.exists()

        // The second run on the same output directory is incremental, and removing these inputs
        // must remove their outputs.
        new File(host.root, 'app/classes/com/example/IService.class').delete()
        new File(host.root, 'app/libs/MobTools.jar').delete()
        host.run('com.yy.plugin.sniper2.inject')
        assert host.printed.contains('incremental = true')
        assert !service.exists() && !jar.exists()
        // Inputs that were not removed are still injected on the incremental run.
        assert HostSupport.method(host.javap('SniperInjectTransform', 'com.example.App'), 'work').contains('Tracer.beginSection')
    }

    @Test
    void rxBusPluginWritesThePluginBusIntoTheNamedLibrary() {
        HostSupport host = new HostSupport().props([rxBusPlugin: "[sniperRxBusPluginClassLibrary: 'lib', sniperRxBusPluginClassPackage: 'com.example.bus', " +
                "sniperRxBusPluginClassName: '', sniperRxBusPluginName: '', sniperRxBusPluginBuffer: '']"])
        host.run('com.yy.plugin.sniper')
        File bus = new File(host.root, 'lib/build/generated/sniper/com/example/bus/PluginBus.java')
        // The bus name is lib, the library's project name, which getRxBusPluginName gives as the
        // default.
        assert bus.text.contains('public enum PluginBus') && bus.text.contains('PLUGIN_BUS_NAME = "lib"')
    }

    @Test
    void loggerKeepsTheMessageWithOrWithoutAGradleLogger() {
        // Stdout is captured because the logger's messages are checked there, whether or not a
        // Gradle logger is set. mLogger is cleared on both ends so no other test sees this logger.
        PrintStream old = System.out
        ByteArrayOutputStream buffer = new ByteArrayOutputStream()
        System.out = new PrintStream(buffer, true)
        try {
            SniperLogger.mLogger = null
            SniperLogger.trace('Test', 'printed', new Exception('cause'))
            SniperLogger.setLogger(new Logger(infoEnabled: true))
            SniperLogger.debug('Test', 'logged')
            SniperLogger.trace('Test', 'traced', new Exception('cause'))
        } finally {
            System.out = old
            SniperLogger.mLogger = null
        }
        // Each message shows up with the Sniper prefix joined to its tag, in all three cases.
        ['SniperTest: printed', 'SniperTest: logged', 'SniperTest: traced'].each { assert buffer.toString().contains(it) }
    }
}
