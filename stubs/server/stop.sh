#!/bin/sh
# Stops the API server stand-in started by start.sh.
cd "$(dirname "$0")" || exit 1
[ -f out/server.pid ] || { echo "stand-in not running"; exit 0; }
pid=$(cat out/server.pid)
kill "$pid" 2>/dev/null
while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
rm -f out/server.pid
echo "stand-in stopped"
