#!/usr/bin/env bash
# Builds with Maven online, fetching all the offline step needs (the plugins, and the JUnit 4 provider that surefire
# resolves only when it runs), then runs the tests offline inside a private network namespace: the app and the
# backend replacement see only their own loopback, so no test reaches or looks up an outside address.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B test-compile dependency:resolve-plugins dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5 "$@"
unshare -n sh -c 'ip link set lo up && mvn -B -o test "$@"' sh "$@"
