#!/bin/bash
# Copies the files named in build/sources/*.list to target/listed-src (the build compiles those alone).
# Unpacks each AAR (classes into target/classes, res/ for aapt), then makes R.java (app and each library package with resources) and the resources apk for Robolectric
# from src/main/res and the unpacked AARs' res/, with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/listed-src; mkdir -p $T/listed-src $T/classes
grep -hv '^#' build/sources/*.list | sed '/^\s*$/d' | sort -u | (cd src/main/java && xargs -r cp --parents -t ../../../$T/listed-src)
fresh=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$a" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    [ "$n" != support-compat ] || rm -rf "$d/res"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d $T/classes 2>/dev/null || true
    done
    fresh+=("$d")
  fi
done
withres=()
for d in "${fresh[@]}"; do [ -d "$d/res" ] && withres+=("$d"); done
[ ${#withres[@]} -eq 0 ] || python3 build/fixres.py $FW "${withres[@]}"
for d in "${fresh[@]}"; do touch "$d/.done"; done
res=(-S src/main/res)
pkgs=com.cyrotia.audioguide2
for d in $T/aar/*/; do
  if [ -d "$d/res-fixed" ] && [ -n "$(ls -A "$d/res-fixed")" ]; then
    res+=(-S "$d/res-fixed")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$p"
  fi
done
mkdir -p $T/generated-sources/r
# Assets: src/main/assets and, as the APK packager merges them, the assets/ of the VTM themes jar (map themes,
# unpacked by the pom into target/vtm-themes)
rm -rf $T/assets; mkdir -p $T/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
cp -r $T/vtm-themes/assets/. $T/assets/
assets=(-A $T/assets)
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I $FW --auto-add-overlay --no-version-vectors --extra-packages "$pkgs" -F $T/resources.ap_
# aapt v1 drops android:lStar (API 31) from the styleables; androidx reads it through the app attr lStar's index
python3 - $T/generated-sources/r <<'PY'
import os, re, sys
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        p = os.path.join(root, f)
        s = open(p).read()
        t = re.sub(r'(\s*public static (?:final )?int (\w+)_lStar\s*=\s*(\d+);)',
                   lambda m: m.group(1) if (m.group(2) + '_android_lStar') in s
                   else m.group(1) + ' public static final int ' + m.group(2) + '_android_lStar=' + m.group(3) + ';', s)
        if t != s:
            open(p, 'w').write(t)
PY
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cyrotia.audioguide
P
echo "android_merged_assets=$PWD/$T/assets" >> $T/test-classes/com/android/tools/test_config.properties
true
