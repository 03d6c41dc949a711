#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path
# (main AARs -> target/classes, test-only AARs -> target/test-classes), then runs Debian's aapt
# once to make R.java for the app and every AAR package plus the binary resource APK that
# Robolectric loads, and writes com/android/tools/test_config.properties for Robolectric.
# Inputs (env): OUT (target dir) APP_PACKAGE MANIFEST APP_RES (the app's res dir) [FRAMEWORK_RES]
#   [APP_ASSETS: the app's assets dir, packed into the APK when it exists]
#   [DB_DEPS_DIR: copy the AARs' data-binding/ files (setter stores, BR ids) there, for the
#    data-binding processor's android.databinding.dependencyArtifactsDir]
# Needs Debian's packages aapt and android-framework-res.
set -euo pipefail
: "${OUT:?}" "${APP_PACKAGE:?}" "${MANIFEST:?}" "${APP_RES:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

AARS="$OUT/aar"
mkdir -p "$AARS" "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r"

unpack() { # $1 = aar file; prints the unpacked dir
  local aar=$1 d="$AARS/$(basename "$1" .aar)"
  if [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    [ -d "$d/res" ] && fix_res_for_aapt1 "$d/res"
    touch "$d/.stamp"
  fi
  echo "$d"
}
# AARs are built with aapt2, which accepts syntax that aapt (v1) rejects. Rewrite it:
#  - <id name="x"/>                          -> <item type="id" name="x"/>
#  - <attr format=".." name="android:x"/>     -> <attr name="android:x"/> (no re-declaring
#    the format of a framework attribute inside a declare-styleable)
fix_res_for_aapt1() {
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{<attr\b([^>]*?)\s+format="[^"]*"([^>]*?\bname="android:[^"]*")}{<attr$1$2}g;
    s{<attr\b([^>]*?\bname="android:[^"]*"[^>]*?)\s+format="[^"]*"}{<attr$1}g;
  '
  declare_ids "$1" "$1/values/zz_aapt1_ids.xml"
}
# aapt2 resolves @id/x against every @+id/x in the whole module; aapt (v1) only against ids
# already seen. Declare every @+id of the non-values XML files up front (in values).
declare_ids() { # $1 = res dir to scan, $2 = values file to write
  local ids known
  ids=$(find "$1" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r grep -ohE '@\+id/[A-Za-z0-9_.]+' | sed 's|@+id/||' | sort -u)
  known=$(find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0ne 'while (/<item\b[^>]*>/g) { my $t = $&; print "$1\n" if $t =~ /type="id"/ && $t =~ /name="([^"]+)"/ }' | sort -u)
  ids=$(comm -23 <(echo "$ids") <(echo "$known") | grep . || true)
  [ -n "$ids" ] || return 0
  mkdir -p "$(dirname "$2")"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    echo "$ids" | sed 's|.*|    <item type="id" name="&"/>|'; echo '</resources>'; } > "$2"
}
classes_into() { # $1 = unpacked aar dir, $2 = class dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*' 'module-info.class' 2>/dev/null
    # Kotlin finds the top-level functions of -ktx libraries through their module files
    [ -f "$j" ] && unzip -q -o "$j" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true
  done
  return 0
}

res_args=()
pkgs=()
main_names=" "
# Library -S order (see the aapt call below): ls order of the copied AARs.
for aar in "$OUT"/aar-main/*.aar; do
  [ -e "$aar" ] || continue
  d=$(unpack "$aar")
  main_names+="$(basename "$aar") "
  classes_into "$d" "$OUT/classes"
  if [ -n "${DB_DEPS_DIR:-}" ] && [ -d "$d/data-binding" ]; then
    mkdir -p "$DB_DEPS_DIR"; cp "$d"/data-binding/* "$DB_DEPS_DIR"/
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # only packages that have resources (R.txt non-empty) need an R class
  if [ -n "$p" ] && [ -s "$d/R.txt" ]; then pkgs+=("$p"); fi
done
for aar in "$OUT"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  case "$main_names" in *" $(basename "$aar") "*) continue;; esac
  d=$(unpack "$aar")
  classes_into "$d" "$OUT/test-classes"
done

# plus com.lihang: the ShadowLayout stand-in has no resources, but the app uses com.lihang.R.id.content
extra=$(printf '%s\n' "${pkgs[@]}" com.lihang | grep -vx "$APP_PACKAGE" | sort -u | paste -sd: -)
# the app's own forward @id references get the same treatment, in a generated res dir
rm -rf "$OUT/generated-res/ids"; declare_ids "$APP_RES" "$OUT/generated-res/ids/values/ids.xml"
app_res=(-S "$APP_RES")
[ -d "$OUT/generated-res/ids" ] && app_res+=(-S "$OUT/generated-res/ids")
[ -d "${APP_ASSETS:-}" ] && app_res+=(-A "$APP_ASSETS")

rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
# aapt (v1): the first -S wins a conflict, later ones only add what is missing
# (--auto-add-overlay). So: app resources first, then the libraries.
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${app_res[@]}" "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/app-resources.apk"
{ set +x; } 2>/dev/null

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/app-resources.apk
android_custom_package=$APP_PACKAGE
EOF
echo "android-prep: $(ls "$OUT"/aar-main/*.aar 2>/dev/null | wc -l) main AARs, R for $APP_PACKAGE + $(echo "$extra" | tr : '\n' | grep -c .) library packages"
