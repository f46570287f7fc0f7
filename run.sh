#!/usr/bin/env bash
# Builds the MIDlet JAR and starts it in MicroEmulator's window on the 240x320 phone.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
for artifact in microemulator microemu-device-large; do
  mvn -q dependency:copy -Dartifact=org.microemu:$artifact:2.0.4 -DoutputDirectory=target/emulator
done
ALSA_CONFIG_PATH="$PWD/stubs/asound.conf" exec java -cp "target/emulator/*" org.microemu.app.Main \
  --device org/microemu/device/large/device.xml --appclasspath "$PWD/target/race.jar" torlalix.MIDlet1
