#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) with the build folder as $1.
# Unpacks the AARs that Maven resolved (it has no AAR support), compiles the app's and the
# libraries' resources with Debian's aapt into R sources and a resource apk for Robolectric,
# and makes the hosts file and key store that point the app's host names at the stand-in server.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # aar, folder its classes go to
    local dir="$target/aar/$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -qo "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

main=$(tr ':' '\n' < "$target/aars-main.txt")
for aar in $main; do unpack "$aar" "$target/classes"; done
for aar in $(tr ':' '\n' < "$target/aars-test.txt"); do
    grep -qxF "$aar" <<< "$main" || unpack "$aar" "$target/test-classes"
done

# the libraries whose res/ holds anything, each with the package its R lives in
res=(-S "$root/src/main/res")
packages=()
for aar in $main; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.quariro.abkareno
EOF

# the stand-in server (stubs/server) answers the app's host names on this machine
standin="$target/stand-in"
mkdir -p "$standin"
{
    echo "127.0.0.1 localhost app-server.example payments-api.example payments.example billing.example"
    echo "127.0.0.1 $(uname -n)"
} > "$standin/hosts"
if [ ! -f "$standin/keystore.p12" ]; then
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
        -ext SAN=dns:app-server.example,dns:billing.example,dns:payments.example,dns:payments-api.example \
        -keystore "$standin/keystore.p12" -storetype PKCS12 -storepass standin -keypass standin 2>/dev/null
fi
