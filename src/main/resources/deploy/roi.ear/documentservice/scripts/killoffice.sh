#!/bin/sh
# Kills the office of the document service: every process whose command line holds the UNO
# socket of the port given ($1), e.g. "...port=8100;urp;..." (run by OOfficeUtils before an office
# is started and when a conversion hangs).
port="$1"
for p in /proc/[0-9]*; do
  if cat "$p/cmdline" 2>/dev/null | tr '\0' ' ' | grep -q "port=${port}[;]urp"; then
    kill -9 "${p#/proc/}" 2>/dev/null
  fi
done
exit 0
