#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources). Unpacks the AARs that maven-dependency-plugin copied
# to target/aar: their classes.jar goes into target/classes (appcompat-v7 and its tree) or
# target/test-classes (Robolectric's androidx.test AARs). Then Debian's aapt makes R for the app and
# for each library whose code reads its own R, and the resource package that Robolectric loads.
set -euo pipefail
cd target
res=() packages=()
for side in main:classes test:test-classes; do
    for aar in aar/${side%%:*}/*.aar; do
        dir=aar/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "${side#*:}"
        [ "${side%%:*}" = main ] || continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.apk
