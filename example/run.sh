#!/usr/bin/env bash
# Starts the stand-in ad server on port $1 (8099), runs the example host against it, stops the server.
# Of the host's output it shows its own lines (host:, listener:); the server prints what it receives.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${1:-8099}
java stubs/java/adserver/AdServer.java "$port" stubs/data &
server=$!
trap 'kill $server' EXIT
for i in $(seq 60); do (echo > /dev/tcp/localhost/$port) 2>/dev/null && break; sleep 0.5; done
mvn -B -q -ntp test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false -Dad.server=http://localhost:$port/ | grep -E '(host|listener): '
