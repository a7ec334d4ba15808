#!/usr/bin/env bash
# Stops what start.sh started.
cd "$(dirname "$0")"
DATA=$PWD/.data
[ -f "$DATA/parse-server.pid" ] && kill "$(cat "$DATA/parse-server.pid")" 2>/dev/null
[ -d "$DATA/pg" ] && su postgres -s /bin/sh -c "$(ls -d /usr/lib/postgresql/*/bin | tail -n 1)/pg_ctl -D $DATA/pg -m fast stop" > /dev/null 2>&1
exit 0
