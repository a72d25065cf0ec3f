#!/usr/bin/env bash
# The start command: builds the program and its test classes, then runs it under Robolectric
# (the Android host here) through the manifest's Application class and launcher activity.
# Steps come from the file named as the first argument, or from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile
[ target/test.classpath -nt pom.xml ] ||
  mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath
# "watch" as the first argument starts the watch program at its own activity instead.
START_ACTIVITY=()
if [ "${1:-}" = watch ]; then
  START_ACTIVITY=(-Dstart.activity=com.draratro.wearableapp.MainActivity -Dstart.qualifiers=watch)
  shift
fi
exec java -Xmx3g "${START_ACTIVITY[@]}" -Drobolectric.usePreinstrumentedJars=false \
  --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.math=ALL-UNNAMED \
  --add-opens java.base/java.net=ALL-UNNAMED --add-opens java.base/java.text=ALL-UNNAMED --add-opens java.base/java.util.concurrent=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
  com.draratro.tvsideview.start.StartProgram "$@"
