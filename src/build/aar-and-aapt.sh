#!/usr/bin/env bash
# Run by exec-maven-plugin at generate-sources, after maven-dependency-plugin copied the AARs.
# Usage: aar-and-aapt.sh <project basedir> <build directory>
#  1. unpacks each AAR in <build>/aar/{main,test}/*.aar into a folder of the same name;
#  2. extracts each AAR's classes.jar (and libs/*.jar) into <build>/classes (main) or <build>/test-classes (test);
#  3. runs Debian's aapt (v1): R.java for the app and for every AAR package into <build>/generated-sources/r,
#     and the resource apk <build>/resources.ap_ that Robolectric loads (see test_config.properties).
set -euo pipefail
base=$1
out=$2
gen=$out/generated-sources/r
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

jar=$(command -v jar || echo "${JAVA_HOME:-}/bin/jar")
extract() { # zip file, destination folder
  mkdir -p "$2"
  (cd "$2" && "$jar" xf "$1")
}

for kind in main test; do
  if [ "$kind" = main ]; then classes=$out/classes; else classes=$out/test-classes; fi
  for f in "$out/aar/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    rm -rf "$d"
    extract "$f" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && extract "$j" "$classes"
    done
  done
  rm -rf "$classes/META-INF/MANIFEST.MF"
done

# App resources first: with aapt v1 the first -S wins, the later ones are overlays.
res_args=(-S "$base/src/main/res")
pkgs=()
for f in "$out"/aar/main/*.aar; do
  d=${f%.aar}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # An R class only for the AARs that have symbols (a non-empty R.txt); the others' code uses no R.
  if [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
# The app's own other R packages, which the files import.
pkgs+=(com.fanzhou com.selnevio.recordereditor com.elnoren.study.contacts com.elnoren.videoplayer com.baidu.ocr.ui)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.elnoren.mobile' | paste -sd: -)

rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$out/resources.ap_"
