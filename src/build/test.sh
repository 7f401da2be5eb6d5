#!/usr/bin/env bash
# Builds with Maven (online, to fetch what is missing), then runs the tests offline inside a private network
# namespace: the app and the backend replacement see only their own loopback, so no test reaches or looks up an
# outside address.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B test-compile dependency:resolve-plugins "$@"
unshare -n sh -c 'ip link set lo up && mvn -B -o test "$@"' sh "$@"
