#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts each AAR's classes on the class path,
# generates R with aapt and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x
res_args=()
pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; fi
  if [ -f "$dir/classes.jar" ]; then
    case "$name" in
      *.monitor-*) (cd $T/test-classes && unzip -qo "$T/aar-x/$name/classes.jar" -x 'META-INF/*' 2>/dev/null) ;;
      *) (cd $T/classes && unzip -qo "$T/aar-x/$name/classes.jar" -x 'META-INF/*' 2>/dev/null) ;;
    esac
  fi
  case "$name" in *.monitor-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.jalrelia.yidian
android_merged_assets=$PWD/src/main/assets
PROPS
