#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs' classes into target/classes,
# fetches Cordova's Android framework, camera plugin and whitelist plugin from npm, and makes R with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-x $T/npm $T/generated-sources/r

res_args=()
packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # -DD: some AARs carry 1970 timestamps
    [ -f "$dir/classes.jar" ] && unzip -q -o -DD "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

fetch() { # npm package spec, folder under target/npm
  if [ ! -d "$T/npm/$2" ]; then
    (cd $T/npm && tgz=$(npm pack --silent "$1") && mkdir -p "$2" && tar xzf "$tgz" -C "$2" --strip-components=1)
  fi
}
fetch cordova-android@8.1.0 cordova-android
fetch cordova-plugin-camera@4.1.0 cordova-plugin-camera
fetch cordova-plugin-whitelist@1.3.4 cordova-plugin-whitelist
mkdir -p $T/npm/plugin-src/org/apache/cordova/camera $T/npm/plugin-src/org/apache/cordova/whitelist
cp $T/npm/cordova-plugin-camera/src/android/FileProvider.java $T/npm/plugin-src/org/apache/cordova/camera/
cp $T/npm/cordova-plugin-whitelist/src/android/WhitelistPlugin.java $T/npm/plugin-src/org/apache/cordova/whitelist/

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$extra" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# the project keeps its own Manifest.java with the same permission name
rm -f $T/generated-sources/r/cn/fenritor/vip/ui/tjhk/Manifest.java
