#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by pom.xml in generate-sources:
# unpacks the AARs (classes into target/classes, res for aapt), makes R and target/resources.ap_
# with Debian's aapt, Robolectric's test_config.properties, and the backend stand-in's certificates.
set -euo pipefail
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/aar/x $T/generated-sources/r $T/test-classes/com/android/tools $T/standin
res_args=(); pkgs=()
for aar in $T/aar/files/*.aar; do
  name=$(basename "$aar" .aar); x=$T/aar/x/$name
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -q -o "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -x 'META-INF/*' -d $T/classes
    for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d $T/classes; done
    # aapt (not aapt2) knows ids only as <item type="id" name="x"/>
    [ -d "$x/res" ] && find "$x/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    touch "$x/.done"
  fi
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    res_args+=(-S "$x/res")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$FRAMEWORK_RES" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.telvator.telvator
PROPS
# A self-signed certificate for the backend stand-in, naming every host of stubs/server/hosts
if [ ! -f $T/standin/trust.p12 ]; then
  san=$(grep -v '^#' stubs/server/hosts | head -n 1 | tr ' ' '\n' | tail -n +2 | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" \
    -ext "SAN=$san,ip:127.0.0.1" -keystore $T/standin/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias stand-in -keystore $T/standin/server.p12 -storepass changeit -file $T/standin/stand-in.pem
  keytool -importcert -noprompt -alias stand-in -file $T/standin/stand-in.pem -keystore $T/standin/trust.p12 -storetype PKCS12 -storepass changeit
fi
