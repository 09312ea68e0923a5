#!/usr/bin/env bash
# Links the app's resources with Debian's aapt: unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path, writes target/app.apk and the R classes, and tells
# Robolectric where the manifest and the apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
PORT=${2:-18080}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r $T/fw-stub
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/fw-stub/res/values

res_args=() packages=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
  for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null; done
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# android:attr/lStar (API 31) is missing from Debian's framework-res (API 29).
cat > $T/fw-stub/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $T/fw-stub/res/values/values.xml <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $T/fw-stub/AndroidManifest.xml -S $T/fw-stub/res -I $FW -F $T/fw-stub/fw-stub.apk

# The manifest of this build names the SDK server stand-in's port of this build.
sed "s/127.0.0.1:18080/127.0.0.1:$PORT/g" src/main/AndroidManifest.xml > $T/AndroidManifest.xml

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -I $FW -I $T/fw-stub/fw-stub.apk \
  -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
  -F $T/app.apk -J $T/generated-sources/r 2>&1 | grep -v 'entry count inconsistent\|ResourceType W' || true
[ -f $T/app.apk ] || { echo "aapt failed" >&2; exit 1; }

# The project commits its own R for the app package and appcompat's string R.
rm -f $T/generated-sources/r/com/evlerel/wormobile/R.java
python3 - $T/generated-sources/r/androidx/appcompat/R.java <<'PY'
import re, sys
p = sys.argv[1]
s = open(p).read()
s = re.sub(r'\n    public static final class string \{.*?\n    \}\n', '\n', s, flags=re.S)
open(p, 'w').write(s)
PY

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(cd $T && pwd)/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/app.apk
android_custom_package=com.evlerel.wormobile
PROPS
