#!/usr/bin/env bash
# Run by Maven with Capacitor's src/main as $1: puts the classes of the libraries in target/libs into
# target/classes, and links the app's, Capacitor's and the libraries' resources, the manifest and the
# assets with Debian's aapt into target/app.apk and the R classes the code reads.
set -euo pipefail
capacitor=$1
t=target
rm -rf "$t/aar" "$t/assets" "$t/generated-sources/r" "$t/aapt-res"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/aapt-res/values" "$t/assets"
libres=()
for lib in "$t"/libs/*; do
    name=$(basename "${lib%.*}")
    case $lib in
        *.jar) unzip -qo "$lib" -d "$t/classes" ;;
        *.aar)
            unzip -qo "$lib" -d "$t/aar/$name"
            unzip -qo "$t/aar/$name/classes.jar" -d "$t/classes"
            if [ -d "$t/aar/$name/res" ]; then libres+=(-S "$t/aar/$name/res"); fi ;;
    esac
done

# aapt knows API 29: <id name=…/> is written as an item, android:lStar (API 31) becomes a local attr
# with the same R field name, and foregroundServiceType="microphone" (API 30) goes as its value, 128.
find "$t/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#"android:lStar"#"android_lStar"#g' {} +
echo '<resources><attr name="android_lStar" format="float"/><integer name="fgs_microphone">128</integer></resources>' \
    > "$t/aapt-res/values/aapt.xml"
sed 's#"microphone"#"@integer/fgs_microphone"#' src/main/AndroidManifest.xml > "$t/AndroidManifest.xml"

cp -r src/main/assets/. "$capacitor/assets/." "$t/assets/"
aapt package -f --auto-add-overlay -M "$t/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res -S "$capacitor/res" "${libres[@]}" -S "$t/aapt-res" -A "$t/assets" \
    -m -J "$t/generated-sources/r" --custom-package com.getcapacitor.android \
    --extra-packages androidx.activity:androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate \
    -F "$t/app.apk"
