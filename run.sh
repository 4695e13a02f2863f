#!/bin/bash
# Starts the stand-in API server (stubs/src/kxstub) and the MIDlet in MicroEmulator, in a window of
# a 240x320 phone; under Xvfb when there is no display. Arguments are Java options for the
# emulator, e.g. -Dkx.invoke.url=SHOW_STATUS; invocations are also read from this terminal, one a
# line (see README).
set -e
cd "$(dirname "$0")"
mvn -q -ntp compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=target/classes:$(cat target/cp.txt)
pids=
trap 'kill $pids 2>/dev/null' EXIT
java -cp "$CP" kxstub.ApiServer 8080 & pids="$!"
if [ -z "$DISPLAY" ]; then
  Xvfb :99 -screen 0 640x480x24 & pids="$pids $!"
  export DISPLAY=:99
fi
java -Dcom.sonyericsson.net.rat=3G -Dkx.invoke.stdin=true "$@" -cp "$CP" org.microemu.app.Main --propertiesjad kx.jad \
  --resizableDevice 240 320 --rms file --appclassloader system --quit com.sonyericsson.kx.KxMIDlet
