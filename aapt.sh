#!/bin/bash
# Unpacks the AAR libraries, puts their classes beside the app's and their assets with the app's (src/main/assets), pins the resource numbers that the
# code holds in its id-holder classes (res/values/public.xml, made here), and compiles the app's and
# the libraries' resources with aapt into <build dir>/resources.ap_ and R.java sources.
set -e
BASE="$(cd "$(dirname "$0")" && pwd)"
B="${1:-$BASE/target}"
mkdir -p "$B/classes"
cd "$B"
S=(); P=()
rm -rf assets; mkdir -p assets
for f in aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../${f##*/}")
  [ -f "$d/classes.jar" ] && (cd classes && unzip -qo "../$d/classes.jar" -x 'META-INF/MANIFEST.MF')
  if [ -d "$d/res" ]; then
    sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values/values.xml 2>/dev/null || true
    S+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." assets/
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
cp -r "$BASE/src/main/assets/." assets/
# public.xml: every `static final int name = number;` of the holders, typed by the number's type byte. Attrs
# (0x7f04...) are left out: Debian's aapt must give attr type 1 ("First type is not attr!").
J="$BASE/src/main/java"
mkdir -p pinned/values
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  cat "$J/app/res/ResourceIds.java" "$J/app/pool/PoolingTags.java" "$J/app/resources/ResourceIds.java" \
      "$J"/app/resources/ids/AttrIds.java "$J"/app/resources/ids/DimenIds.java \
      "$J"/app/slider/DimenResources.java "$J"/app/slider/DrawableResources.java "$J"/app/theme/*.java |
  sed -n -E 's/.*static final int ([A-Za-z0-9_]+) *= *(0x[0-9a-fA-F]+|[0-9]+);.*/\1 \2/p' |
  while read -r name num; do
    n=$((num)); t=$(( (n >> 16) & 255 ))
    case $t in 7) ty=dimen;; 8) ty=drawable;; 10) ty=id;; 19) ty=style; name=${name//_/.};; *) continue;; esac
    printf '%s %s 0x%08x\n' "$ty" "$name" "$n"
  done | sort -u -k1,2 | while read -r ty name hex; do
    [ "$ty" = id ] && echo "  <item type=\"id\" name=\"$name\"/>"
    echo "  <public type=\"$ty\" name=\"$name\" id=\"$hex\"/>"
  done
  echo '</resources>'
} > pinned/values/public.xml
mkdir -p generated-sources/r
aapt package -f -m -M "$BASE/src/main/AndroidManifest.xml" -S pinned -S "$BASE/src/main/res" "${S[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -A assets -J generated-sources/r -F resources.ap_ \
  --extra-packages "$(IFS=:; echo "${P[*]}"):app.datepicker"
