#!/usr/bin/env bash
# Build step of the pom: expands the AARs that Maven copied (classes.jar onto the class path,
# res/ for aapt), then runs aapt for the R classes and the resource apk that Robolectric loads.
set -e
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

expand() {
  for aar in "$target/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/x/$(basename "$aar" .aar)"
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
    mkdir -p "$2"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*'; fi
    done
  done
}
expand main "$target/classes"
expand test "$target/aar-test-classes"

res="-S $base/src/main/res"
for lib in actionbarsherlock-4.4.0 support-compat-28.0.0; do
  res="$res -S $target/aar/x/$lib/res"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" $res -A "$base/src/main/assets" \
  --extra-packages com.actionbarsherlock:android.support.compat:com.orange.d4m.actionbar:com.orange.d4m.widget:com.orange.d4m.d4m_search_view:com.orange.d4m.theme \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
