#!/usr/bin/env bash
# Stand-in for the whiteboard's XMPP server (the session backend's Openfire, reached at the invite's
# serviceName/publicIp/clientPort): Debian's prosody (apt package "prosody"), a real XMPP server, on loopback,
# with one account per seeded user of the stub server (stubs/server/seed.json, persons' SN) and the shared
# password the whiteboard logs in with (WhiteBoardManager: "<xmpp-password>"), plus user 12345 with password
# "123456" for the chat-room demo (ChatRoomListActivity, extra "sn"=12345, its ownerId).
#
#   stubs/xmpp/prosody.sh start   # prints the settings a run passes to the JVM
#   stubs/xmpp/prosody.sh stop
#
# Environment: WB_XMPP_DIR (state, default /tmp/scjy-prosody), WB_XMPP_DOMAIN (virtual host = the invite's
# serviceName, default localhost), WB_XMPP_PORT (c2s port = the invite's clientPort, default 5222).
# Smack requires TLS: the script makes a self-signed certificate for the domain and a Java trust store
# holding it (javax.net.ssl.trustStore), so that a JVM run trusts this server; smack-java7's hostname check
# needs sun.security.util exported (Java 9+).
set -euo pipefail
cd "$(dirname "$0")/../.."
DIR=${WB_XMPP_DIR:-/tmp/scjy-prosody}
DOMAIN=${WB_XMPP_DOMAIN:-localhost}
PORT=${WB_XMPP_PORT:-5222}
PASSWORD='<xmpp-password>'
CFG=$DIR/prosody.cfg.lua

stop() {
	if [ -f "$DIR/prosody.pid" ]; then
		kill "$(cat "$DIR/prosody.pid")" 2>/dev/null || true
		rm -f "$DIR/prosody.pid"
	fi
}

if [ "${1:-start}" = stop ]; then stop; exit 0; fi
command -v prosody >/dev/null || { echo "prosody is missing: apt-get install -y prosody" >&2; exit 1; }
stop
mkdir -p "$DIR/data"
if [ ! -f "$DIR/$DOMAIN.crt" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$DOMAIN" \
		-addext "subjectAltName=DNS:$DOMAIN,DNS:conference.$DOMAIN" \
		-keyout "$DIR/$DOMAIN.key" -out "$DIR/$DOMAIN.crt" 2>/dev/null
	rm -f "$DIR/truststore.jks"
	keytool -importcert -noprompt -alias "$DOMAIN" -file "$DIR/$DOMAIN.crt" \
		-keystore "$DIR/truststore.jks" -storepass changeit >/dev/null
fi
cat > "$CFG" <<CFG
pidfile = "$DIR/prosody.pid"
data_path = "$DIR/data"
certificates = "$DIR"
log = { info = "$DIR/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { $PORT }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "smacks"; "posix" }
modules_disabled = { "s2s" }
c2s_require_encryption = true
authentication = "internal_hashed"
VirtualHost "$DOMAIN"
	ssl = { key = "$DIR/$DOMAIN.key"; certificate = "$DIR/$DOMAIN.crt" }
Component "conference.$DOMAIN" "muc"
CFG
# as root, prosodyctl and prosody run as the package's user "prosody"
if [ "$(id -u)" = 0 ]; then chown -R prosody "$DIR"; fi
for sn in $(python3 -c 'import json,sys; print(" ".join(p["SN"] for p in json.load(open(sys.argv[1]))["persons"]))' stubs/server/seed.json); do
	prosodyctl --config "$CFG" register "$sn" "$DOMAIN" "$PASSWORD"
done
prosodyctl --config "$CFG" register 12345 "$DOMAIN" 123456
# prosody refuses to run as root: as root, run it as the package's user
if [ "$(id -u)" = 0 ]; then
	runuser -u prosody -- prosody --config "$CFG" -D
else
	prosody --config "$CFG" -D
fi
for i in $(seq 50); do
	(exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
	sleep 0.2
done
echo "--add-exports java.base/sun.security.util=ALL-UNNAMED -Dwhiteboard.xmpp.host=127.0.0.1 -Djavax.net.ssl.trustStore=$DIR/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit"
