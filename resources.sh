#!/usr/bin/env bash
# Unpacks the AARs' classes into target/classes, makes R with Debian's aapt and tells Robolectric where the
# resource APK, the manifest and the assets are.
set -euo pipefail
cd "$(dirname "$0")"
aar=target/aar; gen=target/generated-sources/r
mkdir -p "$gen" target/classes/com/android/tools
for a in "$aar"/*.aar "$aar"/test/*.aar; do
  d=${a%.aar}; [ -d "$d" ] && continue
  mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$a")")
done
for a in "$aar"/*.aar; do (cd target/classes && jar xf "../../${a%.aar}/classes.jar"); done
rm -rf target/classes/META-INF
# ACRA finds its collectors, sender and toast through ServiceLoader: keep the AARs' service files, merged.
mkdir -p target/classes/META-INF/services
for a in "$aar"/*.aar; do
  (cd "${a%.aar}" && rm -rf META-INF/services && jar xf classes.jar META-INF/services)
  for s in "${a%.aar}"/META-INF/services/*; do [ -f "$s" ] && { cat "$s"; echo; } >> "target/classes/META-INF/services/${s##*/}"; done
done
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat:android.support.compat \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$aar/appcompat-v7-27.0.2/res" -S "$aar/support-compat-27.0.2/res" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_
rm -f "$gen/com/lorlemex/gdxug/Manifest.java"
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_merged_assets=%s/src/main/assets\n' \
  "$PWD" "$PWD" "$PWD" > target/classes/com/android/tools/test_config.properties
