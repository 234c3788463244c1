#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that target/aar holds, puts their classes
# on the class path (target/classes, or target/test-classes for test-only ones), and links the
# app's resources with theirs through aapt into target/app-resources.ap_ and the R classes.
set -euo pipefail
out=target
aar=$out/aar
mkdir -p $out/classes $out/test-classes $out/generated-sources/aapt
res=()
pkgs=()
for scope in main test; do
  for f in "$aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$aar/unpacked/$(basename "$f" .aar)
    rm -rf "$d"
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    dest=$out/classes
    [ $scope = test ] && dest=$out/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/*'
    done
    if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 reads neither <id name="x"/> nor a format on android:translationX/Y/Z.
      find "$d/res" -name 'values*.xml' -exec sed -i -E \
        -e 's#<id name=("[^"]*")/>#<item type="id" name=\1/>#g' \
        -e 's#(<attr) format="dimension" (name="android:translation[XYZ]")#\1 \2#g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  -J $out/generated-sources/aapt -F $out/app-resources.ap_ \
  --extra-packages "$extra" -S src/main/res "${res[@]}"
