#!/usr/bin/env bash
# Runs Debian's aapt over the app's resources and those of every AAR: writes R.java for the app, for each
# library package and for the extra packages, and the .ap_ (resources + assets) that Robolectric reads.
# usage: aapt-package.sh AARS_DIR APP_RES MANIFEST GEN_DIR OUT.ap_ [ASSETS_DIR] [EXTRA_PKGS a:b]
set -euo pipefail
aars=$1 res=$2 manifest=$3 gen=$4 out=$5 assets=${6:-} extra=${7:-}
framework=/usr/share/android-framework-res/framework-res.apk
args=(-S "$res")
pkgs=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
[ -n "$extra" ] && pkgs+=("$extra")
mkdir -p "$gen" "$(dirname "$out")"
assetargs=()
[ -n "$assets" ] && [ -d "$assets" ] && assetargs=(-A "$assets")
aapt package -f -m --auto-add-overlay -M "$manifest" "${args[@]}" "${assetargs[@]}" -I "$framework" \
  -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out"
