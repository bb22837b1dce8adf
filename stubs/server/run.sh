#!/bin/sh
# Stand-in for the app's back end: compiles stubs/server into target/server-classes and serves on
# 127.0.0.1:PORT (0 or none = a free port) until killed. Usage: stubs/server/run.sh PORT
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/server-classes
javac -d target/server-classes stubs/server/java/standin/*.java
exec java -cp target/server-classes standin.StandInServer "${1:-0}"
