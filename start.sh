#!/bin/bash
# Builds the game, serves its code base folder on 127.0.0.1:$PORT and starts it in IcedTea-Web
# (javaws). The server stops when the game window closes.
set -e
cd "$(dirname "$0")"
PORT="${PORT:-8765}"
mvn -q -B -DskipTests package
python3 -m http.server "$PORT" --bind 127.0.0.1 --directory target/codebase >/dev/null 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
XDG_CONFIG_HOME="$PWD/host" javaws -Xnofork "http://127.0.0.1:$PORT/powerchips.jnlp"
