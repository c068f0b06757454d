#!/usr/bin/env bash
# Run by `mvn` (generate-sources): unpacks the AARs that maven-dependency-plugin copied, makes R
# for the app and the AARs with aapt, puts the AARs' classes where javac and surefire see them,
# and writes the config that tells Robolectric where the manifest and resources are.
# Usage: tools/aapt.sh <aars dir, with main/ and test/> <target dir>
set -euo pipefail
A=$1 T=$2
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for kind in main test; do
  classes=$T/classes; [ $kind = main ] || classes=$T/test-classes
  for f in "$A/$kind"/*.aar; do
    d=${f%.aar}
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then (cd "$classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*'); fi
    if [ $kind = main ]; then
      if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
      if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.qualario.android.poweredbyTCYOnline\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
