#!/usr/bin/env bash
# Starts the local servers the tests and the README's examples use, all on 127.0.0.1:
# MariaDB with database "pm", user "pm" (password "pm") and the TSMODEL table, and RabbitMQ on 5672.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! mariadb-admin --protocol=socket ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  (mariadbd-safe --bind-address=127.0.0.1 --port=3306 >/tmp/mariadb.log 2>&1 &)
  for i in $(seq 60); do mariadb-admin --protocol=socket ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb --protocol=socket <<'SQL'
CREATE DATABASE IF NOT EXISTS pm;
CREATE USER IF NOT EXISTS 'pm'@'localhost' IDENTIFIED BY 'pm';
CREATE USER IF NOT EXISTS 'pm'@'127.0.0.1' IDENTIFIED BY 'pm';
GRANT ALL ON pm.* TO 'pm'@'localhost';
GRANT ALL ON pm.* TO 'pm'@'127.0.0.1';
SQL
if [ -f src/main/resources/sql/tsmodel.sql ]; then
  mariadb --protocol=socket pm < src/main/resources/sql/tsmodel.sql
fi

if ! rabbitmq-diagnostics -q ping >/dev/null 2>&1; then
  ERL_EPMD_ADDRESS=127.0.0.1 RABBITMQ_NODE_IP_ADDRESS=127.0.0.1 RABBITMQ_NODE_PORT=5672 rabbitmq-server -detached >/tmp/rabbitmq.log 2>&1 || true
fi
for i in $(seq 120); do (echo > /dev/tcp/127.0.0.1/5672) 2>/dev/null && break; sleep 1; done
