#!/bin/sh
# Builds the app, starts the stub relay and subscription servers from stubs/ on 127.0.0.1:18080,
# then the app in MicroEmulator's window. Usage: ./start.sh [descriptor.jad]
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p target/stubs
javac -d target/stubs stubs/relay/*.java
# the stub keeps its users and cameras beside the emulator's record stores
java -cp target/stubs:stubs relay.RelayServer 18080 "$HOME/.microemulator/relay-stub.txt" &
STUB=$!
trap 'kill $STUB' EXIT
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
    --propertiesjad "${1:-src/main/jad/WebCamViewer.jad}" com.alberia.webcamviewer.WebCamViewer
