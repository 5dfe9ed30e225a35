#!/usr/bin/env bash
# Makes the settings that point the app's server URLs at the stand-in on this machine: a hosts file for
# every host the app calls and a trust store holding the stand-in's self-signed certificate.
set -euo pipefail
cd "${1:-$(dirname "$0")/../target}"
mkdir -p stub && cd stub
hosts="api.example ims.example reports.example ims-server.example ims-api.example maps.googleapis.com"
echo "${2:-127.0.0.1} $hosts" > hosts
if [ ! -f truststore.p12 ]; then
  san=$(printf 'dns:%s,' $hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=${san%,}" -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore server.p12 -storepass changeit -file stub.cer
  keytool -importcert -noprompt -alias stub -file stub.cer -keystore truststore.p12 -storetype PKCS12 -storepass changeit
fi
