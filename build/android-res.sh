#!/usr/bin/env bash
# Run by maven-antrun-plugin at generate-sources, after dependency:copy-dependencies put every
# AAR (transitive, all scopes) into target/aar-files/<artifactId>.aar.
#  1. unzip each AAR into target/aar/<artifactId>/ and its classes.jar (+ libs/*.jar) into target/classes
#  2. aapt (v1, Debian): src/main/res + every AAR res/ -> R.java for the app package and each AAR
#     package that has an R.txt with entries (target/generated-sources/r), and target/resources.ap_
#  3. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
base="$1"; target="$2"
aar="$target/aar"; rdir="$target/generated-sources/r"; classes="$target/classes"
framework=/usr/share/android-framework-res/framework-res.apk
manifest="$target/AndroidManifest.xml"
# What a manifest merger does for a library: ${applicationId} becomes the package
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
mkdir -p "$target"; sed "s/\${applicationId}/$app_pkg/g" "$base/src/main/AndroidManifest.xml" > "$manifest"
mkdir -p "$aar" "$classes"
for f in "$target"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$aar/$n"
  [ "$d/.stamp" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  # aapt v1 does not know aapt2-only syntax in values: <id name=".."/> and re-declared android: attrs with a format
  find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
    's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g; s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g; s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g' {} + 2>/dev/null || true
  # aapt v1 does not accept forward references "@id/x" to ids that only a later file creates
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} + 2>/dev/null || true
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then
      unzip -qq -o "$j" -d "$classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
      # Kotlin finds the top-level functions of a library through its module file
      unzip -qq -o "$j" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || [ $? -eq 11 ]
    fi
  done
  touch "$d/.stamp"
done
args=(-S "$base/src/main/res")
pkgs=()
for d in "$aar"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$rdir"; mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay \
  ${extra:+--extra-packages "$extra"} \
  -M "$manifest" "${args[@]}" -I "$framework" \
  -J "$rdir" -F "$target/resources.ap_"
cfg="$target/test-classes/com/android/tools"; mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$app_pkg
PROPS
