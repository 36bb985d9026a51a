#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; called by exec-maven-plugin (see pom.xml).
#
#   android.sh unpack AAR_FILES_DIR UNPACK_DIR CLASSES_DIR
#       Extract every AAR copied by dependency:copy-dependencies into UNPACK_DIR/<name>/
#       and extract its classes.jar (and libs/*.jar) into CLASSES_DIR, which is on the
#       class path (target/classes, or target/test-classes for test-only AARs).
#
#   android.sh aapt AAPT FRAMEWORK_RES_APK MANIFEST APP_RES_DIR UNPACK_DIR OUT_APK GEN_DIR [ASSETS_DIR]
#       Compile the app's resources plus the resources of every unpacked AAR into one
#       resource APK (Robolectric reads it: test_config.properties android_resource_apk) and
#       generate R.java for the app package and for every library package.
set -euo pipefail

die() { echo "android.sh: $*" >&2; exit 1; }

# extract ARCHIVE into DIR: unzip if installed (fast), else the JDK's jar tool
extract() {
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then
    unzip -qo "$1" -d "$2"
  else
    local jar=jar
    [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/jar" ] && jar=$JAVA_HOME/bin/jar
    (cd "$2" && "$jar" xf "$1")
  fi
}

cmd_unpack() {
  local files=$1 unpack=$2 classes=$3 aar name lib
  mkdir -p "$unpack" "$classes"
  [ -d "$files" ] || return 0
  for aar in "$files"/*.aar; do
    [ -e "$aar" ] || continue
    aar=$(cd "$(dirname "$aar")" && pwd)/$(basename "$aar")
    name=$(basename "$aar" .aar)
    rm -rf "${unpack:?}/$name"
    extract "$aar" "$unpack/$name"
    for lib in "$unpack/$name/classes.jar" "$unpack/$name"/libs/*.jar; do
      if [ -f "$lib" ]; then extract "$lib" "$classes"; fi
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
}

cmd_aapt() {
  local aapt=$1 framework=$2 manifest=$3 app_res=$4 unpack=$5 out_apk=$6 gen_dir=$7 assets=${8:-}
  command -v "$aapt" >/dev/null 2>&1 || die "'$aapt' not found: apt-get install aapt android-framework-res"
  [ -f "$framework" ] || die "$framework not found: apt-get install android-framework-res"

  # the app's res first: the first -S wins, each later -S is a lower-priority overlay
  local res_args=() packages=() lib pkg
  # the app's assets go into the resource package too (Robolectric reads them from there)
  [ -n "$assets" ] && [ -d "$assets" ] && res_args+=(-A "$assets")
  [ -d "$app_res" ] && res_args+=(-S "$app_res")
  if [ -d "$unpack" ]; then
    for lib in "$unpack"/*/; do
      lib=${lib%/}
      [ -f "$lib/AndroidManifest.xml" ] && [ -d "$lib/res" ] || continue
      [ -n "$(ls -A "$lib/res")" ] || continue
      # <manifest package="..."> of the library -> its R class (androidx.appcompat.R, ...)
      pkg=$(tr '\n\r' '  ' < "$lib/AndroidManifest.xml" |
            sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
      [ -n "$pkg" ] || die "no package in $lib/AndroidManifest.xml"
      res_args+=(-S "$lib/res")
      packages+=("$pkg")
    done
  fi
  # the emoji library's vendored sources (src/main/java/hani/...) read their own R, whose
  # resources are among the app's
  packages+=(hani.momanii.supernova_emoji_library)
  local extra=()
  if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
  fi

  rm -rf "$gen_dir"
  mkdir -p "$gen_dir" "$(dirname "$out_apk")"
  local log rc=0
  log=$(mktemp)
  # -m: R.java under package dirs; --auto-add-overlay: take resources that exist only in a library;
  # --extra-packages: the same R also as androidx.appcompat.R, ... (library code uses those)
  "$aapt" package -f -m \
    --auto-add-overlay \
    --no-version-vectors \
    -M "$manifest" \
    -I "$framework" \
    "${res_args[@]}" \
    "${extra[@]}" \
    -J "$gen_dir" \
    -F "$out_apk" > "$log" 2>&1 || rc=$?
  cat "$log" >&2
  if [ $rc -ne 0 ] && grep -q 'First type is not attr' "$log"; then
    echo "android.sh: aapt keeps type 0x01 for attr: once res/values/public.xml pins attr to another" \
         "type id, it must pin one entry of EVERY resource type (a type that is new, from the app or" \
         "a library, must be added there)." >&2
  fi
  rm -f "$log"
  return $rc
}

case "${1:-}" in
  unpack) shift; [ $# -eq 3 ] || die "usage: unpack AAR_FILES_DIR UNPACK_DIR CLASSES_DIR"; cmd_unpack "$@" ;;
  aapt)   shift; [ $# -ge 7 ] || die "usage: aapt AAPT FRAMEWORK_RES_APK MANIFEST APP_RES_DIR UNPACK_DIR OUT_APK GEN_DIR [ASSETS_DIR]"; cmd_aapt "$@" ;;
  *) die "usage: android.sh unpack|aapt ..." ;;
esac
