#!/usr/bin/env bash
# Links the project's res/ with every library's res/ (Debian's aapt), giving R for the SDK and for each
# library package, the resource table Robolectric loads, and the TLS key and host names of the backend
# stand-in used by the tests and the start command (bound to the loopback address given second).
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
libs=$root/android-libs/target/aar
mkdir -p "$target/generated-sources/r" "$target/test-config/com/android/tools" "$target/fx/res/values" "$target/stub"

# API 29's framework-res.apk lacks android:lStar (API 31), which androidx.core names: a one-attribute
# framework extension gives it its platform id.
cat > "$target/fx/AndroidManifest.xml" <<'X'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
X
cat > "$target/fx/res/values/attrs.xml" <<'X'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
X
aapt package -f -x -M "$target/fx/AndroidManifest.xml" -S "$target/fx/res" -F "$target/fx/ext.apk"

rm -f "$target/resources.ap_"
res=""; pkgs=""
for d in "$libs"/*/; do
    [ -d "$d/res" ] && res="$res -S $d/res"
    # androidx.cardview.R is hand-written in src/main/java.
    [ "$(cat "$d/package")" = androidx.cardview ] || pkgs="$pkgs:$(cat "$d/package")"
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -A "$root/src/main/assets" $res \
    -I /usr/share/android-framework-res/framework-res.apk -I "$target/fx/ext.apk" \
    -J "$target/generated-sources/r" --extra-packages "${pkgs#:}" -F "$target/resources.ap_" 2>&1 \
    | grep -v 'nothing matches overlay\|ResourceType W' || true
[ -f "$target/resources.ap_" ]

cat > "$target/test-config/com/android/tools/test_config.properties" <<X
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.sylavik.games.sdk
X

hosts="gateway api collection pay pay-test privacy useragreement help"
: > "$target/stub/hosts"
san=""
for h in $hosts; do echo "$2 $h.sdkhost.example" >> "$target/stub/hosts"; san="$san,dns:$h.sdkhost.example"; done
if [ ! -f "$target/stub/stub.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=sdkhost.example \
        -ext "SAN=${san#,}" -keystore "$target/stub/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit
fi
