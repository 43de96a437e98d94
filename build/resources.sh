#!/usr/bin/env bash
# Expands the AARs' classes onto the class path and links all Android resources with Debian's aapt2:
# the app's src/main/res and each AAR's res/, against the given framework-res.apk. Writes R.java for the
# app and every library package (target/generated-sources/r), the resources apk and Robolectric's
# com/android/tools/test_config.properties (target/test-config).
set -euo pipefail
FRAMEWORK="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
T="$ROOT/target"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-x" "$T/aapt" "$T/generated-sources/r" "$T/test-config/com/android/tools"

expand() { # aar dest
  local aar="$1" dest="$2" name x
  name="$(basename "$aar" .aar)"; x="$T/aar-x/$name"
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"; (cd "$x" && jar xf "$aar")
    # resources for API 30 and later name framework resources that the API 29 framework-res.apk lacks
    rm -rf "$x"/res/*-v3[0-9] "$x"/res/*-v3[0-9]-*
    [ -d "$x/res" ] && python3 "$ROOT/build/expand-macros.py" "$x/res"
    touch "$x/.done"
  fi
  if [ ! -f "$dest/.aar-$name" ]; then
    for j in "$x/classes.jar" "$x"/libs/*.jar; do [ -f "$j" ] && (cd "$dest" && jar xf "$j"); done
    rm -rf "$dest/META-INF/"*.SF "$dest/META-INF/"*.RSA "$dest/META-INF/"*.DSA
    touch "$dest/.aar-$name"
  fi
}

# androidx.core's ColorStateListItem styleable names android:attr/lStar (API 31): a one-attribute
# framework overlay with its real id lets the link keep that styleable whole.
FX="$T/aapt/framework-extra"
if [ ! -f "$FX/fx.apk" ]; then
  mkdir -p "$FX/res/values"
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$FX/res/values/attrs.xml"
  echo '<manifest package="android"/>' > "$FX/AndroidManifest.xml"
  aapt2 compile --dir "$FX/res" -o "$FX/res.zip"
  aapt2 link -o "$FX/fx.apk" --manifest "$FX/AndroidManifest.xml" "$FX/res.zip"
fi

PKGS=(); OVERLAYS=()
for aar in "$T"/aars/*.aar; do
  expand "$aar" "$T/classes"
  name="$(basename "$aar" .aar)"; x="$T/aar-x/$name"
  pkg="$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    [ -f "$T/aapt/$name.zip" ] || aapt2 compile --dir "$x/res" -o "$T/aapt/$name.zip"
    OVERLAYS+=(-R "$T/aapt/$name.zip")
    PKGS+=("$pkg")
  fi
done
for aar in "$T"/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] || expand "$aar" "$T/test-classes"
done

rm -f "$T/aapt/app.zip"
if [ -d "$ROOT/src/main/res" ]; then
  aapt2 compile --dir "$ROOT/src/main/res" -o "$T/aapt/app.zip"
  OVERLAYS+=(-R "$T/aapt/app.zip")
fi
PKGS+=(com.dortaro.moca com.lorlavan.tpvvinapplibrary)
EXTRA="$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx com.dalvonex.appmovil | paste -sd: -)"
ASSETS=(); [ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
# build/stable-ids.txt fixes the ids of the attributes that ButtonByD and EditTextByD read by index.
aapt2 link -o "$T/resources.apk" -I "$FRAMEWORK" -I "$FX/fx.apk" --manifest "$ROOT/src/main/AndroidManifest.xml" \
  --auto-add-overlay --no-version-vectors --stable-ids "$ROOT/build/stable-ids.txt" "${OVERLAYS[@]}" "${ASSETS[@]}" \
  --java "$T/generated-sources/r" --extra-packages "$EXTRA"

cat > "$T/test-config/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.apk
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.dalvonex.appmovil
P
