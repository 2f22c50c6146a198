#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aar/files (classes.jar, libs/, res/, manifest), then
# runs Debian's aapt: the R classes of the library packages (target/res/r; the app's own R is the given
# src/main/java/top/role/android/R.java) and the resource table that Robolectric reads (target/res/config).
set -euo pipefail
target=target
aar=$target/aar
for file in "$aar"/files/*.aar; do
  dir=$aar/$(basename "$file" .aar)
  [ "$dir/classes.jar" -nt "$file" ] && continue
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && unzip -qo "$OLDPWD/$file" 'classes.jar' 'AndroidManifest.xml' 'res/*' 'libs/*' 2>/dev/null || true)
  touch "$dir/classes.jar"
done

work=$target/res
rm -rf "$work" && mkdir -p "$work/r" "$work/lib" "$work/config/com/android/tools"
res=() packages=()
for dir in "$aar"/*/; do
  name=$(basename "$dir")
  [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ] || continue
  cp -r "$dir/res" "$work/lib/$name"
  # framework-res here is API 29: drop what needs a newer framework
  find "$work/lib/$name" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)' -exec rm -rf {} +
  find "$work/lib/$name" -name '*.xml' -path '*/values*' -exec sed -i '/name="android:lStar"/d' {} +
  # aapt knows no <id/> tag: write it as <item type="id"/>
  find "$work/lib/$name" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/g' {} +
  res+=(-S "$work/lib/$name")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$work/r" -F "$work/resources.ap_"
rm -f "$work/r/top/role/android/R.java"
cat > "$work/config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$work/resources.ap_
android_custom_package=top.role.android
PROPS
