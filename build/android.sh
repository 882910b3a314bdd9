#!/usr/bin/env bash
# Build step for the Android parts that Maven does not know: AARs and resources.
# 1. unpacks each AAR that maven-dependency-plugin copied: its classes.jar and libs/*.jar are merged into the
#    classes folder (main AARs) or the test-classes folder (AARs that only Robolectric needs);
# 2. runs Debian's aapt over src/main/res plus each main AAR's res/, writing R.java for the app and for every AAR
#    package, and the resources apk that Robolectric reads.
set -euo pipefail
aar_dir=$1 classes=$2 test_classes=$3 gen=$4 apk=$5
top=$(cd "$(dirname "$0")/.." && pwd)
res_args=() packages=()
for scope in main test; do
  out=$classes; [ "$scope" = test ] && out=$test_classes
  mkdir -p "$out"
  for aar in "$aar_dir/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qq -o "$jar" -x 'META-INF/*' -d "$out" >/dev/null || [ $? -eq 11 ]   # 11: a jar with nothing but META-INF
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p "$gen" "$(dirname "$apk")"
rm -f "$apk"
extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" \
  "${res_args[@]}" ${extra:+--extra-packages "$extra"} "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$apk"
[ -f "$apk" ] || { echo "aapt wrote no $apk" >&2; exit 1; }
