#!/usr/bin/env bash
# The start command: builds the app, starts the API server and MQTT broker stand-ins, launches the
# app from its launcher activity under Robolectric and walks a new user's first steps (splash, login,
# phone login with the server's SMS code, the main screen's tabs and the "+" sheet), printing what
# each screen shows; on x86_64 it also saves each screen as a PNG under target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
graphics=LEGACY
[ "$(uname -m)" = x86_64 ] && graphics=NATIVE
mkdir -p target
mvn -B test -Dtest=FirstSteps -Dwalk.graphics=$graphics -Dsurefire.failIfNoSpecifiedTests=false "$@" \
  > target/walk.log 2>&1 || { tail -80 target/walk.log; exit 1; }
grep -E '^\[walk\]|^\[api\]' target/walk.log
