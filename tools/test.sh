#!/usr/bin/env bash
# Builds the app and runs every test, with the backend stand-in (stubs/backend) running.
set -euo pipefail
cd "$(dirname "$0")/.."
source tools/backend.sh
mvn -B test "$@"
