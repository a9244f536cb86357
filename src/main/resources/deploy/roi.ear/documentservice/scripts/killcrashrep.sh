#!/bin/sh
# Kills a crash report process of the office (OOfficeUtils.killCrashRep); prints "no crash report
# process" when there is none (CrashRepMsg: the office is fine then).
found=0
for p in /proc/[0-9]*; do
  name=$(cat "$p/comm" 2>/dev/null)
  if [ "$name" = "crashrep" ] || [ "$name" = "crash_report" ]; then
    kill -9 "${p#/proc/}" 2>/dev/null && found=1
  fi
done
if [ $found = 0 ]; then
  echo "no crash report process"
else
  echo "killed a crash report process"
fi
exit 0
