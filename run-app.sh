#!/bin/sh
# The start command: builds if needed, then runs the app on Robolectric (native graphics, a
# 360x640dp phone) with the speaker and music-library stand-ins, reading AppDriver's commands from
# standard input, one a line, and printing the result of each. "./run-app.sh off" starts with the
# speaker switched off (out of reach until "speaker on").
cd "$(dirname "$0")" || exit 1
cp=target/test-classpath.txt
if [ ! -f $cp ] || [ -n "$(find pom.xml src stubs -newer $cp | head -n 1)" ]; then
  mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=$cp </dev/null >&2 || exit 1
fi
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:target/aar/monitor.jar:$(cat $cp)" com.sollatec.T60_LEDCube.AppDriver "$@"
