#!/usr/bin/env bash
# Starts the app the way a user meets it, in its host here (Robolectric), against the API/Luna
# stand-in of stubs/server.  Usage: start/start.sh [PUSH.json [TAP]]
#   PUSH.json: a push as FCM delivers it ({"from": ..., "data": {...}}), delivered to FcmListenerService
#   TAP: "notification", or the title of one of its actions, to tap on the posted notification
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${STANDIN_PORT:-18089}
mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
    -Dmdep.outputFile=target/standin.classpath -Dmdep.includeArtifactIds=gson >/dev/null
java -cp "$(cat target/standin.classpath)" stubs/server/StandInServer.java "$PORT" stubs/server/data &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapp.api.url="http://127.0.0.1:$PORT/api/" -Dapp.luna.url="http://127.0.0.1:$PORT" \
    -Dstart.push="${1:+$(realpath "$1")}" -Dstart.tap="${2:-}"
