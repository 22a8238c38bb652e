#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project's root.
# Takes React Native's aar from its npm package, puts the classes of every AAR in target/aars
# on the class path (target/classes), and has aapt make R and the resource apk that Robolectric reads.
set -euo pipefail
rn_version=$1
target=target
framework=/usr/share/android-framework-res/framework-res.apk

# React Native: its npm package holds a Maven repository in android/.
rn_aar=$target/aars/react-native-$rn_version.aar
if [ ! -f "$rn_aar" ]; then
  rm -rf $target/rn && mkdir -p $target/rn
  (cd $target/rn && npm pack --silent "react-native@$rn_version" >/dev/null \
    && tar xzf "react-native-$rn_version.tgz" "package/android/com/facebook/react/react-native/$rn_version/react-native-$rn_version.aar")
  cp "$target/rn/package/android/com/facebook/react/react-native/$rn_version/react-native-$rn_version.aar" "$rn_aar"
fi

# Classes and resources of each AAR.
mkdir -p $target/classes $target/aar-res
res_args=() packages=()
for aar in $target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out=$target/aar-res/$name
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    (cd "$out" && jar xf "../../../$aar")
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$jar" ] && (cd $target/classes && jar xf "../../$jar" && rm -rf META-INF)
    done
  fi
  if [ -d "$out/res" ]; then
    res_args+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done

# The project's own packages that use R.
packages+=(com.torverex.report com.torverex.push com.torverex.text com.torverex.bi.table com.torverex.checkbox
  com.torverex.photopicker com.torverex.share com.torverex.splashscreen com.torverex.trigger com.torverex.oem)
extra=$(IFS=:; echo "${packages[*]}")

# The build's time, that FCTConfigurationManager reports as packageTime.
mkdir -p $target/generated-res/values
cat > $target/generated-res/values/build_time.xml <<EOF
<resources><string name="fr_build_time">$(date '+%Y-%m-%d %H:%M:%S')</string></resources>
EOF

mkdir -p $target/generated-sources/r $target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res -S $target/generated-res "${res_args[@]}" \
  -A src/main/assets -I $framework -J $target/generated-sources/r -F $target/resources.ap_

cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
EOF
