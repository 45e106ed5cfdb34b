#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes), then runs
# Debian's aapt over the app's, the stand-ins' and the AARs' resources and over target/assets (the
# app's assets plus pdf.js): R for every package, target/resources.ap_ and Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
manifest=src/main/AndroidManifest.xml
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r
rm -rf $target/aar $target/assets
cp -r src/main/assets $target/assets
cp $target/pdfjs/META-INF/resources/webjars/pdfjs-dist/*/legacy/build/pdf{,.worker}.min.js $target/assets
res=(-S src/main/res -S stubs/res)
packages=(com.wuhenzhizao.titlebar)
for aar in $target/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $target/classes
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages+=("$package")
    # androidx res repeat support-compat's attributes with other formats: aapt refuses them
    if [ -d "$dir/res" ] && [[ $(basename "$aar") != androidx.* ]]; then
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay -M $manifest "${res[@]}" -A $target/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $target/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F $target/resources.ap_
# the sources hold com.mirelor.jhsalescloud.Manifest already
rm -f $target/generated-sources/r/com/mirelor/jhsalescloud/Manifest.java
cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$manifest
android_merged_assets=$PWD/$target/assets
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.mirelor.jhsalescloud
EOF
