#!/usr/bin/env bash
# Run by Maven (initialize), after the AARs are copied into target/aar: puts the AARs'
# classes into target/classes (Maven puts no AAR on a class path), and compiles the
# resources with Debian's aapt into target/resources.ap_ (read by Robolectric) and the
# libraries' R classes. The project's own R.java files are hand-written and stay.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/generated-sources/aapt
mkdir -p $t/classes $t/generated-sources/aapt
for aar in $t/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" classes.jar AndroidManifest.xml R.txt 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || true
done
res=() packages=()
for dir in $t/aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/aapt --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F $t/resources.ap_
rm -f $t/generated-sources/aapt/ru/gov/norvenix/R.java
