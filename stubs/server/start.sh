#!/bin/sh
# Starts the API server stand-in (server.py) in the background and waits until it answers.
# Ports: STANDIN_HTTP_PORT (default 80) and STANDIN_HTTPS_PORT (default 443). Stop it with stop.sh.
cd "$(dirname "$0")" || exit 1
mkdir -p out
if [ -f out/server.pid ] && kill -0 "$(cat out/server.pid)" 2>/dev/null; then
  echo "stand-in already running (pid $(cat out/server.pid))"; exit 0
fi
nohup python3 -u server.py >out/server.log 2>&1 &
echo $! >out/server.pid
for i in $(seq 150); do
  if python3 -c 'import socket, sys; [socket.create_connection(("127.0.0.1", int(p)), 1).close() for p in sys.argv[1:]]' \
      "${STANDIN_HTTP_PORT:-80}" "${STANDIN_HTTPS_PORT:-443}" 2>/dev/null; then
    echo "stand-in running (pid $(cat out/server.pid))"; exit 0
  fi
  kill -0 "$(cat out/server.pid)" 2>/dev/null || break
  sleep 0.2
done
echo "stand-in did not start; see $(pwd)/out/server.log" >&2
exit 1
