#!/usr/bin/env bash
# Unpacks the AARs' classes (the first argument's into target/classes, the second's into
# target/aar-test-classes) and makes R.java and target/resources.ap_ with Debian's aapt.
set -e
res=() packages=()
unpack() {
  local out=$1 i=0 aar; shift
  for aar in "$@"; do
    i=$((i + 1)); dir=target/aar/$i-$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir" "$out"; unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$out"
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
      res+=(-S "$dir/res"); packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
  done
}
unpack target/aar-test-classes $2; unpack target/classes $1
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J target/generated-sources/r -F target/resources.ap_
