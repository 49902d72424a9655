#!/bin/sh
# Unpacks the support AARs' classes and makes R for the app and each AAR with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/r-src
res=""
packages=""
for aar in $t/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=$t/aar-unpacked/$scope/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    if [ "$scope" != test ] && [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r-src -F $t/resources.ap_ \
    --extra-packages "${packages#:}"
javac -nowarn -d $t/classes $(find $t/r-src -name R.java)
