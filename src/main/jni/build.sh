#!/bin/bash
# Builds the native S/MIME library libopenssl.so (loaded by smime/NativeSMIME) from the C sources
# in this directory, over OpenSSL's libcrypto (Debian libssl-dev) and the JDK's JNI headers.
# Usage: build.sh <output directory>
set -euo pipefail
out=${1:?usage: build.sh <output directory>}
here=$(cd "$(dirname "$0")" && pwd)
jdk=${JAVA_HOME:-}
if [ -z "$jdk" ] || [ ! -f "$jdk/include/jni.h" ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libopenssl.so" "$here"/*.c -lcrypto
