#!/bin/sh
# Writes the placeholder audio clips the Prilavel MIDlet plays into src/main/resources/mth.au/
# (or into the resources folder given as the first argument): one AMR-NB clip per track, as
# SoundClipReader reads them ("/mth.au/<kind>/<chapter>/<track>.amr"), for chapter 1 only (the
# app plays nothing else). Kind 0, recitation: tracks 1-7 (ReaderCanvas asks for the verse
# number). Kind 1, translation audio: tracks 0-6 (MainCanvas asks for the verse number less one
# in chapters 1 and 9). Each clip is exactly 1 s (50 frames of 20 ms, mono 8 kHz, 4.75 kbit/s,
# silence as SID and no-data frames) and speaks the verse's number in English, nothing else;
# only the recitation of verse 7 (0/1/7.amr) lasts 38 s, more seconds than the verse has lines
# at the default font (33), so ReaderCanvas scrolls it with PageTimerTask one line a second.
# Needs Debian's espeak-ng, sox and libsox-fmt-base (its AMR-NB encoder):
#   apt-get install --no-install-recommends espeak-ng sox libsox-fmt-base
set -eu
OUT=${1:-$(dirname "$0")/../src/main/resources}
TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT
set -- one two three four five six seven
verse=1
for word in "$@"; do
	espeak-ng -v en -s 170 -w "$TMP/$verse.wav" "$word"
	for kind in 0 1; do
		track=$((verse - kind))
		mkdir -p "$OUT/mth.au/$kind/1"
		secs=1; [ "$kind$track" = 07 ] && secs=38
		# 8 kHz mono as the encoder takes it, padded and cut to exactly secs seconds
		sox -V1 -D "$TMP/$verse.wav" -r 8000 -c 1 -C 0 -t amr-nb "$OUT/mth.au/$kind/1/$track.amr" pad 0 $secs trim 0 $secs
	done
	verse=$((verse + 1))
done
# Check: every clip starts with the AMR-NB magic and decodes to one second (8000 samples),
# verse 7's recitation to 38 s.
for f in "$OUT"/mth.au/*/1/*.amr; do
	[ "$(head -c 6 "$f")" = "#!AMR" ] || { echo "bad header: $f" >&2; exit 1; }
	n=8000; [ "$f" = "$OUT/mth.au/0/1/7.amr" ] && n=304000
	[ "$(soxi -s "$f")" -eq $n ] || { echo "wrong length: $f" >&2; exit 1; }
done
echo "wrote $(ls "$OUT"/mth.au/*/1/*.amr | wc -l) clips under $OUT/mth.au"
