#!/bin/bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, builds the
# tire database asset from its SQL and makes R and the resource package with Debian's aapt.
set -e
T=target
rm -rf "$T/aar-x" "$T/assets"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/assets"
resdirs=()
packages=()
for aar in "$T"/aar/*.aar; do
    dir="$T/aar-x/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    # an empty classes.jar makes unzip exit 11
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$T/classes" || [ $? -eq 11 ]; }
    if [ -d "$dir/res" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
sqlite3 "$T/assets/michelin_agpc_tractors_database.sqlite" < src/main/sql/tire_database.sql
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -A "$T/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
