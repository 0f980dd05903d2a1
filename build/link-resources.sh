#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes onto target/classes,
# which is on the compile and test class path) and links the app's and the libraries' resources with
# aapt, generating R classes under target/generated-sources/r and target/resources.apk for Robolectric.
set -e
t=target; S=""; P=""
mkdir -p $t/classes $t/generated-sources/r
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -x 'META-INF/*' -d $t/classes
  if [ -d $d/res ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} \
  -J $t/generated-sources/r -F $t/resources.apk
