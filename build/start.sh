#!/usr/bin/env bash
# The program's start: builds, then runs the launcher activity under Robolectric
# (src/test/java/com/meltarix/portal/start/StartScreen.kt), which prints the texts on the
# screen and writes build/app/target/start-screen.png.
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")/.."
exec build/test.sh test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false
