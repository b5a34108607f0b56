#!/bin/bash
# Mirrors src/main/java and stubs/ into target/src/main and target/src/stubs (hard links, rebuilt every run,
# so deleted files vanish too). Kotlin and javac compile target/src.
set -euo pipefail
cd "$(dirname "$0")/.."
# Classes compiled after R in the last run (own Kotlin/Java, tests) go, so deleted sources leave no stale classes.
mkdir -p target/test-classes
if [ -f target/classes.stamp ]; then find target/classes target/test-classes -type f -newer target/classes.stamp -delete; fi
rm -rf target/src
mkdir -p target/src/main target/src/stubs
cp -al src/main/java/. target/src/main/ 2>/dev/null || cp -a src/main/java/. target/src/main/
if [ -d stubs ]; then cp -al stubs/. target/src/stubs/ 2>/dev/null || cp -a stubs/. target/src/stubs/; fi
echo "mirror-src: target/src ready"
