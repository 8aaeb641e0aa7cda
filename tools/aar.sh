#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aars on the class paths, and runs
# Debian's aapt to make R (the app, each AAR package with resources, the ekwplugins plug-in)
# and target/resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
res_args=()
packages=()
for scope_dir in "$t"/aars/*; do
  [ -d "$scope_dir" ] || continue
  case "$(basename "$scope_dir")" in test) dest="$t/test-classes" ;; *) dest="$t/classes" ;; esac
  for aar in "$scope_dir"/*.aar; do
    [ -f "$aar" ] || continue
    u="$t/aar-unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$u"
    for jar in "$u"/classes.jar "$u"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || unzip -qo "$jar" -d "$dest"
    done
    if [ -d "$u/res" ] && [ -s "$u/R.txt" ]; then
      # aapt v1 reads neither <id name="x"/> nor format= on an android: attr in a declare-styleable.
      find "$u/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[ ]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+") format="[^"]+"#\1#g' \
        -e 's#<attr format="[^"]+" (name="android:[^"]+")#<attr \1#g' {} +
      res_args+=(-S "$u/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$u/AndroidManifest.xml" | head -1)")
    fi
  done
done
packages+=(com.lanvifen.ekwplugins)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra"
# aapt v1 refuses asset names that are not ASCII, so the assets go into the package here.
python3 - "$t/resources.ap_" <<'PY'
import os, sys, zipfile
with zipfile.ZipFile(sys.argv[1], "a", zipfile.ZIP_DEFLATED) as z:
    for root, _, files in os.walk("src/main/assets"):
        for name in files:
            path = os.path.join(root, name)
            z.write(path, "assets/" + os.path.relpath(path, "src/main/assets"))
PY
