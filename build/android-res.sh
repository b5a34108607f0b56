#!/bin/bash
# Android resources with aapt v1: unpacks the AARs (classes into target/classes), makes R classes for the app
# (and its extra packages) and for every AAR, the resources APK target/resources.ap_ and Robolectric's
# test_config.properties. Pinned ids of src/main/res/values/public.xml are kept (see build/res_ids.py).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
PKGS=com.vk.socialgraph:ru.ok.android.sdk

# 1. Unpack each AAR once; its jars go into the class output (test-only AARs into the test output).
for scope in main test; do
  out=$T/classes; aars=$T/aar
  [ $scope = test ] && out=$T/test-classes && aars=$T/aar-test
  mkdir -p "$out" "$aars"
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$aars/$(basename "$aar" .aar)
    [ -d "$dir" ] && continue
    unzip -qo "$aar" -d "$dir.tmp"
    for jar in "$dir.tmp"/classes.jar "$dir.tmp"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ -d "$dir.tmp/res" ]; then python3 build/res_prep.py fix-aar "$dir.tmp/res"; fi
    mv "$dir.tmp" "$dir"
  done
done

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.dalsaza.lite
PROPS

# 2. Skip aapt when no input is newer than the last resources APK.
if [ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml src/main/assets $T/aars build \
     -newer $T/resources.ap_ 2>/dev/null | head -1)" ]; then
  echo "android-res: resources up to date"; exit 0
fi

LIBRES=()
for d in $T/aar/*/res; do if [ -d "$d" ]; then LIBRES+=(-S "$d"); fi; done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf $T/gen-res $T/gen-pub $T/aapt-pass1 $T/aapt-final $T/generated-sources/r
mkdir -p $T/gen-res/values $T/gen-pub/values $T/aapt-pass1 $T/aapt-final $T/generated-sources/r

# 3. Every @+id/@id as a value (aapt v1 applies <public> before layouts add their ids).
python3 build/res_prep.py ids $T/gen-res/values/zz_ids.xml src/main/res $T/aar/*/res
aapt_run() {  # app res first: the first -S wins on duplicates
  aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW "${ASSETS[@]}" \
    -S src/main/res -S $T/gen-res "$@" "${LIBRES[@]}"
}
# 4. Pass 1 without public.xml: which types and names exist.
aapt_run --ignore-assets '!public.xml:!.svn:!.git:!.ds_store:!*.scc:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*~' \
  -m -J $T/aapt-pass1 --output-text-symbols $T/aapt-pass1
# 5. Type ids for every type, padding up to the pinned indexes.
python3 build/res_ids.py src/main/res/values/public.xml $T/aapt-pass1/R.txt $T/gen-pub/values
# 6. Pass 2: R for the app and its extra packages, the resources APK, the final symbols.
aapt_run -S $T/gen-pub -m -J $T/generated-sources/r --extra-packages $PKGS \
  -F $T/resources.ap_.tmp --output-text-symbols $T/aapt-final
# 7. R of each AAR from its R.txt, valued from the final symbols.
python3 build/lib_r.py $T/aapt-final/R.txt $T/generated-sources/r $T/aar/*/
mv $T/resources.ap_.tmp $T/resources.ap_  # last: its date marks a complete run
echo "android-res: R classes and $T/resources.ap_ written"
