#!/usr/bin/env bash
# Stand-in for the label printer (a device, not to be had here): Debian's CUPS with its virtual
# PDF printer as the default queue. Every label printed lands as a PDF in ~/PDF. Run as root,
# before the program starts (Java looks for printers once).
set -e
missing=""
[ -e /usr/lib/cups/backend/cups-pdf ] || missing="printer-driver-cups-pdf"
[ -x /usr/bin/lpr ] || missing="$missing cups-bsd"
if [ -n "$missing" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing
fi
[ "$(lpstat -r 2>/dev/null)" = "scheduler is running" ] || cupsd
until [ "$(lpstat -r 2>/dev/null)" = "scheduler is running" ]; do sleep 0.5; done
lpadmin -p PDF -E -v cups-pdf:/ -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d PDF
