#!/bin/bash
# Android resource step for a plain Maven build (exec-maven-plugin, phase generate-sources).
# Usage: android-res.sh <project.build.directory> <framework-res.apk>
# maven-dependency-plugin has copied the main AARs and apklibs to <target>/aar
# and the test-only AARs to <target>/aar-test.
set -euo pipefail
target=$1
framework=$2
basedir=$(cd "$(dirname "$0")/.." && pwd)
shopt -s nullglob
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# 1. Unzip every archive into a folder of the same name (apklib: without its bundled libs/).
for f in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
  rm -rf "${f%.aar}"; unzip -qo "$f" -d "${f%.aar}"
done
for f in "$target"/aar/*.apklib; do
  rm -rf "${f%.apklib}"; unzip -qo "$f" -d "${f%.apklib}" -x 'libs/*'
done
# ViewPagerIndicator 2.4.1: IcsLinearLayout's private hasDividerBeforeChildAt(int) clashes with the
# protected (@hide) LinearLayout method that android-all exposes to javac: widen it to protected.
for f in "$target"/aar/*/src/com/viewpagerindicator/IcsLinearLayout.java; do
  sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' "$f"
done

# 2. AAR classes.jar and libs/*.jar -> target/classes (main) or target/test-classes (test only).
for jar in "$target"/aar/*/classes.jar "$target"/aar/*/libs/*.jar; do
  unzip -qo "$jar" -d "$target/classes"
done
for jar in "$target"/aar-test/*/classes.jar "$target"/aar-test/*/libs/*.jar; do
  unzip -qo "$jar" -d "$target/test-classes"
done

# 3. -S for every library with resources; --extra-packages for every library with resources
#    or a non-empty R.txt (its classes may read its own R class).
res_args=(-S "$basedir/src/main/res")
pkgs=()
for lib in "$target"/aar/*/; do
  has_res=; [ -d "${lib}res" ] && [ -n "$(ls -A "${lib}res")" ] && has_res=1
  [ -n "$has_res" ] && res_args+=(-S "${lib}res")
  [ -n "$has_res" ] || [ -s "${lib}R.txt" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${lib}AndroidManifest.xml" | head -n 1)")
done

# 4. aapt: R.java for the app and each library package, and the binary resource apk.
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
