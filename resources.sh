#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes into
# target/classes and runs Debian's aapt to make R (target/gen) and the resource APK that
# Robolectric reads (target/resources.ap_).
set -euo pipefail
T=$PWD/target; mkdir -p $T/gen $T/classes
S=(); P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; mkdir -p $d
  (cd $d && jar xf $a && cd $T/classes && jar xf $d/classes.jar)
  if [ -d $d/res ]; then S+=(-S $d/res); fi
  if [ -s $d/R.txt ]; then P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
