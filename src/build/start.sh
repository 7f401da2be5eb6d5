#!/usr/bin/env bash
# Starts the app as its host would, under Robolectric, with the backend replacement on 127.0.0.1 (see README):
#   bash src/build/start.sh [PHONE]     PHONE: a backend customer already signed in, e.g. +4791234567
# It prints the screen the app shows once started and writes a screenshot of it (target/start-screen.png).
# The build and the run (online, then offline as in test.sh) log to target/start.log, printed if either fails.
set -euo pipefail
cd "$(dirname "$0")/../.."
mkdir -p target
rm -f target/start-screen.txt
if ! { mvn -B test-compile dependency:resolve-plugins dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5 &&
       unshare -n sh -c 'ip link set lo up && mvn -B -o surefire:test -Dtest=AppStart -Dstart.phone="$1"' sh "${1:-}"; } \
     >target/start.log 2>&1; then
  cat target/start.log
  exit 1
fi
cat target/start-screen.txt
