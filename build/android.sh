#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (main ones onto the main class path, test ones onto the test class path), makes R
# with Debian's aapt from src/main/res and each AAR's res/, and tells Robolectric where the
# manifest and the linked resources are.
set -euo pipefail
T="$PWD/target"
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"

res=() packages=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
    dir="$T/aar/x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in */test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ -d "$dir/res" ] && [ "$out" = "$T/classes" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.pririlia.wp_frontend
EOF
