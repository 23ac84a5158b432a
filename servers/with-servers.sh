#!/usr/bin/env bash
# Runs a command with the servers up: servers/with-servers.sh mvn test
cd "$(dirname "$0")/.."
servers/start.sh || { servers/stop.sh; exit 1; }
trap servers/stop.sh EXIT
"$@"
