#!/usr/bin/env bash
# Prepares what javac and Robolectric need before compiling (run by Maven in generate-sources):
# Apache Cordova's framework sources from npm, the AARs' classes, the H5 bundle asset, and R.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r target/assets
if [ ! -d target/package/framework/src ]; then
  (cd target && npm pack -q cordova-android@8.1.0 >/dev/null && tar xzf cordova-android-8.1.0.tgz)
fi
top=$PWD
# Each AAR's res/ (appcompat's and the ones it needs) is merged into the resource apk as an overlay.
aarres=()
for aar in target/aar/*.aar; do
  [ -e "$aar" ] || continue
  tmp=$(mktemp -d)
  (cd "$tmp" && jar xf "$top/$aar" classes.jar)
  if [ -f "$tmp/classes.jar" ]; then (cd target/classes && jar xf "$tmp/classes.jar"); fi
  rm -rf "$tmp"
  res=target/aar-res/$(basename "$aar" .aar)
  if [ ! -d "$res" ]; then mkdir -p "$res" && (cd "$res" && jar xf "$top/$aar" res); fi
  if [ -d "$res/res" ]; then aarres+=(-S "$res/res"); fi
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. target/assets/; fi
# The signature SDK's XSS.data: src/main/xss as a zip, nine-patch sources (*.9.png) compiled by aapt.
xss=$(mktemp -d)
for f in src/main/xss/*; do
  case "$f" in
    *.9.png) aapt singleCrunch -i "$f" -o "$xss/$(basename "$f" .9.png).png" >/dev/null ;;
    *) cp "$f" "$xss/" ;;
  esac
done
(cd "$xss" && jar cMf "$top/target/assets/XSS.data" .)
rm -rf "$xss"
# The bundled H5 bundle: www.zip holds www/web-app/** from src/main/h5.
(cd src/main/h5 && jar cMf ../../../target/assets/www.zip www)
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${aarres[@]}" \
  -A target/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
  --extra-packages com.example.tpns:io.za.zhs.library:android.support.v7.appcompat
