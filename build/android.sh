#!/usr/bin/env bash
# Android steps of the Maven build (run by maven-antrun-plugin in generate-sources):
#  1. the AARs that maven-dependency-plugin copied (target/aars-files) are unpacked, and their classes go onto the class path (target/classes);
#     androidx.test:monitor, which Robolectric needs, goes to target/test-classes;
#  2. Debian's aapt links src/main/res with the AARs' res folders against framework-res.apk,
#     writes R.java for the manifest's package and every package that the code imports R from,
#     and writes the resource APK that Robolectric loads;
#  3. Robolectric's com/android/tools/test_config.properties points at that APK and the manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

unpack() {  # unpack DIR-of-AAR-files INTO
  local a d j
  for a in "$1-files"/*.aar; do
    d="$1/$(basename "$a" .aar)/"
    [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$a" -d "$d"; }
    [ -e "$2/.unpacked-$(basename "$a")" ] && continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }  # 11: only META-INF
    done
    touch "$2/.unpacked-$(basename "$a")"
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

# The packages that the code imports R from, then those of the AARs. The resources of AndroidX,
# Material and Play services are linked; those of the old support library and ActionBarSherlock
# define the same attributes in other formats, so their R classes are made from the linked table.
packages=(com.draratro.tvsideview.phone com.draratro.beamly com.draratro.sel.espresso
  com.draratro.tvsideview.common com.draratro.ui app.tv.core.common com.google.android.tv.support.remote
  com.viewpagerindicator res resources vendor.tvapp.lib.common com.socdm.d.adgeneration com.facebook)
res=(-S src/main/res)
for d in "$T"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    packages+=("$package")
    case "$package" in
      androidx.*|com.google.android.material|com.google.android.gms.*) res+=(-S "$d/res") ;;
    esac
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$T/resources.ap_"

top=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$top/$T/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.draratro.tvsideview
PROPS
