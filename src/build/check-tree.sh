#!/usr/bin/env bash
# Whole-tree check: compiles every source file of the app (src/main/java, the first commit's files
# and the added ones, whether the pom leaves them out or not, plus the library stand-ins under
# stubs/) against the build's class path, and prints the number of errors per file and in all.
# It never fails: it shows how far the tree is from compiling whole.
#   bash src/build/check-tree.sh            # per-file counts, most errors first
#   bash src/build/check-tree.sh -v FILE    # also the errors of the files whose path contains FILE
#   BUILD_DIR=target-x bash src/build/check-tree.sh   # in another build directory (runs side by side)
set -uo pipefail
cd "$(dirname "$0")/../.."
show=${2:-}
build=$(mkdir -p "${BUILD_DIR:-target}" && cd "${BUILD_DIR:-target}" && pwd)
out=$build/tree-check
rm -rf "$out/classes"
mkdir -p "$out/classes"
# AARs unpacked into the build's classes, R.java generated, the class path written
mvn -B -ntp -q -Dbuild.dir="$build" generate-sources dependency:build-classpath \
    -Dmdep.outputFile="$out/classpath.txt" -Dmdep.includeScope=provided >"$out/mvn.log" 2>&1 \
    || { cat "$out/mvn.log"; exit 0; }
find src/main/java stubs/libs "$build/generated-sources/r" -name '*.java' 2>/dev/null > "$out/sources.txt"
javac -J-Xmx4g -nowarn -proc:none -encoding UTF-8 --release 8 -Xmaxerrs 1000000 -XDshould-stop.ifError=FLOW \
      -cp "$(cat "$out/classpath.txt"):$build/classes" -d "$out/classes" @"$out/sources.txt" \
      >"$out/javac.log" 2>&1
grep -oE '^[^ :]+\.java:[0-9]+: error:' "$out/javac.log" | sed -E 's/:[0-9]+: error://' \
    | sort | uniq -c | sort -rn > "$out/errors-per-file.txt"
cat "$out/errors-per-file.txt"
total=$(awk '{s+=$1} END {print s+0}' "$out/errors-per-file.txt")
files=$(wc -l < "$out/errors-per-file.txt")
echo "whole-tree check: $total errors in $files of $(wc -l < "$out/sources.txt") files (log: $out/javac.log)"
if [ -n "$show" ]; then grep -A2 -- "$show" "$out/javac.log"; fi
exit 0
