#!/usr/bin/env bash
# Starts the app here: the backend stand-in, then the app under Robolectric from its launcher
# intent (see src/test/java/com/lanvifen/bingo/start/AppStart.java), printing each screen.
set -euo pipefail
cd "$(dirname "$0")/.."
source tools/backend.sh
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
