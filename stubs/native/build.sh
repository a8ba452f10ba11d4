#!/usr/bin/env bash
# Build step (run by Maven before the tests): compiles the empty stand-ins of the NetEase NRTC
# native libraries into <build dir>/native, which surefire puts on java.library.path.
set -euo pipefail
cd "$(dirname "$0")"
OUT=${1:-../../target}/native
mkdir -p "$OUT"
for lib in nrtc_network nrtc_engine; do
  gcc -shared -fPIC -o "$OUT/lib$lib.so" "$lib.c"
done
