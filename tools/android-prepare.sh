#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources.
#  1. explodes every AAR that maven-dependency-plugin copied to target/aar-files (compile/runtime scope),
#     target/aar-test-files (test scope) and target/androidx-arch-files into target/{aar,aar-test,androidx-arch}/<file name minus .aar>/
#     (plexus-archiver has no 'aar' unarchiver, so dependency:unpack(-dependencies) cannot do this)
#  2. runs Debian's aapt (v1) on the app res + every AAR res/ (overlays) to produce
#       target/generated-sources/r/**/R.java  (app R + one R per library package, same ids)
#       target/robolectric/resources.ap_      (binary resources apk for Robolectric)
# Usage: android-prepare.sh <project basedir> <build dir>
set -euo pipefail
BASE=${1:?basedir}
OUT=${2:?build dir}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "[android-prepare] aapt or framework-res.apk missing -> apt-get install -y aapt android-framework-res"
  if [ "$(id -u)" = 0 ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
  else
    echo "[android-prepare] not root: run 'sudo apt-get install -y aapt android-framework-res'" >&2
    exit 1
  fi
  command -v aapt >/dev/null 2>&1 && [ -f "$FRAMEWORK_RES" ] || { echo "[android-prepare] still no aapt / $FRAMEWORK_RES" >&2; exit 1; }
fi

explode() { # <zip> <dest dir>
  rm -rf "$2" && mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$1" -d "$2"
  else
    (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$1")
  fi
}

for pair in aar-files:aar aar-test-files:aar-test androidx-arch-files:androidx-arch; do
  src="$OUT/${pair%%:*}"; dst="$OUT/${pair##*:}"
  rm -rf "$dst"; mkdir -p "$dst"
  [ -d "$src" ] || continue
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    explode "$(readlink -f "$f")" "$dst/$(basename "$f" .aar)"
  done
done

RES_ARGS=(-S "$BASE/src/main/res")   # first -S has the highest priority, later ones are overlays
PKGS=(com.soldevel.common)   # the common library's R (PermissionActivity, PermissionFragment)
ASSETS="$OUT/merged-assets"
rm -rf "$ASSETS" && mkdir -p "$ASSETS"
[ -d "$BASE/src/main/assets" ] && cp -R "$BASE/src/main/assets/." "$ASSETS/"

for lib in "$OUT"/aar/*/; do
  lib=${lib%/}
  has_res=false; [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ] && has_res=true
  $has_res && RES_ARGS+=(-S "$lib/res")
  # an R class is needed for every library that has resources of its own or whose R.txt is non-empty
  # (AGP libraries may reference dependency resources through their own R class)
  if $has_res || [ -s "$lib/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$lib/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -n "$pkg" ] && [[ " ${PKGS[*]-} " != *" $pkg "* ]]; then PKGS+=("$pkg"); fi
  fi
  if [ -d "$lib/assets" ]; then
    cp -Rn "$lib/assets/." "$ASSETS/"   # app assets win
  fi
done

GEN="$OUT/generated-sources/r"
APK_DIR="$OUT/robolectric"
rm -rf "$GEN" && mkdir -p "$GEN" "$APK_DIR"

EXTRA=$(IFS=:; echo "${PKGS[*]}")
echo "[android-prepare] R classes for ${#PKGS[@]} library packages: $EXTRA"

set -x
aapt package -f -m \
  --auto-add-overlay \
  --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -A "$ASSETS" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  -F "$APK_DIR/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"}
