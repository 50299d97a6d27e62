#!/bin/bash
# Starts the database of the small working replacement of the company's back end, for running and
# testing the app here: Debian's MariaDB (package mariadb-server) on 127.0.0.1:13306, data under
# $RM_DB_DIR (default /tmp/rm-mariadb), user rmuser/rmpass with all privileges, and loads
# stubs/db/schema.sql and stubs/db/seed.sql (every run resets the databases to the seed).
# Safe to run twice: a server already running there is reused. Returns when the data is loaded.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${RM_DB_DIR:-/tmp/rm-mariadb}
SOCK=$DIR/mysqld.sock
PORT=13306
mkdir -p "$DIR"

if ! mariadb-admin --no-defaults -uroot -S "$SOCK" ping >/dev/null 2>&1; then
  if [ ! -d "$DIR/data/mysql" ]; then
    mariadb-install-db --no-defaults --user=root --datadir="$DIR/data" --lower-case-table-names=1 \
      --skip-test-db > "$DIR/install.log" 2>&1 || { cat "$DIR/install.log"; exit 1; }
  fi
  setsid nohup mariadbd --no-defaults --user=root --datadir="$DIR/data" --socket="$SOCK" \
    --pid-file="$DIR/mariadbd.pid" --port=$PORT --bind-address=127.0.0.1 --lower-case-table-names=1 \
    --log-error="$DIR/error.log" < /dev/null > "$DIR/out.log" 2>&1 &
  PID=$!
  for i in $(seq 1 60); do
    mariadb-admin --no-defaults -uroot -S "$SOCK" ping >/dev/null 2>&1 && break
    kill -0 $PID 2>/dev/null || break
    sleep 1
  done
  mariadb-admin --no-defaults -uroot -S "$SOCK" ping >/dev/null 2>&1 || { tail -n 20 "$DIR/error.log"; exit 1; }
fi

mariadb --no-defaults -uroot -S "$SOCK" <<'SQL'
DELETE FROM mysql.global_priv WHERE User = '';
FLUSH PRIVILEGES;
CREATE USER IF NOT EXISTS 'rmuser'@'localhost' IDENTIFIED BY 'rmpass';
CREATE USER IF NOT EXISTS 'rmuser'@'127.0.0.1' IDENTIFIED BY 'rmpass';
GRANT ALL PRIVILEGES ON *.* TO 'rmuser'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO 'rmuser'@'127.0.0.1';
SQL
mariadb --no-defaults -uroot -S "$SOCK" < "$HERE/schema.sql"
mariadb --no-defaults -uroot -S "$SOCK" < "$HERE/seed.sql"
echo "MariaDB ready on 127.0.0.1:$PORT (data in $DIR)"
