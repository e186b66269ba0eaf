#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by the pom at generate-sources.
# Input: the AARs that the dependency plugin copied to target/aar-files.
# Output: target/aar-classes (the AARs' classes, for javac and the tests), R.java for the app and
# every library package plus BuildConfig.java (target/generated-sources), target/resources.ap_ and
# com/android/tools/test_config.properties, which point Robolectric at the linked resources.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"

rm -rf "$target/aar" "$target/aar-classes" "$target/aar-res" "$target/assets" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/aar-classes" "$target/aar-res" "$target/assets" "$target/generated-sources/r" \
         "$target/generated-sources/buildconfig/org/ralretor/volngo/dev"

res_args=()
support_res=()
packages=()
for file in "$target"/aar-files/*.aar; do
    name=$(basename "$file" .aar)
    aar=$target/aar/$name/
    unzip -q -o "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qq -o "$jar" -d "$target/aar-classes" -x 'META-INF/*'
        # Service registrations (ACRA finds its plugins by them) are merged, not overwritten.
        rm -rf "$target/services" && unzip -qq -o "$jar" 'META-INF/services/*' -d "$target/services" 2>/dev/null || continue
        mkdir -p "$target/aar-classes/META-INF/services"
        for service in "$target"/services/META-INF/services/*; do
            cat "$service" >> "$target/aar-classes/META-INF/services/$(basename "$service")"
        done
    done
    # The libraries' assets (fonts of the date picker) are merged beside the app's own.
    [ -d "$aar/assets" ] && cp -r "$aar/assets/." "$target/assets/"
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        cp -r "$aar/res" "$target/aar-res/$name"
        # aapt v1 reads ids declared as <item type="id">, not the later <id name="..."/> form.
        find "$target/aar-res/$name" -path '*/values*/*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        # aapt takes the first of equal names: the old support libraries, which a few libraries
        # still need beside androidx, come last.
        case $name in
            com.android.support.*) support_res+=(-S "$target/aar-res/$name") ;;
            *) res_args+=(-S "$target/aar-res/$name") ;;
        esac
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

# The support libraries declare attributes that androidx declares again in other formats, which
# aapt refuses: their own declarations of those are dropped, so androidx's stand for both.
python3 - "$target/aar-res" <<'EOT'
import glob, os, sys, xml.etree.ElementTree as ET
root = sys.argv[1]
support = glob.glob(os.path.join(root, 'com.android.support.*', 'values*', '*.xml'))
defined = set()
for path in set(glob.glob(os.path.join(root, '*', 'values*', '*.xml'))) - set(support):
    for attr in ET.parse(path).getroot().iter('attr'):
        if attr.get('format') or len(attr):
            defined.add(attr.get('name'))
for path in support:
    tree = ET.parse(path)
    changed = False
    for parent in tree.getroot().iter():
        for attr in list(parent.findall('attr')):
            if attr.get('name') in defined and (attr.get('format') or len(attr)):
                if parent.tag == 'declare-styleable':
                    attr.attrib.pop('format', None)
                    for child in list(attr):
                        attr.remove(child)
                else:
                    parent.remove(attr)
                changed = True
    if changed:
        tree.write(path, encoding='utf-8', xml_declaration=True)
EOT

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" -A "$target/assets" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" "${support_res[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"

cat > "$target/generated-sources/buildconfig/org/ralretor/volngo/dev/BuildConfig.java" <<EOT
package org.ralretor.volngo.dev;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "org.ralretor.volngo.dev";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = $(sed -n -E 's/.*android:versionCode="([0-9]+)".*/\1/p' src/main/AndroidManifest.xml | head -n 1);
    public static final String VERSION_NAME = "$(sed -n -E 's/.*android:versionName="([^"]+)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)";
}
EOT

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=org.ralretor.volngo.dev
EOT
