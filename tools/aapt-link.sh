#!/usr/bin/env bash
# aapt-link.sh <manifest> <app-res> <unpacked-aars-dir> <out> <custom-pkg> [extra:pkgs] [assets-dir]
# Makes R.java for the app's packages and every library package, and the resource apk Robolectric loads.
# The AARs' resources are written for aapt2; the few forms Debian's aapt (API 29) rejects are rewritten first.
set -euo pipefail
MANIFEST=$1 APP_RES=$2 AARS=$3 OUT=$4 CUSTOM_PKG=$5 EXTRA=${6:-} ASSETS=${7:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$OUT/gen" && mkdir -p "$OUT/gen"
res_args=(-S "$APP_RES")
pkgs=()
for dir in "$AARS"/*/; do
  dir=${dir%/}
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i \
      -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:\([^"]*\)"[[:space:]]*/>|<attr name="android:\1"/>|g' \
      -e 's|<attr name="android:lStar"[[:space:]]*/>|<attr name="android_lStar" format="float"/>|g' \
      -e 's|<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g'
    if grep -rqs '<macro ' "$dir/res"; then
      sedf="$dir/.macros.sed"
      grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$dir/res" \
        | sed -E 's%<macro name="([^"]+)">([^<]*)</macro>%s#@macro/\1([^A-Za-z0-9_]|$)#\2\\1#g%' > "$sedf"
      echo '/<macro name="[^"]*">[^<]*<\/macro>/d' >> "$sedf"
      grep -rl --include='*.xml' -e '@macro/' -e '<macro ' "$dir/res" | xargs -r sed -i -E -f "$sedf"
    fi
    find "$dir/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v3[0-9]\(-.*\)?$' -exec rm -rf {} +
    find "$dir/res" -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r sed -i 's|"@id/|"@+id/|g'
    res_args+=(-S "$dir/res")
  fi
  if [ -n "$pkg" ] && [ -s "$dir/R.txt" ]; then pkgs+=("$pkg"); fi
done
if [ -n "$EXTRA" ]; then IFS=: read -r -a extra_arr <<<"$EXTRA"; pkgs=("${extra_arr[@]}" "${pkgs[@]}"); fi
extra_joined=$(IFS=:; echo "${pkgs[*]}")
asset_args=()
[ -n "$ASSETS" ] && [ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" -I "$FRAMEWORK" \
  -J "$OUT/gen" --custom-package "$CUSTOM_PKG" --extra-packages "$extra_joined" \
  --output-text-symbols "$OUT" -F "$OUT/resources.ap_"
