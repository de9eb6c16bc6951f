#!/bin/bash
# Turns the AARs that maven-dependency-plugin copied to target/aar/{main,test} into what Robolectric needs:
#  - each classes.jar is unpacked into target/classes (main) or target/test-classes (test),
#  - all res/ folders are linked by Debian's aapt into target/resources.ap_ (read by
#    Robolectric via src/test/resources/com/android/tools/test_config.properties), with R.java for the
#    app and every AAR package (same ids), compiled into target/classes.
set -euo pipefail
T=target; X=$T/aar/x; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$T/gen"; mkdir -p "$X" "$T/gen" "$T/classes" "$T/test-classes"
res_args=(); pkgs=()
for scope in main test; do
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    d=$X/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d" AndroidManifest.xml 'classes.jar' 'libs/*' 'res/*' 2>/dev/null || [ $? = 11 ]
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
# AAR values are aapt2 syntax: aapt v1 wants <item type="id"> for <id>; and with the API 29 framework-res.apk
# it doesn't know attributes newer than API 29 (e.g. android:lStar)
find "$X" -path '*/res/values*/*.xml' -print0 | xargs -0 sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
grep -rl 'android:lStar' "$X"/*/res 2>/dev/null | xargs -r sed -i 's/<attr name="android:lStar"\/>//g; /android:lStar=/d'
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FW" "${res_args[@]}" \
  -J "$T/gen" --extra-packages "$extra" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
echo "aar.sh: $(ls "$T"/aar/main/*.aar "$T"/aar/test/*.aar | wc -l) AARs, R for ${#pkgs[@]} packages"
