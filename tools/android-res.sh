#!/usr/bin/env bash
# Run by Maven: unpacks the libraries in target/libs, links all resources with aapt into target/app.apk
# and lays Capacitor's sources and the R classes in target/generated-sources/android.
set -euo pipefail
capacitor=node_modules/@capacitor/android/capacitor/src/main
t=target
src=$t/generated-sources/android
rm -rf "$t/aar" "$t/assets" "$src" "$t/aapt-res"
mkdir -p "$t/aar" "$t/classes" "$src" "$t/aapt-res/values" "$t/assets"
cp -r "$capacitor/java/." "$src/"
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

# aapt knows API 29: <id/> becomes an item, android:lStar a local attr of the same R field name, and
# foregroundServiceType="microphone" its value.
find "$t/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#"android:lStar"#"android_lStar"#g' {} +
echo '<resources><attr name="android_lStar" format="float"/><integer name="fgs_microphone">128</integer></resources>' \
    > "$t/aapt-res/values/aapt.xml"
sed 's#"microphone"#"@integer/fgs_microphone"#' src/main/AndroidManifest.xml > "$t/AndroidManifest.xml"

cp -r src/main/assets/. "$capacitor/assets/." "$t/assets/"
aapt package -f --auto-add-overlay -M "$t/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res -S "$capacitor/res" "${libres[@]}" -S "$t/aapt-res" -A "$t/assets" \
    -m -J "$src" --custom-package com.getcapacitor.android \
    --extra-packages androidx.activity:androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate \
    -F "$t/app.apk"
