/*
 * Rewrites classes with Javassist so that an init method registers every generated factory and
 * selected fields are filled in through DartsLauncher. getDartsAptClass is called for each scanned
 * class file path and records factory class names in a static set that every instance shares.
 * processDarts, reached through inject for a DartsInfo, later reads that set, so all paths must be
 * scanned before injection runs. clear empties the set and the stored init class between runs.
 */
package com.yy.plugin.sniper.injector.darts

import com.yy.plugin.sniper.SniperConstant
import com.yy.plugin.sniper.extension.SniperConfigExtension
import com.yy.plugin.sniper.injector.IClassInjector
import com.yy.plugin.sniper.injector.InjectCodeDef
import com.yy.plugin.sniper.internal.SniperException
import com.yy.plugin.sniper.internal.SniperInfo
import com.yy.plugin.sniper.util.SniperUtils

import java.util.regex.Pattern

import javassist.CtClass
import javassist.CtField
import javassist.bytecode.AnnotationsAttribute
import javassist.bytecode.annotation.Annotation
import javassist.bytecode.annotation.BooleanMemberValue

import org.gradle.api.Project

class DartsInjector implements IClassInjector {

    /**
     * A HashSet drops duplicate names, but its iteration order is unspecified, so the order of
     * factories in the generated array is not fixed.
     */
    private static Set<String> mDartsAptClassSet = new HashSet<>()

    private static DartsInitClass mDartsInitClass = null

    private final String CompatOptional = "com.yy.android.sniper.api.utils.CompatOptional"

    /**
     * Returns true whenever the path contains both the factory prefix and the package name, even
     * if the class name then fails the pattern; only names that match are recorded.
     */
    public static boolean getDartsAptClass(String filePath, String packageName) {

        if (filePath.contains(SniperConstant.DARTS_FACTORY_PREFIX)) {
            // Matches any text, then the literal $$$DartsFactory$$$, then only lowercase letters
            // or digits up to the end: "a.Foo$$$DartsFactory$$$app1" matches, while
            // "a.Foo$$$DartsFactory$$$App" does not.
            String regEx = '[\\s\\S]*\\$\\$\\$DartsFactory\\$\\$\\$[a-z0-9]*'
            Pattern pattern = Pattern.compile(regEx)

            int index = filePath.indexOf(packageName)
            boolean isMyPackage = (index != -1)
            if (isMyPackage) {
                //获取相同前缀的部分处理
                String className = SniperUtils.getClassName(index + 1, filePath)
                if (pattern.matcher(className).matches()) {//此处就是你要判断的的注解类文件
                    print("DartsAptClass------------->" + className + '\n')
                    mDartsAptClassSet.add(className)
                }
                return true
            }

        }
        return false
    }

    public static DartsInitClass getDartsInitClass() {
        return mDartsInitClass
    }

    public static def setDartsInitClass(DartsInitClass dartsInitClass) {
        mDartsInitClass = dartsInitClass
    }

    public static void clear() {
        mDartsAptClassSet.clear()
        mDartsInitClass = null
    }

    @Override
    boolean check(Project project, SniperConfigExtension config) {
        return true
    }

    @Override
    boolean inject(SniperInfo sniperInfo) {
        if (sniperInfo instanceof DartsInfo) {
            return processDarts((DartsInfo) sniperInfo)
        }
        return false
    }

    public boolean processDarts(DartsInfo info) {
        // Returns false only when there is neither an init method nor any hit field.
        if (info.dartsInitMethod != null || info.dartsHitFields.size() > 0) {
            if (info.dartsHitFields.size() > 0) {
                processDartsHit(info)
            }

            if (info.dartsInitMethod != null) {
                // the "automatic" member of the init annotation decides whether the factories are registered here
                AnnotationsAttribute annotationsAttribute = (AnnotationsAttribute) info.dartsInitMethod.getMethodInfo().getAttribute(AnnotationsAttribute.invisibleTag)
                boolean automatic = true
                // With no invisible annotations attribute, automatic stays true and the factories
                // are registered.
                if (annotationsAttribute != null) {
                    Annotation dartsInitializeAnnotation = annotationsAttribute.getAnnotation(InjectCodeDef.DartsInitializeAnnotation)
                    BooleanMemberValue value = (BooleanMemberValue) dartsInitializeAnnotation.getMemberValue("automatic")
                    if (value != null) {
                        automatic = value.getValue()
                    }
                }
                if (automatic) {
                    // With an empty set, nothing is inserted, yet the method still returns true.
                    if (mDartsAptClassSet.size() > 0) {
                        StringBuffer dartsLauncher = new StringBuffer()
                        dartsLauncher.append("DartsApi.init(")
                        dartsLauncher.append("new DartsFactory[]{")
                        // The counter only decides whether a comma goes first; with A and B the
                        // source becomes "DartsApi.init(new DartsFactory[]{new A(), new B()});".
                        Integer i = 0
                        mDartsAptClassSet.each { String className ->
                            if (i == 0) {
                                dartsLauncher.append("new ")
                                dartsLauncher.append(className)
                                dartsLauncher.append("()") //without ";"
                            } else {
                                dartsLauncher.append(", ")
                                dartsLauncher.append("new ")
                                dartsLauncher.append(className)
                                dartsLauncher.append("()") //without ";"
                            }
                            i++
                        }
                        dartsLauncher.append("});")

                        println(">>>>>>>>>dartsLauncher struct is : " + dartsLauncher.toString())
                        // insertBefore compiles this source and places it at the start of the
                        // method body, so DartsApi and DartsFactory must resolve when it is
                        // compiled.
                        info.dartsInitMethod.insertBefore(dartsLauncher.toString())
                    }
                }
            }
            return true
        } else {
            return false
        }
    }

    public void processDartsHit(DartsInfo info) {
        for (CtField c : info.dartsHitFields) {
            int modifiers = c.getModifiers()
            CtClass type = c.getType()
            StringBuffer body = new StringBuffer()

            // The type name is compared with the full CompatOptional name, ignoring case.
            if (type.name.equalsIgnoreCase(CompatOptional)) {
                if (c.getGenericSignature() == null) {
                    throw new SniperException("class " + info.clazz.name + " field " + c.name + " type CompatOptional has't getGenericSignature")
                }
                body.append("public ")
                body.append(type.name)
                body.append(" ")
                body.append(c.getName())
                body.append(" = (")
                body.append(type.name)
                body.append(")")
                body.append(type.name)
                body.append(".ofNullable(")
                body.append("DartsLauncher.getDarts(")
                // Takes the type argument between "<L" and ";>" and turns slashes into dots, so
                // "Lcom/yy/android/sniper/api/utils/CompatOptional<Lcom/x/Foo;>;" yields
                // "com.x.Foo".
                body.append(c.getGenericSignature().substring(c.getGenericSignature().indexOf("<L") + 2, c.getGenericSignature().indexOf(";>")).replace("/", ".").replace("\\", "."))
                body.append(".class));")

            } else {
                body.append("public ")
                body.append(type.name)
                body.append(" ")
                body.append(c.getName())
                body.append(" = (")
                body.append(type.name)
                body.append(")DartsLauncher.getDarts(")
                body.append(type.name)
                body.append(".class);")
            }

            // The declaration is compiled against the target class, and the original modifiers
            // then replace the "public" written in the source.
            CtField field = CtField.make(body.toString(), info.clazz)
            field.setModifiers(modifiers)
            // The old field is removed before the new one is added because both share the same
            // name.
            info.clazz.removeField(c)
            info.clazz.addField(field)
        }
    }
}
