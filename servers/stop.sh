#!/usr/bin/env bash
# Stops what servers/start.sh started.
cd "$(dirname "$0")/../target/servers" 2>/dev/null || exit 0
for f in prosody.run.pid backend.run.pid; do
    [ -f "$f" ] && kill "$(cat "$f")" 2>/dev/null
    rm -f "$f"
done
exit 0
