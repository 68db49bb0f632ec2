/*
 * Picks which declared methods of a Javassist class receive trace code and returns them in a
 * TraceInfo as three lists: plain traces, async begins and async ends. Every list starts empty, so
 * a disabled mode, an interface or a skipped class yields no methods.
 */
package com.yy.plugin.sniper.injector.trace

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.IParser
import com.yy.plugin.sniper.injector.InjectCodeDef
import com.yy.plugin.sniper.internal.SniperInfo
import javassist.ClassPool
import javassist.CtClass
import javassist.CtMethod
import org.gradle.api.Project

class TraceParser implements IParser {

  @Override
  SniperInfo parse(Project project, SniperConfigExtension config, ClassPool pool, CtClass ctClass) {
    TraceInfo ti = new TraceInfo(project, config, pool, ctClass).with(true) {
      traceMethods = traceAsyncBeginMethods = traceAsyncEndMethods = Collections.emptyList()
    }

    // A method is dropped if it has the don't-trace annotation or its name matches the skip
    // pattern; a null pattern makes the ?. chain null, which keeps the method.
    def removeIfClosure = { CtMethod m -> m.hasAnnotation(InjectCodeDef.DontTraceAnnotation) || config.sniperTraceSkipMethodPattern?.matcher(m.name)?.find() }

    if (config.sniperTraceMode != TraceMode.none && !ctClass.interface) {
      if (config.sniperTraceSkipClassPattern?.matcher(ctClass.name)?.find()) {
        return ti
      }

      // Whole-class tracing comes from mode all or the class annotation, but the class's
      // don't-trace annotation overrides it.
      if ((config.sniperTraceMode == TraceMode.all || ctClass.hasAnnotation(InjectCodeDef.TraceClassAnnotation)) && !ctClass.hasAnnotation(InjectCodeDef.DontTraceAnnotation)) {
        ti.traceMethods = ctClass.declaredMethods.toList().with(true) { removeIf(removeIfClosure) }
      } else {
        ti.traceMethods = ctClass.declaredMethods.findAll {
          it.hasAnnotation(InjectCodeDef.TraceMethodAnnotation)
        }.with(true) { removeIf(removeIfClosure) }
      }
      // Async lists depend only on method annotations, so mode all adds nothing to them.
      ti.traceAsyncBeginMethods = ctClass.declaredMethods.findAll { it.hasAnnotation(InjectCodeDef.TraceAsyncBeginAnnotation) }.with(true) { removeIf(removeIfClosure) }
      ti.traceAsyncEndMethods = ctClass.declaredMethods.findAll { it.hasAnnotation(InjectCodeDef.TraceAsyncEndAnnotation) }.with(true) { removeIf(removeIfClosure) }
    }

    return ti
  }
}
