#!/usr/bin/env bash
# Starts the servers the app talks to, on this machine: Debian's Prosody (XMPP, port 5622) and the
# backend stand-in from stubs/backend (HTTPS, port 443). Makes a TLS certificate for all the app's
# host names and a trust store for the JVM (target/servers/), and creates the test accounts.
set -euo pipefail
cd "$(dirname "$0")/.."
run="$PWD/target/servers"
mkdir -p "$run/prosody-data" "$run/backend-data"
password=changeit

names=(xmpp.example node1.xmpp.example conference.xmpp.example api.example mm1.messenger.example
       media.example mm1.media.example mm1.chatapp.example cdn.example fcm.googleapis.com
       maps.googleapis.com www.cognalys.com localhost)
if [ ! -f "$run/server.crt" ]; then
    san=$(printf 'DNS:%s,' "${names[@]}")
    openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=xmpp.example" \
        -addext "subjectAltName=${san%,}" -keyout "$run/server.key" -out "$run/server.crt" 2>/dev/null
    openssl pkcs12 -export -in "$run/server.crt" -inkey "$run/server.key" -name server \
        -passout "pass:$password" -out "$run/server.p12"
    rm -f "$run/truststore.p12"
    keytool -importcert -noprompt -alias servers -file "$run/server.crt" -storetype PKCS12 \
        -keystore "$run/truststore.p12" -storepass "$password" >/dev/null 2>&1
fi

sed "s|@RUN@|$run|g" servers/prosody.cfg.lua > "$run/prosody.cfg.lua"
prosody --config "$run/prosody.cfg.lua" -F > "$run/prosody.out" 2>&1 &
echo $! > "$run/prosody.run.pid"

java stubs/backend/Backend.java --port 443 --keystore "$run/server.p12" --password "$password" \
    --data "$run/backend-data" > "$run/backend.log" 2>&1 &
echo $! > "$run/backend.run.pid"

wait_port() {
    for _ in $(seq 1 60); do
        (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null && return 0
        sleep 0.5
    done
    echo "port $1 did not open; see $run" >&2
    return 1
}
wait_port 5622
wait_port 443

# Test accounts (user = phone digits, as the app logs in; the app's own default password).
for user in 15550000001 15550000002; do
    prosodyctl --config "$run/prosody.cfg.lua" register "$user" xmpp.example 1010 >/dev/null 2>&1 || true
done
echo "servers up: XMPP 127.0.0.1:5622 (xmpp.example), backend https://127.0.0.1:443"
