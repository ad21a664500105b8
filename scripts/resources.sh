#!/bin/sh
# Build step (Maven's generate-sources): unpacks each AAR that Maven copied into target/aar,
# puts its classes into target/classes, and runs one aapt over the app's resources and the
# libraries' ones. aapt writes R for the app and for each library package, and the compiled
# resources that Robolectric reads; the test config tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
root=$(pwd)
out=$root/target
rm -rf "$out/aar-unpacked"
mkdir -p "$out/aar-unpacked" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
libres=""
packages=""
for aar in "$out"/aar/*.aar; do
  dir=$out/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then
    (cd "$out/classes" && jar xf "$dir/classes.jar")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    libres="$libres -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$package"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -J "$out/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" $libres \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.garreza.jasmine.wallpaper
EOF
