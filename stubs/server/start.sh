#!/bin/sh
# Starts (or with "stop" stops) the stub backend: the stand-in for the app's backend, which can't be had.
# Makes tls/cert.pem, tls/key.pem and tls/truststore.jks (password changeit) for the hosts in ./hosts once,
# then runs server.py on 127.0.0.1:80 and :443 (pid tls/server.pid, log tls/server.log).
cd "$(dirname "$0")" || exit 1
T=tls; PID=$T/server.pid
running() { [ -f $PID ] && kill -0 "$(cat $PID)" 2>/dev/null; }
if [ "$1" = stop ]; then
  running && kill "$(cat $PID)" && echo "stub backend stopped"; rm -f $PID; exit 0
fi
running && { echo "stub backend already running (pid $(cat $PID))"; exit 0; }
mkdir -p $T
if [ ! -f $T/truststore.jks ]; then
  SAN=$(awk '/^[0-9]/{printf "%sDNS:%s", s, $2; s=","}' hosts),IP:127.0.0.1
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=backend.example -addext "subjectAltName=$SAN" \
    -keyout $T/key.pem -out $T/cert.pem 2>/dev/null || exit 1
  keytool -importcert -noprompt -alias stub-backend -file $T/cert.pem -keystore $T/truststore.jks -storepass changeit >/dev/null 2>&1 || exit 1
fi
nohup python3 server.py "${STUB_HTTP_PORT:-80}" "${STUB_HTTPS_PORT:-443}" >$T/server.log 2>&1 &
echo $! >$PID
for i in $(seq 50); do
  if python3 -c "import socket,sys;[socket.create_connection(('127.0.0.1',p),1).close() for p in map(int,sys.argv[1:])]" \
      "${STUB_HTTP_PORT:-80}" "${STUB_HTTPS_PORT:-443}" 2>/dev/null; then echo "stub backend running (pid $(cat $PID))"; exit 0; fi
  running || break; sleep 0.2
done
echo "stub backend failed to start, see $T/server.log"; cat $T/server.log; exit 1
