#!/usr/bin/env bash
# Builds the game, starts the stand-in community server on 127.0.0.1:8240 and the game in
# MicroEmulator's window. Where there is no display: xvfb-run -a ./start.sh
set -e
cd "$(dirname "$0")"
mvn -q -B compile
java -cp target/classes community.CommunityServer 8240 community-state.bin &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8240 \
     -Dmicroedition.pim.version=1.0 -Dcontacts.file=stubs/contacts.txt -Dsms.outbox=sms-outbox.txt \
     -cp "target/classes:$(cat target/classpath.txt)" \
     org.microemu.app.Main --resizableDevice 360 320 Main.GameMidlet
