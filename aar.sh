#!/bin/sh
# Android step for a Maven build, run by exec-maven-plugin in generate-sources.
#   sh aar.sh <app package> [<more R packages, colon-separated>]
# src/main/java is laid out in target/src.
# Inputs (written just before by maven-dependency-plugin:build-classpath, in Maven's dependency order):
#   target/aars-main.txt  compile+runtime AARs   target/aars-test.txt  all AARs incl. test scope
# Does: unpacks every AAR into target/aars/<name>/, unpacks its classes.jar (+ libs/*.jar) into
# target/classes (main) or target/test-classes (test-only AARs), then runs Debian's aapt once over
# app res + all AAR res (overlays) -> target/app.ap_ (what Robolectric loads) and R.java for the app
# package and every AAR package -> target/generated-sources/r.
set -eu
PKG=$1
B=$PWD/target
rm -rf "$B/src"; mkdir -p "$B/src"; cp -al src/main/java/. "$B/src/"
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$B/aars" "$B/classes" "$B/test-classes" "$B/generated-sources/r"
MAIN=$(tr ':' ' ' < "$B/aars-main.txt")
ALL=$(tr ':' ' ' < "$B/aars-test.txt")
RES=""; PKGS=":${2:-}"
for aar in $ALL; do
  g=$(dirname "$(dirname "$(dirname "$aar")")")        # .../<group path>/<artifact>/<version>/x.aar
  d=$B/aars/$(basename "$g").$(basename "$aar" .aar)   # e.g. test.core-1.7.0 vs core.core-1.6.0
  case " $MAIN " in *" $aar "*) dest=$B/classes; main=1 ;; *) dest=$B/test-classes; main=0 ;; esac
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")          # 'jar' is in every JDK; unzip may not be installed
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && jar xf "$j")
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    # aapt (v1) can't read two aapt2-isms found in AAR values: <id name=".."/> and a format on android: attrs
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # aapt (v1) rejects a forward @id/x in a layout: declare every id of the AAR's R.txt up front
    [ -d "$d/res" ] && [ -f "$d/R.txt" ] && { mkdir -p "$d/res/values"; { echo '<resources>';
      awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' "$d/R.txt"; echo '</resources>'; } > "$d/res/values/aapt1-ids.xml"; }
    touch "$d/.done"
  fi
  [ $main = 1 ] || continue
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  case ":$PKGS:" in *":$p:"*) ;; *) [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS="$PKGS:$p" ;; esac
done
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
# first -S wins: app res, then AAR res in Maven dependency order; --auto-add-overlay lets later dirs add new names
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS -I "$FW" \
  -J "$B/generated-sources/r" -F "$B/app.ap_" --extra-packages "${PKGS#:}"
