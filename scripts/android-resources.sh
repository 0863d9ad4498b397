#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, then makes R and the resource table with Debian's aapt,
# and tells Robolectric where the manifest and the resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar-unpacked" "$target/aar-classes" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=com.valtavia.library
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    mkdir -p "$dir/classes"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$dir/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    done
    # an AAR still built on the support library is pointed at androidx, as Gradle's Jetifier would
    if [ ! -d "$dir/classes/android/support" ] && grep -rqa 'android/support/' "$dir/classes" --include='*.class'; then
      java -cp "$target/tools/asm.jar:$target/tools/asm-commons.jar" "$base/scripts/Jetify.java" "$dir/classes"
    fi
    cp -r "$dir/classes/." "$target/aar-classes/"
    # aapt 1 knows no <id name="x"/> tag
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      # nor a format given again to a framework attribute, nor an id used before the line that makes it
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.cardview's R is the first commit's own src/main/java/androidx/cardview/R.java
    if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then packages=$packages:$pkg; fi
  fi
done
cp -r "$target/aar-classes/." "$target/classes/"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.wt.meihekou
PROPS
