#!/usr/bin/env bash
# Packages the app's resources with Debian's aapt (aapt 1) into target/app.ap_, each resource at
# exactly the id that the committed R.java gives it, and writes the R class of the menudrawer
# library (its AAR holds none). Run by Maven in generate-sources; needs the AARs unpacked.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
RES=src/main/res
MD=$T/aar/menudrawer/res
GEN=$T/res-gen
R_JAVA=src/main/java/com/raltafen/quizi/R.java
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN" "$T/r-out"
mkdir -p "$GEN/values" "$T/r-out" "$T/generated-sources/menudrawer-r"

# Every "type name" that the resource folders define.
defined() {
  for dir in "$RES"/*/ "$MD"/*/; do
    type=$(basename "$dir"); type=${type%%-*}
    [ "$type" = values ] && continue
    for f in "$dir"*; do [ -f "$f" ] && n=$(basename "$f") && echo "$type ${n%%.*}"; done
  done
  cat "$RES"/values/*.xml "$MD"/values/*.xml | tr '\n' ' ' | sed 's/<!--[^>]*-->//g' \
    | grep -oE '<(string|color|integer|dimen|bool|style|attr|drawable|string-array|integer-array|array|plurals|item)( [^>]*)?>' \
    | while read -r tag; do
        name=$(sed -nE 's/.* name="([^"]*)".*/\1/p' <<<"$tag")
        [ -z "$name" ] || [[ "$name" == *:* ]] && continue
        type=$(sed -E 's/^<([a-z-]+).*/\1/' <<<"$tag")
        if [ "$type" = item ]; then
          type=$(sed -nE 's/.* type="([^"]*)".*/\1/p' <<<"$tag"); [ -z "$type" ] && continue
        fi
        case $type in string-array|integer-array) type=array;; esac
        echo "$type $name"
      done
  # ids made with @+id in layouts are declared as id items too (aapt wants that for public ids)
  { grep -rhoE '@\+id/[A-Za-z0-9_$]+' "$RES" || true; } | sed 's|@+id/|id |'
}
defined | sort -u > "$T/res-defined.txt"

# "type name id" from R.java (styleables aside)
awk '/static final class/ {t=$5} /static final int [A-Za-z0-9_$]+=0x/ {
       sub(/;.*/, ""); split($5, a, "="); print t, a[1], a[2] }' "$R_JAVA" > "$T/res-r.txt"

{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_$]+' "$RES" || true; } | sed 's|@+id/||' | sort -u \
    | while read -r id; do grep -qE "name=\"$id\"[^>]*type=\"id\"|type=\"id\"[^>]*name=\"$id\"" "$RES"/values/*.xml "$MD"/values/*.xml \
        || echo "  <item type=\"id\" name=\"$id\"/>"; done
  awk 'NR==FNR { key=$1 " " $2; gsub(/\./, "_", key); want[key]=$2; next }
       ($1 " " $2) in want { printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, want[$1 " " $2], $3 }' \
    "$T/res-defined.txt" "$T/res-r.txt"
  # The menudrawer classes hold its styleable indexes inlined, so its attrs that R.java lacks follow
  # the others, in the order of the library's own R.txt.
  max=$(awk '$1 == "attr" { print $3 }' "$T/res-r.txt" | sort | tail -1)
  awk 'NR==FNR { if ($1 == "attr") have[$2] = 1; next } $2 == "attr" && !($3 in have) { print $4, $3 }' \
      "$T/res-r.txt" "$T/aar/menudrawer/R.txt" | sort | while read -r _ name; do
    max=$(printf '0x%08x' $((max + 1))); echo "  <public type=\"attr\" name=\"$name\" id=\"$max\"/>"
  done
  echo '</resources>'
} > "$GEN/values/public.xml"

aapt package -f -M src/main/AndroidManifest.xml -S "$GEN" -S "$RES" -S "$MD" --auto-add-overlay \
  -A src/main/assets -I "$FRAMEWORK" -F "$T/app.ap_" -m -J "$T/r-out" --extra-packages net.simonvt.menudrawer
rm -rf "$T/generated-sources/menudrawer-r/net"
mkdir -p "$T/generated-sources/menudrawer-r/net/simonvt/menudrawer"
cp "$T/r-out/net/simonvt/menudrawer/R.java" "$T/generated-sources/menudrawer-r/net/simonvt/menudrawer/"
