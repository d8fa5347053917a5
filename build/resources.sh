#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that the build lists (their classes go to
# target/classes or target/test-classes), links src/main/res with each AAR's resources through
# Debian's aapt into final R classes and target/resources.ap_, and writes the config through which
# Robolectric finds them. Each step is skipped when its inputs did not change since its last run.
# usage: resources.sh [BUILD_DIR]   (default: target)
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
changed() { # stamp, inputs...: true when the stamp is missing or an input is newer
  local stamp=$1; shift
  [ ! -f "$stamp" ] || [ -n "$(find "$@" -newer "$stamp" 2>/dev/null | head -1)" ]
}
if changed $T/aars.stamp $T/aar-main.txt $T/aar-test.txt build/resources.sh || [ ! -d $T/classes/android ]; then
  rm -rf $T/aars
  mkdir -p $T/classes $T/test-classes
  n=0
  for list in main test; do
    [ $list = main ] && out=$T/classes || out=$T/test-classes
    for aar in $(tr ':' ' ' < $T/aar-$list.txt); do
      n=$((n + 1))
      d=$T/aars/$list/$(printf %03d $n)
      mkdir -p $d
      unzip -qq -o "$aar" -d $d
      for jar in $d/classes.jar $d/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d $out -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
      done
    done
  done
  touch $T/aars.stamp
fi
inputs=(src/main/res src/main/AndroidManifest.xml $T/aars.stamp)
[ -d src/main/assets ] && inputs+=(src/main/assets)
props=$T/test-classes/com/android/tools/test_config.properties
if changed $T/res.stamp "${inputs[@]}" || [ ! -f $props ] || [ ! -d $T/generated-sources/r ]; then
  res=(-S src/main/res)
  pkgs=com.pelvonor.common:skin.support:com.chad.library:com.fy.tablayout:com.github.jdsjlzx
  for d in $T/aars/main/*; do
    [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && res+=(-S $d/res)
    p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  done
  assets=()
  [ -d src/main/assets ] && assets=(-A src/main/assets)
  rm -rf $T/r.new && mkdir -p $T/r.new $T/generated-sources
  aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
    -J $T/r.new --custom-package com.quezhao.huakui --extra-packages "$pkgs" \
    -F $T/resources.ap_
  rm -rf $T/generated-sources/r && mv $T/r.new $T/generated-sources/r
  mkdir -p $(dirname $props)
  printf '%s\n' "android_resource_apk=$(cd $T && pwd)/resources.ap_" \
    "android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml" \
    "android_custom_package=com.quezhao.huakui" > $props
  touch $T/res.stamp
fi
