#!/usr/bin/env bash
# Starts the app as its host would, under Robolectric, with the backend replacement on 127.0.0.1 (see README):
#   bash src/build/start.sh [PHONE]     PHONE: a backend customer already signed in, e.g. +4791234567
# It prints the screen the app shows once started and writes a screenshot of it (target/start-screen.png).
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B -q test-compile dependency:resolve-plugins
unshare -n sh -c 'ip link set lo up && mvn -B -o -q surefire:test -Dtest=AppStart -Dstart.phone="$1"' sh "${1:-}" \
  | grep -E '^(Screen shown|Screenshot|Asked the system for):'
