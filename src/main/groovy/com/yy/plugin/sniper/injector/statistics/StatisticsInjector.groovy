/*
 * For each StatisticsInfo class, finds click handlers and appends tracking calls after their code;
 * for fragments, it adds create and destroy hooks. inject runs findClickMethod first, which fills
 * the two list fields, and then clickInject and fragmentInject, which edit the matched Javassist
 * methods in place. If a fragment lacks onViewCreated or onDestroyView, it compiles a replacement
 * that calls super and then the hook.
 */
package com.yy.plugin.sniper.injector.statistics

import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.IClassInjector
import com.yy.plugin.sniper.injector.InjectCodeDef
import com.yy.plugin.sniper.internal.SniperInfo
import com.yy.plugin.sniper.util.SniperUtils

import javassist.CtMethod

import org.gradle.api.Project

class StatisticsInjector implements IClassInjector {
    def onClickEditor
    List<CtMethod> viewClickArray = new ArrayList<>()
    List<CtMethod> itemClickArray = new ArrayList<>()

    @Override
    boolean check(Project project, SniperConfigExtension config) {
        return true
    }

    @Override
    boolean inject(SniperInfo sniperInfo) {
        if (sniperInfo instanceof StatisticsInfo) {
            findClickMethod(sniperInfo)
            // The non-short-circuit | makes fragmentInject run even when clickInject returns true.
            return clickInject() | fragmentInject(sniperInfo)
        }
        return false
    }

    void findClickMethod(StatisticsInfo sniperInfo) {
        sniperInfo.clazz.getDeclaredMethods().each {
            // Matches by exact name and parameter type names, so overloads with other signatures
            // are ignored.
            if (it.name == "onClick" && it.getParameterTypes().size() == 1 && it.getParameterTypes()[0].name == "android.view.View") {
                viewClickArray.add(it)
                println("findClickMethod--->onClick")
            } else if (it.name == "onItemClick" && it.getParameterTypes().size() == 4
                    && it.getParameterTypes()[0].name == "android.widget.AdapterView"
                    && it.getParameterTypes()[1].name == "android.view.View"
                    && it.getParameterTypes()[2].name == "int"
                    && it.getParameterTypes()[3].name == "long") {
                println("findClickMethod -------> it.getParameterTypes()[2].name----" + it.getParameterTypes()[2].name)
                itemClickArray.add(it)
            }
        }
    }

    boolean clickInject() {
        Boolean inject = false
        viewClickArray.each {
            String[] paramNames = SniperUtils.getMethodParamNames(it)
            // A method is edited only when the name lookup yields exactly one name, since the
            // template takes that name.
            if (paramNames.size() == 1) {
                // insertAfter appends the formatted template so it runs when the method returns
                // normally.
                it.insertAfter(String.format(InjectCodeDef.METHOD_LURK_CLICK, paramNames[0]))
                inject = true
            }
        }

        itemClickArray.each {
            String[] paramNames = SniperUtils.getMethodParamNames(it)
            if (paramNames.size() == 4) {
                // Only the first three names (adapter view, view, position) fill the template; the
                // long id is not passed.
                it.insertAfter(String.format(InjectCodeDef.METHOD_LURK_LIST_CLICK, paramNames[0], paramNames[1], paramNames[2]))
                inject = true
            }
        }
        return inject
    }

    boolean fragmentInject(StatisticsInfo info) {
        if (info.isFragment()) {
            if (info.onViewCreated != null) {
                String[] paramNames = SniperUtils.getMethodParamNames(info.onViewCreated)
                if (paramNames.size() == 2) {
                    info.onViewCreated.insertAfter(String.format(InjectCodeDef.METHOD_LURK_FRAGMENT_CREATE, paramNames[0], paramNames[1]))
                }
            } else {
                // No onViewCreated in the fragment: generate one that calls super and then the hook
                StringBuffer codeBody = new StringBuffer()
                codeBody.append(InjectCodeDef.SUPER_ONVIEWCREATED)
                // The literal names "view" and "savedInstanceState" must match the parameter names
                // that the METHOD_ONVIEWCREATED template declares, or the generated source will
                // not compile.
                codeBody.append(String.format(InjectCodeDef.METHOD_LURK_FRAGMENT_CREATE, "view", "savedInstanceState"))
                // CtMethod.make compiles the source against info.clazz, and addMethod then adds it
                // to that class.
                CtMethod  method = CtMethod.make(String.format(InjectCodeDef.METHOD_ONVIEWCREATED, codeBody.toString()), info.clazz)
                info.clazz.addMethod(method)
            }

            if (info.onDestroyView != null) {
                info.onDestroyView.insertAfter(InjectCodeDef.METHOD_LURK_FRAGMENT_DESTROY)
            } else {
                // No onDestroyView in the fragment: generate one that calls super and then the hook
                StringBuffer codeBody = new StringBuffer()
                codeBody.append(InjectCodeDef.SUPER_ONDESTROYVIEW)
                codeBody.append(InjectCodeDef.METHOD_LURK_FRAGMENT_DESTROY)
                CtMethod  method = CtMethod.make(String.format(InjectCodeDef.METHOD_ONDESTROYVIEW, codeBody.toString()), info.clazz)
                info.clazz.addMethod(method)
            }
        }
        return info.isFragment()
    }
}
