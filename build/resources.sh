#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the classes of the AARs on the
# class path and makes R and target/res/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/res $T/empty
res=()
pkgs=
for f in $T/aar/*.aar; do
  name=$(basename "$f" .aar)
  aar=$T/aar/$name
  [ -d "$aar" ] || unzip -qo "$f" -d "$aar"
  dest=$T/classes
  case "$name" in monitor*|espresso*) dest=$T/test-classes ;; esac
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$dest" -x 'META-INF/*'
  if [ -d "$aar/res" ] && [ "$dest" = "$T/classes" ]; then
    res+=(-S "$aar/res")
    pkgs="${pkgs:+$pkgs:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay \
  --extra-packages "$pkgs" \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/res/resources.ap_
