#!/usr/bin/env bash
# Starts the app's backend on this machine: a throwaway PostgreSQL cluster (Debian's postgresql)
# on 127.0.0.1:5433 and parse-server on http://localhost:1337/parse/, then waits until it answers.
set -e
cd "$(dirname "$0")"
[ -d node_modules ] || npm install --no-audit --no-fund
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | tail -n 1)
DATA=$PWD/.data
./stop.sh
rm -rf "$DATA" && mkdir -p "$DATA" && chown postgres "$DATA"
as_postgres() { su postgres -s /bin/sh -c "$*"; }
as_postgres "$PGBIN/initdb -A trust -U postgres -D $DATA/pg" > "$DATA/initdb.log"
as_postgres "$PGBIN/pg_ctl -D $DATA/pg -l $DATA/postgres.log -w -o \"-p 5433 -k $DATA -c listen_addresses=127.0.0.1\" start"
as_postgres "$PGBIN/createdb -h 127.0.0.1 -p 5433 weltenix"
DATABASE_URI=postgres://postgres@127.0.0.1:5433/weltenix nohup node index.js > "$DATA/parse-server.log" 2>&1 &
echo $! > "$DATA/parse-server.pid"
for i in $(seq 60); do
  curl -sf http://localhost:1337/parse/health > /dev/null && exit 0
  sleep 1
done
cat "$DATA/parse-server.log"; exit 1
