#!/usr/bin/env bash
# Run by Maven at generate-sources, after it copied the AARs to target/aar: unpacks their classes
# (androidx.test's for the tests alone), links their resources and src/main/res with Debian's aapt
# into app.lib.R, the androidx R classes and target/resources.ap_, and tells Robolectric that apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar) d="$t/aar-x/$name"
  unzip -qo "$aar" -d "$d"
  out=$t/classes; [[ $name == androidx.test.* ]] && out=$t/test-classes
  unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  [[ $name == androidx.test.* ]] && continue
  if [[ -d $d/res ]]; then
    # aapt v1 reads ids only as <item type="id" .../>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  [[ -s $d/R.txt ]] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
echo "android_resource_apk=$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
