#!/usr/bin/env bash
# Starts the stand-in ad server on a free local port, runs the example host against it, stops the server.
set -eu
cd "$(dirname "$0")/.."
port=${1:-8099}
java stubs/java/adserver/AdServer.java "$port" stubs/data &
server=$!
trap 'kill $server' EXIT
for i in $(seq 60); do (echo > /dev/tcp/localhost/$port) 2>/dev/null && break; sleep 0.5; done
mvn -B -q -ntp test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false -Dad.server=http://localhost:$port/
