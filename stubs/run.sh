#!/usr/bin/env bash
# Runs a command (the program or the tests) on the stand-ins of this folder: the label printer
# (printer.sh) and a fresh stand-in scale (scale.sh), with this machine's real serial ports hidden
# so that the scale is jSerialComm's first port. Run as root (util-linux unshare).
here=$(dirname "$0")
bash "$here/printer.sh" || exit 1
export SCALE_LOAD=${SCALE_LOAD:-/tmp/scale-load}
bash "$here/scale.sh" &
trap "kill $!" EXIT
until [ -e /dev/ttyUSB0 ]; do sleep 0.1; done
unshare --mount --propagation private sh -c 'mount -t tmpfs none /sys/class/tty && exec "$@"' sh "$@"
