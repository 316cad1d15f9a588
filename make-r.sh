#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their res/
# is linked with the app's by Debian's aapt, which writes R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar-unpacked
mkdir -p target/classes target/generated-sources/r "$out"
res_args=()
packages=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$lib" ] && (cd target/classes && jar xf "../../$lib")
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages+=("$package")
done
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
