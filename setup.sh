#!/bin/sh
# Installs the Debian packages the Maven build shells out to (idempotent; run as root, e.g. from .ci/run).
#   aapt                  -> /usr/bin/aapt (Android Asset Packaging Tool, v1)
#   android-framework-res -> /usr/share/android-framework-res/framework-res.apk (API 29 framework resources, for aapt -I)
#   unzip                 -> explodes the AARs (antrun <apply executable="unzip">)
# Java 17 and Maven are normally present; both are also in Debian if not.
set -eu
missing=""
command -v aapt  >/dev/null 2>&1 || missing="$missing aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing="$missing android-framework-res"
command -v unzip >/dev/null 2>&1 || missing="$missing unzip"
command -v mvn   >/dev/null 2>&1 || missing="$missing maven"
command -v javac >/dev/null 2>&1 || missing="$missing openjdk-17-jdk-headless"
if [ -n "$missing" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq --no-install-recommends $missing
fi
