#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, the test ones into
# target/test-libs), runs Debian's aapt over the app's res and the AARs' res to make R and the
# resources .ap_ that Robolectric loads, and writes Robolectric's test_config.properties.
set -euo pipefail
target="$PWD/target"
aars="$target/aar"
mkdir -p "$target/classes" "$target/test-libs" "$target/generated-sources/r" \
    "$target/test-classes/com/android/tools"

res_args=(-S src/main/res)
packages=()
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [[ "$(basename "$aar")" == androidx.test* ]]; then
        classes="$target/test-libs"
    else
        classes="$target/classes"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=kr.garsazo.smartaging
PROPS
