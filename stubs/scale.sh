#!/usr/bin/env bash
# Stand-in for the weighing scale (a device, not to be had here): a pseudo-terminal linked as
# /dev/ttyUSB0 that sends the load held in the file $SCALE_LOAD (kilograms, e.g. 1.25) as
# " 1.250\r\n" every half second. Write that file to change the weight. Start it fresh for each
# run: readings left in the pty arrive at the next open.
export SCALE_LOAD=${SCALE_LOAD:-/tmp/scale-load} LC_ALL=C
[ -f "$SCALE_LOAD" ] || echo 0 > "$SCALE_LOAD"
if [ "$1" = --send ]; then
  while :; do printf ' %.3f\r\n' "$(cat "$SCALE_LOAD")"; sleep 0.5; done
fi
exec socat pty,rawer,link=/dev/ttyUSB0 EXEC:"bash $0 --send"
