#!/bin/bash
# Starts the stand-in for the app's servers passport.app.example and api.app.example
# (stubs/backend/Backend.java) in the foreground: HTTPS 127.0.0.1:443, HTTP 127.0.0.1:80,
# DNS 127.0.0.1:53. Usage: stubs/backend/start.sh [dataDir]   (default /tmp/bingo-backend)
# Binding these ports needs root. A caller may background it: stubs/backend/start.sh &
set -e
HERE="$(cd "$(dirname "$0")" && pwd)"
DATA="${1:-/tmp/bingo-backend}"
PASS=changeit

probe() {
    curl -s -m 3 -H 'Host: api.app.example' -d 'os=android&client_version=0' \
        http://127.0.0.1/comm/version/getversion 2>/dev/null | grep -q '"code":0'
}

if probe; then
    echo "backend already running on 127.0.0.1 (ports 80, 443, 53); trust store: $DATA/truststore.jks"
    exit 0
fi

mkdir -p "$DATA"
if [ ! -f "$DATA/keystore.p12" ] || [ ! -f "$DATA/truststore.jks" ]; then
    rm -f "$DATA/keystore.p12" "$DATA/truststore.jks" "$DATA/backend.crt"
    keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=api.app.example, O=bingo backend stand-in" \
        -ext "SAN=DNS:passport.app.example,DNS:api.app.example,DNS:*.app.example,IP:127.0.0.1" \
        -keystore "$DATA/keystore.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS"
    keytool -exportcert -rfc -alias backend -keystore "$DATA/keystore.p12" -storepass "$PASS" \
        -file "$DATA/backend.crt"
    keytool -importcert -noprompt -alias backend -file "$DATA/backend.crt" \
        -keystore "$DATA/truststore.jks" -storetype JKS -storepass "$PASS"
fi
echo "trust store: $DATA/truststore.jks (password $PASS, type JKS)"
echo "app JVM: -Djavax.net.ssl.trustStore=$DATA/truststore.jks -Djavax.net.ssl.trustStorePassword=$PASS"
exec java "$HERE/Backend.java" "$DATA" "$HERE"
