#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the support library's AARs (and of the
# test-only AARs) on the class path, and compiles the app's resources with theirs into R.java and
# target/resources.ap_, which Robolectric reads.
set -euo pipefail
t=target
rm -rf $t/aars
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
IFS=: read -ra main <<< "$(< $t/aars-main.txt)"
IFS=: read -ra all <<< "$(< $t/aars-all.txt)"
res=()
packages=()
i=0
for aar in "${all[@]}"; do
  i=$((i + 1))
  dir=$t/aars/$i
  unzip -qo "$aar" -d $dir
  out=$t/test-classes
  if [[ " ${main[*]} " == *" $aar "* ]]; then
    out=$t/classes
    if [ -n "$(ls -A $dir/res 2>/dev/null)" ]; then res+=(-S $dir/res); fi
    if [ -s $dir/R.txt ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)")
    fi
  fi
  for jar in $dir/classes.jar $dir/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
