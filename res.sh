#!/bin/bash
# Unzips the AARs' classes into target/classes and builds R.java and the resource package with Debian's aapt.
set -e
t=target; mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
S=""; P=""
for a in $t/aar/*.aar; do
  d=${a%.aar}; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a))
  case $a in *androidx.test.*) o=test-classes;; *) o=classes;; esac   # test-scoped AARs go on the test class path
  [ -f $d/classes.jar ] && (cd $t/$o && unzip -qqo ../../$d/classes.jar -x 'META-INF/*' || true)
  [ $o = classes ] || continue
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "${P#:}"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.fenlarel.routeassistant2
P
