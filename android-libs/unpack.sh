#!/usr/bin/env bash
# Puts every library's classes into target/classes (this module's jar) and keeps each AAR's res/,
# manifest and package name under target/aar/<name> for aapt.
set -e
target=$1
cd "$target"
mkdir -p classes aar
for f in deps/*.jar; do unzip -qqo "$f" -d classes; done
for f in deps/*.aar; do
    name=$(basename "$f" .aar)
    dir=aar/$name
    [ -d "$dir" ] && continue
    mkdir -p "$dir/x"
    unzip -qqo "$f" -d "$dir/x"
    [ -f "$dir/x/classes.jar" ] && unzip -qqo "$dir/x/classes.jar" -d classes
    for j in "$dir"/x/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d classes; done
    cp "$dir/x/AndroidManifest.xml" "$dir/"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 > "$dir/package"
    if [ -d "$dir/x/res" ] && [ -n "$(ls -A "$dir/x/res")" ]; then
        mv "$dir/x/res" "$dir/res"
        # aapt v1 does not take the <id name="x"/> shorthand.
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
    fi
    rm -rf "$dir/x"
done
# Signature files of single jars are wrong for the merged one.
rm -f classes/META-INF/*.SF classes/META-INF/*.RSA classes/META-INF/*.DSA
