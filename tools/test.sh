#!/usr/bin/env bash
# Builds the app and runs every test.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B test "$@"
