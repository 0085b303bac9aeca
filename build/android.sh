#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR that Maven resolved, puts its
# classes on the class path, makes R and target/resources.ap_ from src/main/res and the AARs'
# res with Debian's aapt, and tells Robolectric where the manifest and resource package are.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
target=$root/target
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# unpack AAR_FILE CLASSES_DIR: unzips the AAR once, fixes the aapt2-only syntax in its res copy
# and unzips its jars into CLASSES_DIR.
unpack() {
    local dir="$target/aar/$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$1" -d "$dir"
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g' \
                -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/g' {} +
            find "$dir/res" \( -path '*/layout*' -o -path '*/xml*' \) -name '*.xml' \
                -exec sed -i 's/"@id\//"@+id\//g' {} +
        fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    return 0
}

main_aars=$(tr ':' '\n' < "$target/aars.txt" | grep -v '^$' || true)
res_args=() core_args=() packages=()
for aar in $main_aars; do
    unpack "$aar" "$target/classes"
    dir="$target/aar/$(basename "$aar" .aar)"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        case "$(basename "$aar")" in
            core-[0-9]*) core_args+=(-S "$dir/res") ;;
            *) res_args+=(-S "$dir/res") ;;
        esac
    fi
done
for aar in $(tr ':' '\n' < "$target/test-aars.txt" | grep -v '^$' || true); do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" "${core_args[@]}" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.rentetro.colorlockscreen
EOF
