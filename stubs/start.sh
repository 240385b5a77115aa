#!/usr/bin/env bash
# Starts the stand-in Rocket service and the stand-in game with the mod (see README).
# Arguments go to the game's runner, e.g. --offline or --name NAME --uuid UUID.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -ntp -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
java -cp "stubs/rocket-server/target/classes:$(cat stubs/rocket-server/target/classpath.txt)" \
    stub.rocket.RocketServer "${ROCKET_PORT:-8080}" "${ROCKET_DATA:-stubs/rocket-server/data}" >&2 &
trap 'kill $!' EXIT
sleep 3
cd stubs/minecraft/gamedir
ROCKET_CLIENT_URL="http://127.0.0.1:${ROCKET_PORT:-8080}/graphql" \
    java -cp "../../../001_net/target/classes:$(cat ../../../001_net/target/classpath.txt)" \
    stub.minecraft.GameRunner "$@" net.renretro.game.client.mod.neoforge.RocketClientModNeoForge
