#!/usr/bin/env bash
# Unpacks the libraries' AARs, gathers their classes into one folder, and makes R and the
# resource package from the app's res plus the libraries' res with Debian's aapt (v1).
set -euo pipefail
# Each AAR is unpacked once; `mvn clean` unpacks them anew.
aars=$1 classes=$2 target=$3 framework=$4
root=$(cd "$(dirname "$0")/.." && pwd)
un=$target/aar-unpacked
mkdir -p "$un" "$classes" "$target/generated-sources/r"
res=() pkgs=()
for aar in "$aars"/*.aar; do
    d=$un/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$classes"; fi
        done
        if [ -d "$d/res" ]; then
            # aapt v1 does not read these aapt2-only forms; the rewrites keep their meaning.
            find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
                's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
            find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
        fi
    fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
    -I "$framework" -S "$root/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
