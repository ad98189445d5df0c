#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes; Robolectric's own AARs in target/test-classes), and has Debian's aapt make R
# for the app and the libraries, the resource package target/app.ap_ and the
# test_config.properties through which Robolectric finds them.
# Usage: tools/android-res.sh FRAMEWORK_RES_APK    (run from the project's folder)
set -euo pipefail
framework=$1
t=$PWD/target
x=$t/aar-unpacked
rm -rf "$x" "$t/generated-sources/r"
mkdir -p "$x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

for aar in "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$t/classes
    [ -f "$t/aar/main/$name.aar" ] || out=$t/test-classes
    unzip -q -o "$aar" -d "$x/$name"
    for jar in "$x/$name/classes.jar" "$x/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
done

# Debian's aapt rejects some of the libraries' resource XML as shipped; these rewrites of the
# unpacked copies let it link.
find "$x" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
find "$x" -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

# Dependents before their dependencies: the first folder given wins where two define a resource.
order="material glide gifdecoder shimmer preference appcompat appcompat-resources viewpager2
recyclerview constraintlayout cardview coordinatorlayout transition dynamicanimation fragment
activity legacy-support-core-utils drawerlayout viewpager customview vectordrawable-animated
vectordrawable core"
res=(-S src/main/res)
packages=()
for name in $order $(ls "$x"); do
    case " ${seen:-} " in *" $name "*) continue ;; esac
    seen="${seen:-} $name"
    [ -f "$t/aar/main/$name.aar" ] || continue
    [ -d "$x/$name/res" ] && [ -n "$(ls -A "$x/$name/res")" ] && res+=(-S "$x/$name/res")
    if [ -s "$x/$name/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/$name/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/app.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=move.app.sd
PROPS
