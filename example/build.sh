#!/usr/bin/env bash
# Builds the sample project the example host runs on: <out>/android.jar (a small stand-in of the
# Android classes the sample uses, with java.lang) and <out>/sample, an Android project with gradle.properties and the
# modules app and lib, each with classes/ (compiled with -g) and libs/*.jar.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="$(mkdir -p "${1:-$here/build}" && cd "${1:-$here/build}" && pwd)"
tmp="$out/tmp"
rm -rf "$tmp" "$out/sample" && mkdir -p "$tmp"
jarof() { # <jar> <source folder> [classpath]
  mkdir -p "$tmp/c-$(basename "$1")"
  javac -g --release 8 -d "$tmp/c-$(basename "$1")" ${3:+-cp "$3"} $(find "$2" -name '*.java')
  mkdir -p "$(dirname "$1")" && jar cf "$1" -C "$tmp/c-$(basename "$1")" .
}
jarof "$out/android.jar" "$here/android"
# like a real android.jar, it holds java.lang too: taken from the running JDK
java_home="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
jimage extract --dir "$tmp/jdk" --include 'regex:/java.base/java/lang/[^/]*\.class' "$java_home/lib/modules"
jar uf "$out/android.jar" -C "$tmp/jdk/java.base" java
jarof "$tmp/sniper-api.jar" "$here/api" "$out/android.jar"
jarof "$tmp/MobTools.jar" "$here/mobtools" "$out/android.jar"
for m in app lib; do
  mkdir -p "$out/sample/$m/libs" "$out/sample/$m/classes"
  cp "$tmp/sniper-api.jar" "$out/sample/$m/libs/"
  javac -g --release 8 -d "$out/sample/$m/classes" -cp "$out/android.jar:$tmp/sniper-api.jar" \
    $(find "$here/$m" -name '*.java')
done
cp "$tmp/MobTools.jar" "$out/sample/app/libs/"
cp "$here/gradle.properties" "$out/sample/"
rm -rf "$tmp"
echo "sample project: $out/sample, boot classpath: $out/android.jar"
