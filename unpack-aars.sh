#!/usr/bin/env bash
# Run by Maven after copy-dependencies: unpacks each AAR, puts its classes into target/classes (the
# class path), and has aapt make R (target/r) and the resource apk (target/camera.ap_) from the
# app's resources first, then those of the AARs that have any.
set -e
cd target
mkdir -p aar classes r
res=()
packages=()
for aar in dependency/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d classes
    fi
    if [ -s "$dir/R.txt" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt p -f -m --auto-add-overlay -J r -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F camera.ap_
