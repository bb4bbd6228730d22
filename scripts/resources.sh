#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): unpacks the AARs that Maven copied to
# target/aars, puts their classes into target/classes (those in target/test-aars into
# target/test-classes), and links their resources with the app's
# by Debian's aapt into target/resources.ap_ and the R sources in target/generated-sources/r.
# Usage: resources.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
out=$PWD/target
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/tmp"
rm -rf "$out/aar"
for aar in "$out"/test-aars/*.aar; do
    (cd "$out/test-classes" && jar xf "$aar" classes.jar && jar xf classes.jar && rm classes.jar)
done
res=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out/classes" && jar xf "$jar"); fi
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 rejects three forms these AARs use; the unpacked copies are rewritten.
        find "$dir/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#="@id/#="@+id/#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -f "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
