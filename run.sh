#!/bin/sh
# Starts Rival Wheels in MicroEmulator's Swing window (a 128x160 screen), building the jar first
# when it is missing or older than the sources. Needs a display: under Xvfb, see README.md.
cd "$(dirname "$0")" || exit 1
JAR=target/rival-wheels.jar
if [ ! -f "$JAR" ] || [ -n "$(find pom.xml src stubs -type f -newer "$JAR" | head -n 1)" ]; then
	mvn -q -B package -DskipTests || exit 1
fi
ME="$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
exec java -cp "$ME" org.microemu.app.Main --propertiesjad target/rival-wheels.jad --appclasspath "$JAR" \
	--resizableDevice 128 160 GloftRWPJ
