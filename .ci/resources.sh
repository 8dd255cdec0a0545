#!/usr/bin/env bash
# Links the app's resources with the AARs' resources by Debian's aapt2 (what Gradle's Android plugin
# would do): unpacks each AAR of target/aar, puts its classes into target/classes, compiles every res/
# folder, links them against framework-res and generates R for the app and each library package.
# Usage: .ci/resources.sh [project dir]   (run by Maven at generate-sources)
set -euo pipefail
base=$(cd "${1:-.}" && pwd)
t=${RES_TARGET:-$base/target}
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar-x" "$t/aar-flat" "$t/classes" "$t/generated-sources/r"
libs=() pkgs=()
for aar in "$t"/aar/*.aar; do
  n=$(basename "$aar" .aar)
  x=$t/aar-x/$n
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$t/classes" -x 'META-INF/*'
    for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*'; done
  fi
  p=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    [ -f "$t/aar-flat/$n.zip" ] || aapt2 compile --dir "$x/res" -o "$t/aar-flat/$n.zip"
    libs+=(-R "$t/aar-flat/$n.zip")
  fi
  [ "$p" = androidx.cardview ] || pkgs+=("$p")
done
aapt2 compile --dir "$base/src/main/res" -o "$t/app-res.zip"
# The first commit's androidx/cardview/R.java keeps its ids: give them to aapt2 as stable ids.
awk '/static final class/ {type=$5} /static final int [a-zA-Z_]+ = 0x/ && type != "styleable" {
  gsub(";", "", $7); print "com.rallefen.app.english.kid:" type "/" $5 " = " $7 }' \
  "$base/src/main/java/androidx/cardview/R.java" > "$t/stable-ids.txt"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt2 link -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" -o "$t/resources.ap_" \
  --java "$t/generated-sources/r" --auto-add-overlay --stable-ids "$t/stable-ids.txt" \
  --extra-packages "$extra" "${libs[@]}" -R "$t/app-res.zip" -A "$base/src/main/assets"
