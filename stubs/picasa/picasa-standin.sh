#!/bin/bash
# A stand-in for Picasa Web Albums and its Google sign-in: starts PicasaStandIn.java on port 443 (HTTPS)
# and prints ONLY the JVM options that point a JVM at it (hosts file and trust store).
# Usage: picasa-standin.sh [work folder (target/picasa)] [user (tester)] [password (secret)]
# Albums are the folders of <work folder>/albums; the server log is <work folder>/server.log.
set -e
mkdir -p "${1:-target/picasa}/albums"
work=$(cd "${1:-target/picasa}" && pwd)
user=${2:-tester}
pass=${3:-secret}
here=$(cd "$(dirname "$0")" && pwd)

# Stop the stand-in this script started before in this work folder
if [ -f "$work/server.pid" ]; then
	pid=$(cat "$work/server.pid")
	if grep -q PicasaStandIn "/proc/$pid/cmdline" 2>/dev/null; then
		kill "$pid"
		while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
	fi
fi

if [ ! -f "$work/trust.p12" ]; then
	keytool -genkeypair -keystore "$work/server.p12" -storetype PKCS12 -storepass changeit -alias picasa \
		-keyalg RSA -keysize 2048 -validity 3650 -dname CN=picasaweb.google.com \
		-ext SAN=dns:www.google.com,dns:picasaweb.google.com >/dev/null 2>&1
	keytool -exportcert -keystore "$work/server.p12" -storepass changeit -alias picasa -file "$work/server.cer" >/dev/null 2>&1
	keytool -importcert -noprompt -keystore "$work/trust.p12" -storetype PKCS12 -storepass changeit -alias picasa \
		-file "$work/server.cer" >/dev/null 2>&1
fi

echo "127.0.0.1 www.google.com picasaweb.google.com localhost $(hostname)" > "$work/hosts"

java "$here/PicasaStandIn.java" 443 "$work/server.p12" changeit "$work/albums" "$user" "$pass" \
	> "$work/server.log" 2>&1 < /dev/null &
echo $! > "$work/server.pid"

for i in $(seq 150); do
	if grep -q listening "$work/server.log"; then break; fi
	if ! kill -0 "$(cat "$work/server.pid")" 2>/dev/null; then cat "$work/server.log" >&2; exit 1; fi
	sleep 0.2
done

echo "-Djdk.net.hosts.file=$work/hosts -Djavax.net.ssl.trustStore=$work/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit"
