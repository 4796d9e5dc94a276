#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aar and runs Debian's aapt over the app's
# and the libraries' res, so R.java exists for the app and every library package (see BUILD.md).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/x" "$t/generated-sources/aapt"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes" "$t/generated-sources/aapt" "$t/aapt"

jars() { # unzip an AAR's classes.jar and libs/*.jar into $2
  local d=$1 out=$2
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$out" -x META-INF/MANIFEST.MF module-info.class 'META-INF/versions/*' || [ $? -eq 11 ]
  done
}

res=() pkgs=()
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  d="$t/aar/x/$name"
  unzip -qo "$aar" -d "$d"
  if [ -f "$t/aar/main/$name.aar" ]; then jars "$d" "$t/classes"; else jars "$d" "$t/test-classes"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 reads the API 29 framework: drop lStar (API 31) and write <id/> as <item type="id"/>.
    find "$d/res" -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"\/>/d' \
      -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

# aapt v1 knows no foregroundServiceType="specialUse" (API 34): it gets the manifest without it.
sed '/android:foregroundServiceType=/d' src/main/AndroidManifest.xml > "$t/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$t/aapt/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/aapt" -F "$t/aapt/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"

# androidx.core reads ColorStateListItem_android_lStar, which went with the lStar attr above.
find "$t/generated-sources/aapt" -name R.java -exec sed -i \
  's/^\( *public static \(final \)\?int ColorStateListItem_lStar *= *\([0-9]*\);\)/\1 public static final int ColorStateListItem_android_lStar=\3;/' {} +
