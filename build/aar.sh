#!/bin/bash
# Unpacks each AAR that Maven copied to target/aar: its classes into target/classes, its res into
# target/aar-x/<name>/res; then aapt builds R (target/generated-sources/r) and target/resources.ap_.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
RES_ARGS=()
PKGS=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
  fi
  if [ -f "$dir/classes.jar" ]; then
    (cd $T/classes && jar xf "../../$dir/classes.jar") && find $T/classes/META-INF -mindepth 1 -maxdepth 1 ! -name services -exec rm -rf {} +
  fi
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "../../$j"); done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r ${EXTRA:+--extra-packages $EXTRA} -F $T/resources.ap_
