#!/usr/bin/env bash
# Part of the CRM server stand-in: makes its self-signed certificate for *.app-host.example once per
# build directory (BUILDDIR/backend-key.p12 for the server, BUILDDIR/backend-trust.p12 for the JVMs
# that talk to it).
set -euo pipefail
OUT=$1; KEY=$OUT/backend-key.p12; TRUST=$OUT/backend-trust.p12
[ -f "$KEY" ] && [ -f "$TRUST" ] && exit 0
mkdir -p "$OUT"; rm -f "$KEY" "$TRUST" "$OUT/backend.cer"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app-host.example \
  -ext SAN=dns:*.app-host.example,dns:app-host.example -storetype PKCS12 -keystore "$KEY" \
  -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore "$KEY" -storepass changeit -file "$OUT/backend.cer"
keytool -importcert -noprompt -alias backend -file "$OUT/backend.cer" -storetype PKCS12 -keystore "$TRUST" \
  -storepass changeit
