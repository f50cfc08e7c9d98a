#!/usr/bin/env bash
# 1. unzips every AAR that maven-dependency-plugin copied -- target/aar-files (compile scope)
#    into target/aars/<name>/, target/test-aar-files (test scope) into target/test-aars/<name>/ --
#    and puts the contents of its classes.jar (and libs/*.jar) into target/classes resp.
#    target/test-aar-classes (a surefire additionalClasspathElement);
# 2. compiles the app's res/ together with the res/ of every compile-scope AAR into a
#    resources apk (for Robolectric's binary resources) and generates R.java for the app
#    package and for every AAR package that has an R class (non-empty R.txt).
# usage: aapt.sh <basedir> <builddir>
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

# extract <zip> into <dir>: unzip if installed (fast), else the JDK's jar tool
extract() {
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

unpack() { # <dir of .aar files> <aar unpack root> <classes dir>
  local src=$1 root=$2 classes=$3 aar name d j
  mkdir -p "$root" "$classes"
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$root/$name
    rm -rf "$d"; mkdir -p "$d"
    extract "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$classes"; fi
    done
  done
  rm -rf "$classes/META-INF"
}
unpack "$OUT/aar-files" "$OUT/aars" "$OUT/classes"
unpack "$OUT/test-aar-files" "$OUT/test-aars" "$OUT/test-aar-classes"

res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$OUT"/aars/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

rm -rf "$OUT/generated-sources/r"
mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_"
