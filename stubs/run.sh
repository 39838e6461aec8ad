#!/usr/bin/env bash
# Starts the two servers that stand in for the app's back end on this machine, runs the command it
# is given with the settings that point the JVM at them, stops them and exits with the command's
# code:
#   - the HTTP back end (stubs/backend/, plain Java), the JVM's HTTP and HTTPS proxy;
#   - Prosody (XMPP for im.example), when stubs/prosody/prosody.cfg.lua exists.
# Usage: stubs/run.sh <command…>   e.g. stubs/run.sh mvn -B test
# Ports: STUBS_HTTP_PORT (default 18080), STUBS_XMPP_PORT (default 15222).
# Needs: a JDK 17 (javac, java, keytool), openssl, prosody.
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
OUT="$ROOT/target/stubs"
TLS="$OUT/tls"
DATA="$OUT/prosody-data"
HTTP_PORT="${STUBS_HTTP_PORT:-18080}"
XMPP_PORT="${STUBS_XMPP_PORT:-15222}"
PASS=changeit
mkdir -p "$OUT" "$TLS"

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
ms() { date +%s%3N; }
for p in "$HTTP_PORT" "$XMPP_PORT"; do
	if listening "$p"; then
		echo "stubs: port $p is taken; set STUBS_HTTP_PORT / STUBS_XMPP_PORT" >&2
		exit 1
	fi
done

# One self-signed certificate for im.example, muc.im.example and every https host the code names;
# made again when that list changes.
hosts="$( { printf '%s\n' im.example muc.im.example
	grep -rhoE 'https://[A-Za-z0-9.-]+' "$ROOT/src/main/java" | sed 's|https://||' || true
	grep -rhoE 'HOST = "[A-Za-z0-9.-]+"' "$ROOT/src/main/java" | sed 's|HOST = "||; s|"||' || true
} | sort -u )"
if [ ! -f "$TLS/truststore.p12" ] || [ "$hosts" != "$(cat "$TLS/hosts.txt" 2>/dev/null)" ]; then
	rm -f "$TLS"/*
	san="$(echo "$hosts" | sed 's/^/DNS:/' | paste -sd, -)"
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=im.example" \
		-addext "subjectAltName=$san" -keyout "$TLS/key.pem" -out "$TLS/cert.pem" 2>/dev/null
	openssl pkcs12 -export -in "$TLS/cert.pem" -inkey "$TLS/key.pem" -name backend \
		-out "$TLS/server.p12" -passout "pass:$PASS"
	keytool -importcert -noprompt -alias stubs -file "$TLS/cert.pem" \
		-keystore "$TLS/truststore.p12" -storetype PKCS12 -storepass "$PASS" >/dev/null 2>&1
	echo "$hosts" >"$TLS/hosts.txt"
fi

# The back end: compiled with javac (not part of the Maven build) when its sources changed.
if [ ! -f "$OUT/backend/BackEnd.class" ] || [ -n "$(find "$ROOT/stubs/backend" -name '*.java' -newer "$OUT/backend/BackEnd.class")" ]; then
	rm -rf "$OUT/backend"
	javac -nowarn -d "$OUT/backend" "$ROOT"/stubs/backend/*.java
fi

BACKEND_PID=
PROSODY_PID=
stop() {
	for pid in $PROSODY_PID $BACKEND_PID; do
		kill "$pid" 2>/dev/null && wait "$pid" 2>/dev/null || true
	done
}
trap stop EXIT

# Prosody keeps its accounts and rosters in files that the back end writes and reads; both start
# empty, like the back end's in-memory state.
rm -rf "$DATA"
mkdir -p "$DATA"
t0=$(ms)
java -Djava.awt.headless=true -cp "$OUT/backend" BackEnd "$HTTP_PORT" "$XMPP_PORT" \
	"$TLS/server.p12" "$PASS" "$DATA" >"$OUT/backend.log" 2>&1 &
BACKEND_PID=$!

if [ -f "$ROOT/stubs/prosody/prosody.cfg.lua" ]; then
	sed -e "s|@DATA@|$DATA|g" -e "s|@CERT@|$TLS/cert.pem|g" -e "s|@KEY@|$TLS/key.pem|g" \
		-e "s|@PORT@|$XMPP_PORT|g" -e "s|@PLUGINS@|$ROOT/stubs/prosody|g" -e "s|@PID@|$OUT/prosody.pid|g" \
		"$ROOT/stubs/prosody/prosody.cfg.lua" >"$OUT/prosody.cfg.lua"
	prosody -F --config "$OUT/prosody.cfg.lua" >"$OUT/prosody.log" 2>&1 &
	PROSODY_PID=$!
fi

# Wait until both listen (the back end says so in its log once it has bound its port).
for _ in $(seq 300); do
	up=1
	grep -q 'listening on' "$OUT/backend.log" 2>/dev/null || up=0
	[ -z "$PROSODY_PID" ] || listening "$XMPP_PORT" || up=0
	[ "$up" = 1 ] && break
	for pid in $BACKEND_PID $PROSODY_PID; do
		if ! kill -0 "$pid" 2>/dev/null; then
			echo "stubs: a server exited at start; see $OUT/backend.log and $OUT/prosody.log" >&2
			tail -n 20 "$OUT/backend.log" "$OUT/prosody.log" 2>/dev/null >&2 || true
			exit 1
		fi
	done
	sleep 0.1
done
if [ "$up" != 1 ]; then
	echo "stubs: the servers did not start listening within 30 s" >&2
	exit 1
fi
echo "stubs: back end on 127.0.0.1:$HTTP_PORT${PROSODY_PID:+, prosody on 127.0.0.1:$XMPP_PORT}, up after $(( $(ms) - t0 )) ms (logs in $OUT)" >&2

export STUBS_HTTP_PORT="$HTTP_PORT" STUBS_XMPP_PORT="$XMPP_PORT"
export STUBS_TRUSTSTORE="$TLS/truststore.p12" STUBS_TRUSTSTORE_PASSWORD="$PASS"
set +e
"$@"
code=$?
set -e
exit $code
