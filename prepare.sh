#!/usr/bin/env bash
# Makes what the build needs beside the Java sources (run by Maven in generate-sources):
# R.java and the resource apk from src/main/res (Debian's aapt), the native library util_scfree and
# the server stand-in sc from stubs/ (gcc), and busybox gzipped into raw resource "busybox".
set -euo pipefail
cd "$(dirname "$0")"
fw=$1
jdk=$2
t=target
mkdir -p $t/native $t/gen-res/raw $t/generated-sources/r $t/assets $t/test-classes/com/android/tools
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" stubs/util_scfree.c -o $t/native/libutil_scfree.so
gcc -O2 -Wall stubs/sc.c -o $t/gen-res/raw/s -lpng -ljpeg
gzip -9 -n -c "$(command -v busybox)" > $t/gen-res/raw/busybox
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -S $t/gen-res \
    --auto-add-overlay -I "$fw" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/$t/assets
android_custom_package=com.ms.screencastfree
PROPS
