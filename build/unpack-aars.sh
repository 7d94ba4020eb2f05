#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aars: their classes go to
# <target>/classes (the class path of the modules that depend on this one). In "main" mode it
# also runs Debian's aapt over the app's res/ and every AAR's res/, so that the R classes of the
# app and of the AndroidX packages agree, and writes the resource table (.ap_) and the
# test_config.properties that Robolectric reads.
set -euo pipefail
mode=$1 target=$2 root=$3
aars=$target/aars unpacked=$target/aar classes=$target/classes
mkdir -p "$unpacked" "$classes"
if [ ! -e "$target/.unpacked" ]; then
  for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "${unpacked:?}/$name" && mkdir -p "$unpacked/$name"
    unzip -qo "$aar" -d "$unpacked/$name"
    for jar in "$unpacked/$name"/classes.jar "$unpacked/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    # Debian's aapt is older than some AAR resources: <id name="x"/> and android:lStar.
    if [ -d "$unpacked/$name/res" ]; then
      find "$unpacked/$name/res" -name '*.xml' -print0 | xargs -0 -r sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' -e '/android:lStar/d'
    fi
  done
  touch "$target/.unpacked"
fi
[ "$mode" = main ] || exit 0

# Fonts named by ui/theme/Type.kt: each a copy of a CJK font of the machine (fonts-droid-fallback).
font=/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf
gen_res=$target/res-fonts
mkdir -p "$gen_res/font"
for name in zhucaidan mashanzheng zcoolqingke liumaocao longcang zcoolxiaowei; do
  cp -u "$font" "$gen_res/font/$name.ttf"
done

# The manifest compiled into the resource table also declares ComponentActivity, which Compose
# tests start (what ui-test-manifest would merge).
manifest=$target/AndroidManifest.xml
sed 's|</application>|    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>|' \
  "$root/src/main/AndroidManifest.xml" > "$manifest"

res_args=(-S "$root/src/main/res" -S "$gen_res")
packages=()
for dir in "$unpacked"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  # Multiplatform anchors hold no class and need no R.
  if unzip -l "$dir/classes.jar" 2>/dev/null | grep '\.class$' >/dev/null; then packages+=("$pkg"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.bravalin.insaitjoyball.zhutian' | paste -sd: -)
mkdir -p "$target/generated-sources/r" "$target/assets"
aapt package -f -m --auto-add-overlay -M "$manifest" \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
  -A "$target/assets" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.bravalin.insaitjoyball.zhutian
PROPS
