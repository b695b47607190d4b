#!/bin/bash
# Run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class paths, links the app's resources with theirs through Debian's aapt into
# R and target/resources.ap_, and tells Robolectric where those are.
set -e
shopt -s nullglob
t=target
for a in $t/aar/*.aar $t/test-aar/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
for j in $t/aar/*/classes.jar; do unzip -qo "$j" -d $t/classes; done
for j in $t/test-aar/*/classes.jar; do unzip -qo "$j" -d $t/test-classes; done
res=() packages=()
for d in $t/aar/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=($(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalnezo.getfuelprice
END
