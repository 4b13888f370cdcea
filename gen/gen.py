#!/usr/bin/env python3
"""Placeholder resource generator for the Prilavel MIDlet.

Writes every resource the MIDlet reads (images, font strips and tables, settings, chapter text,
page files, help pages, word index) into src/main/resources/ of the project, then reads the
files back and checks them against the formats the Java code parses (see
the resource notes). Python 3 standard library only.

Usage: python3 gen/gen.py [output_dir]   (default src/main/resources beside gen/)
"""

import os
import struct
import sys
import zlib

OUT = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
WRITTEN = []


# --------------------------------------------------------------------------------------------
# Output helpers
# --------------------------------------------------------------------------------------------

def write(path, data):
    """path is the jar path ("/a/b" or "Prilavel/1")."""
    full = os.path.join(OUT, path.lstrip("/"))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as f:
        f.write(bytes(data))
    WRITTEN.append(path)


def read(path):
    with open(os.path.join(OUT, path.lstrip("/")), "rb") as f:
        return f.read()


def png_bytes(width, height, pixels):
    """pixels: bytearray of width*height*4 RGBA bytes. Returns an RGBA PNG (colour type 6)."""
    assert width >= 1 and height >= 1 and len(pixels) == width * height * 4
    raw = bytearray()
    stride = width * 4
    for y in range(height):
        raw.append(0)  # filter: none
        raw += pixels[y * stride:(y + 1) * stride]

    def chunk(kind, body):
        c = struct.pack(">I", len(body)) + kind + body
        return c + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(bytes(raw), 9))
            + chunk(b"IEND", b""))


class Canvas:
    def __init__(self, w, h, rgba=(0, 0, 0, 0)):
        self.w, self.h = w, h
        self.px = bytearray(bytes(rgba) * (w * h))

    def rect(self, x0, y0, x1, y1, rgba):
        """Fills [x0, x1) x [y0, y1)."""
        x0, y0 = max(0, x0), max(0, y0)
        x1, y1 = min(self.w, x1), min(self.h, y1)
        if x1 <= x0 or y1 <= y0:
            return
        row = bytes(rgba) * (x1 - x0)
        for y in range(y0, y1):
            o = (y * self.w + x0) * 4
            self.px[o:o + len(row)] = row

    def frame(self, x0, y0, x1, y1, rgba):
        """1-px outline of [x0, x1) x [y0, y1)."""
        self.rect(x0, y0, x1, y0 + 1, rgba)
        self.rect(x0, y1 - 1, x1, y1, rgba)
        self.rect(x0, y0, x0 + 1, y1, rgba)
        self.rect(x1 - 1, y0, x1, y1, rgba)

    def png(self):
        return png_bytes(self.w, self.h, self.px)


def keyed(png):
    """Image resource: key byte 0, then the PNG unchanged."""
    return b"\x00" + png


def shade(rgb, f):
    return tuple(max(0, min(255, int(round(c * f)))) for c in rgb)


# --------------------------------------------------------------------------------------------
# Images (RESOURCES.md section 4): flat opaque fill, 1-px darker border per frame
# --------------------------------------------------------------------------------------------

def placeholder(path, w, h, rgb, cols=1, rows=1, border=0.70, alpha=255):
    """cols x rows equal frames (w % cols == 0, h % rows == 0); alternate frames are shaded a
    little differently so single frames can be told apart in a screenshot."""
    assert w % cols == 0 and h % rows == 0, path
    fw, fh = w // cols, h // rows
    c = Canvas(w, h)
    for j in range(rows):
        for i in range(cols):
            k = j * cols + i
            fill = shade(rgb, 1.0 if k % 2 == 0 else 0.90)
            x0, y0 = i * fw, j * fh
            c.rect(x0, y0, x0 + fw, y0 + fh, fill + (alpha,))
            if fw >= 3 and fh >= 3:
                c.frame(x0, y0, x0 + fw, y0 + fh, shade(fill, border) + (alpha,))
    write(path, keyed(c.png()))


SPLASH = (206, 194, 164)
SPIN = (120, 140, 165)
MENU = (150, 165, 188)
PAGE = (232, 226, 210)
PAGE_FRAME = (182, 160, 128)
LIST = (160, 150, 178)
UI = (168, 182, 168)
ALERT = (196, 172, 150)
SCROLL = (140, 140, 140)
ROW = (176, 192, 204)
TOOLBAR = (166, 176, 198)
PLAYER = (150, 182, 170)
ICON_HUES = [(176, 140, 140), (140, 176, 140), (140, 140, 176), (176, 176, 130),
             (130, 176, 176), (176, 130, 176), (186, 156, 120), (120, 156, 186)]


def gen_images():
    T = 0.88  # softer border for background tiles
    # Splash (TransitionCanvas), both size variants
    placeholder("/mth.sp/mth.ti", 16, 16, SPLASH, border=T)
    placeholder("/mth.sp/mth.cr", 80, 20, shade(SPLASH, 0.8), cols=4)
    placeholder("/mth.sp/mth.lob", 100, 100, shade(SPLASH, 0.75))
    placeholder("/mth.sp/mth.txb", 120, 20, shade(SPLASH, 0.85))
    placeholder("/mth.sp/mth.los", 60, 60, shade(SPLASH, 0.75))
    placeholder("/mth.sp/mth.txs", 100, 16, shade(SPLASH, 0.85))
    placeholder("/mth.sp/mth.te", 150, 60, shade(SPLASH, 0.9))
    placeholder("/mth.sp/mth.besb", 120, 120, shade(SPLASH, 0.7))
    placeholder("/mth.sp/mth.bess", 80, 80, shade(SPLASH, 0.7))
    placeholder("/mth.od", 40, 40, SPIN)
    # Main menu
    placeholder("/mth.ui/mth.kp", 16, 16, UI)
    placeholder("/mth.mm/mth.bg", 240, 260, MENU)
    placeholder("/mth.mm/mth.grt", 8, 8, shade(MENU, 1.1), border=T)
    placeholder("/mth.mm/mth.8b", 60, 20, shade(MENU, 0.8))
    placeholder("/mth.mm/mth.8s", 40, 20, shade(MENU, 0.9))
    placeholder("/mth.mm/mth.tr", 20, 16, shade(MENU, 0.7), cols=2)
    placeholder("/mth.mm/mth.ar", 40, 20, shade(MENU, 0.7), cols=2)
    placeholder("/mth.ui/mth.sr", 20, 20, UI)
    placeholder("/mth.mm/mth.ths", 100, 96, shade(MENU, 0.85), rows=6)
    placeholder("/mth.mm/mth.trs", 16, 12, shade(MENU, 0.7), cols=2)
    for i in range(1, 9):
        placeholder("/mth.mm/mth.i%d" % i, 176, 51, ICON_HUES[i - 1])
    placeholder("/mth.mm/mth.tit", 120, 160, shade(MENU, 0.85), rows=8)
    # Page frame
    placeholder("/mth.pbg/mth.bg", 16, 16, PAGE, border=0.95)
    placeholder("/mth.pbg/mth.tc", 60, 35, PAGE_FRAME, cols=2)
    placeholder("/mth.pbg/mth.dc", 80, 20, PAGE_FRAME, cols=4)
    placeholder("/mth.pbg/mth.st", 12, 16, shade(PAGE_FRAME, 1.1), cols=2, border=T)
    placeholder("/mth.pbg/mth.sf", 40, 24, PAGE_FRAME, cols=2)
    placeholder("/mth.pbg/mth.ct", 8, 24, shade(PAGE_FRAME, 1.1), border=T)
    # Dimming tile behind dialogs and menus: half transparent so the screen behind stays visible
    placeholder("/mth.mn/mth.tt", 8, 8, (40, 40, 40), border=1.0, alpha=128)
    # Lists and small menus (ScrollListPainter), both size indexes
    placeholder("/mth.mn/mth.opf/mth.0/mth.bu", 150, 48, LIST, rows=2)
    placeholder("/mth.mn/mth.opf/mth.1/mth.bu", 200, 60, LIST, rows=2)
    placeholder("/mth.mn/mth.opf/mth.0/mth.of", 6, 12, shade(LIST, 0.7), rows=2)
    placeholder("/mth.mn/mth.opf/mth.1/mth.of", 6, 12, shade(LIST, 0.7), rows=2)
    placeholder("/mth.mn/mth.opm/mth.bu", 120, 48, LIST, rows=2)
    placeholder("/mth.mn/mth.opm/mth.of", 6, 12, shade(LIST, 0.7), rows=2)
    placeholder("/mth.mn/mth.opm/mth.0/mth.he", 140, 12, shade(LIST, 0.8))
    placeholder("/mth.mn/mth.opm/mth.0/mth.fo", 140, 12, shade(LIST, 0.8))
    placeholder("/mth.mn/mth.opm/mth.1/mth.he", 180, 12, shade(LIST, 0.8))
    placeholder("/mth.mn/mth.opm/mth.1/mth.fo", 180, 12, shade(LIST, 0.8))
    placeholder("/mth.mn/mth.opm/mth.st", 8, 8, shade(LIST, 0.9), cols=2, border=T)
    # Message dialog
    placeholder("/mth.ui/mth.al/mth.cr", 40, 10, shade(ALERT, 0.8), cols=4)
    placeholder("/mth.ui/mth.al/mth.lr", 20, 10, shade(ALERT, 0.9), cols=2, border=T)
    placeholder("/mth.ui/mth.al/mth.ud", 10, 20, shade(ALERT, 0.9), rows=2, border=T)
    placeholder("/mth.ui/mth.al/mth.ai", 24, 24, (200, 150, 110))
    placeholder("/mth.ui/mth.al/mth.ii", 24, 24, (110, 150, 200))
    # Scroll bar
    placeholder("/mth.sc/mth.ud", 5, 10, shade(SCROLL, 0.8), rows=2)
    placeholder("/mth.sc/mth.sc", 5, 4, shade(SCROLL, 1.3), border=T)
    placeholder("/mth.sc/mth.l", 5, 4, shade(SCROLL, 0.7), border=T)
    # List rows, search bar, popup
    placeholder("/mth.ui/mth.op/mth.sd", 20, 30, shade(ROW, 0.8), cols=2)
    placeholder("/mth.ui/mth.op/mth.ct", 8, 30, ROW, border=T)
    placeholder("/mth.ui/mth.op/mth.sl", 14, 28, shade(ROW, 0.7), rows=2)
    placeholder("/mth.ui/mth.tb/mth.gr", 8, 35, TOOLBAR, border=T)
    placeholder("/mth.ui/mth.tb/mth.lr", 8, 8, shade(TOOLBAR, 0.8), cols=2)
    placeholder("/mth.ui/mth.tb/mth.ud", 8, 8, shade(TOOLBAR, 0.8), rows=2)
    placeholder("/mth.ui/mth.tb/mth.nb", 10, 16, shade(TOOLBAR, 0.6))
    placeholder("/mth.ui/mth.sea", 60, 60, shade(UI, 0.85))
    placeholder("/mth.ui/mth.es", 120, 40, shade(UI, 0.9))
    placeholder("/mth.ui/mth.ar", 60, 40, shade(UI, 0.8), cols=3, rows=2)
    # Player buttons
    placeholder("/mth.pq/mth.on", 120, 30, PLAYER, cols=4)
    placeholder("/mth.pq/mth.of", 120, 30, shade(PLAYER, 0.8), cols=4)
    placeholder("/mth.pq/mth.rep", 30, 60, shade(PLAYER, 0.9), rows=2)
    placeholder("/mth.pq/mth.reps", 80, 20, shade(PLAYER, 0.7), cols=4)


# --------------------------------------------------------------------------------------------
# Fonts (RESOURCES.md section 3): boxes instead of letter shapes
# --------------------------------------------------------------------------------------------

INK = (32, 32, 32, 255)
N_ROWS = [28, 35, 40, 47]          # FontRenderer.rowHeights
N_BASE = [16, 21, 25, 24]          # FontRenderer.baseOffsets (line height = base + 2)
Q_SIZES = [(8, 16), (10, 20), (12, 24)]   # q-font (cellW, glyphHeight) for sizes 1..3


def n_font_has_box(c):
    # codes 223 (gap), 224/246 (breaks), 233-240 (marks) and everything else >= 223 draw nothing
    return c < 223


def gen_fonts():
    # n_font strips, 8-px cells, one strip per mode
    for mode, h in enumerate(N_ROWS):
        cv = Canvas(2048, h)
        top, bottom = 6, 6 + N_BASE[mode] - 3
        for c in range(256):
            if n_font_has_box(c):
                cv.rect(8 * c + 1, top, 8 * c + 7, bottom, INK)
        write("/mth.fo/mth.nf/mth.nf%d" % (mode + 1), keyed(cv.png()))
    # offsets: 4 blocks x 256 LE int16, off[c] = 8c
    block = b"".join(struct.pack("<h", 8 * c) for c in range(256))
    write("/mth.fo/mth.nf/mth.info", block * 4)
    write("/mth.fo/mth.nf/mth.erab", bytes(2048))

    # t_font strip 2048 x 32 and 257 LE int16 offsets
    cv = Canvas(2048, 32)
    for c in range(256):
        if n_font_has_box(c):
            cv.rect(8 * c + 1, 8, 8 * c + 7, 26, INK)
    write("/mth.fo/mth.tf/mth.tf", keyed(cv.png()))
    write("/mth.fo/mth.tf/mth.info", b"".join(struct.pack("<h", 8 * c) for c in range(257)))

    # n/t-font code -> Unicode, BE int16, 241 entries
    uni = [63] * 241
    for i in range(26):
        uni[119 + i] = 65 + i
        uni[145 + i] = 97 + i
    for d in range(10):
        uni[171 + d] = 48 + d
        uni[181 + d] = 48 + d
    # punctuation: the inverse of encodeTextBytes' table
    for ch, code in ENCODE_MAP.items():
        if 191 <= code <= 222 and ch != " ":
            uni[code] = ord(ch)
    uni[192] = ord('"')
    uni[217] = ord("\\")
    uni[223] = 32
    uni[224] = 10
    write("/mth.fo/mth.nf/mth.uni", b"".join(struct.pack(">H", u) for u in uni))

    # q-font code -> Unicode, BE int32, 98 entries
    quni = [63] * 98
    for d in range(10):
        quni[d] = 48 + d
    quni[93] = 32
    quni[94] = 10
    write("/mth.fo/mth.qf/mth.uni", b"".join(struct.pack(">i", u) for u in quni))

    # q-font sheets: 16 x 16 cells of cellW x glyphHeight, glyph right-aligned in its cell
    info = bytearray()
    for n, (cw, gh) in enumerate(Q_SIZES, start=1):
        widths = q_widths(cw)
        cv = Canvas(16 * cw, 16 * gh)
        for c in range(256):
            w = widths[c]
            if w == 0 or c in (93, 94):
                continue
            x0 = (c * cw) % cv.w
            y0 = (c * cw // cv.w) * gh
            gx = x0 + cw - w          # left edge of the glyph region
            if c <= 9:                # digits: a lower, shorter box
                cv.rect(gx + 1, y0 + gh // 2, x0 + cw - 1, y0 + gh - gh // 6, INK)
            elif c == 92:             # verse end: a taller box
                cv.rect(gx + 1, y0 + 2, x0 + cw - 1, y0 + gh - 2, INK)
            else:
                cv.rect(gx + 1, y0 + gh // 4, x0 + cw - 1, y0 + gh - gh // 6, INK)
        write("/mth.fo/mth.qf/mth.qf%d" % n, keyed(cv.png()))
        info += bytes([cw, gh]) + bytes(widths)
    write("/mth.fo/mth.qf/mth.info", info)

    # NumberFont strip: 20 cells of 7 x 11 (digits d in cell d + 10, the slash in cell 9)
    cv = Canvas(140, 11)
    for cell in range(20):
        if cell == 9:
            cv.rect(cell * 7 + 3, 1, cell * 7 + 5, 10, INK)
        else:
            cv.rect(cell * 7 + 1, 1, cell * 7 + 6, 10, INK)
    write("/mth.fo/mth.nu", keyed(cv.png()))


def q_widths(cw):
    w = [0] * 256
    for c in range(10, 84):
        w[c] = cw
    for c in range(10):
        w[c] = cw - 2
    w[92] = cw
    w[93] = cw - 2
    w[95] = cw
    w[96] = cw
    return w


# --------------------------------------------------------------------------------------------
# Text codes
# --------------------------------------------------------------------------------------------

# ResourceTextUtil.encodeTextBytes: fa string and map (the map has one spare trailing entry).
FA = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!#$%&'()*+\u060c,-./:;<=>"
      "\u061f?@[]_{}~ ")
MAP = ([119, 120, 121, 122, 123, 124, 125, 126, 127, -128, -127, -126, -125, -124, -123, -122,
        -121, -120, -119, -118, -117, -116, -115, -114, -113, -112, -111, -110, -109, -108, -107,
        -106, -105, -104, -103, -102, -101, -100, -99, -98, -97, -96, -95, -94, -93, -92, -91,
        -90, -89, -88, -87, -86, -85, -84, -83, -82, -81, -80, -79, -78, -77, -76, -65, -63,
        -62, -61, -60, -59, -58, -57, -56, -55, -54, -53, -52, -51, -50, -48, -47, -46, -45,
        -44, -43, -42, -41, -40, -38, -37, -36, -35, -34, -33, -32])
ENCODE_MAP = {ch: MAP[i] & 0xFF for i, ch in enumerate(FA)}


def encode_text_bytes(text):
    """Exactly ResourceTextUtil.encodeTextBytes: map each char, write the result reversed."""
    out = []
    for ch in text:
        if ch in ENCODE_MAP:
            code = ENCODE_MAP[ch]
        elif ch == '"':
            code = 192
        elif ch == "\\":
            code = 217
        else:
            code = 223
        out.append(code)
    return bytes(reversed(out))


def encode_int_as_bytes(value):
    """Exactly ResourceTextUtil.encodeIntAsBytes: digits reversed, each byte - 133."""
    return bytes(((b - 133) & 0xFF) for b in reversed(str(value).encode("ascii")))


VERSES = {1: 7, 2: 286, 3: 200}   # PageCache.getEntryWidth for the demo chapters
GAP = 223                         # n-font word gap
NL = 246                          # n-font hard newline


class Rand:
    """Small deterministic LCG so reruns give identical files."""

    def __init__(self, seed):
        self.s = seed & 0x7FFFFFFF

    def next(self, n):
        self.s = (self.s * 1103515245 + 12345) & 0x7FFFFFFF
        return (self.s >> 8) % n


# n-font script letters the keypad types (ScreenConfig.glyphTableA rows 2..9, non-negative codes,
# without each row's last marker). Keywords use rows 2, 4, 5; fillers rows 3, 6..9, so the two
# sets stay apart after ByteSearcher's folding and a keyword never shows up inside a filler.
KEY_LETTERS = [35, 38, 4, 42, 65, 67, 70, 74, 10, 59, 12, 61, 63]
FILL_LETTERS = [0, 34, 116, 115, 7, 48, 52, 56, 23, 26, 28, 30, 93, 96, 100, 104, 108, 20,
                78, 82, 85, 89]
N_KEYWORDS = [bytes([65, 10, 35]), bytes([38, 61, 70]), bytes([4, 12, 74]), bytes([42, 63, 67])]


def n_filler(r):
    return bytes(FILL_LETTERS[r.next(len(FILL_LETTERS))] for _ in range(3))


def n_line(words):
    return bytes([GAP]).join(words)


def n_words(count, keyword_ids, seed):
    """count 3-letter words: the keywords at fixed slots (never first), fillers elsewhere."""
    r = Rand(seed)
    words = [n_filler(r) for _ in range(count)]
    for slot, k in enumerate(keyword_ids):
        words[1 + 2 * slot] = N_KEYWORDS[k]
    return words


def translation_keywords(s, v):
    ks = []
    if v % 3 == 1:
        ks.append(0)
    if v % 4 == 2:
        ks.append(1)
    if v % 5 == 0:
        ks.append(2)
    return ks[:2]


def commentary_keywords(s, v):
    ks = []
    if v % 2 == 0:
        ks.append(3)
    if v % 3 == 0:
        ks.append(0)
    if v % 7 == 1:
        ks.append(2)
    return ks[:3]


# q-font: index words use letters 38..52, fillers 30, 31, 59..83 (all typeable with
# ExerciseCanvas.LETTER_TABLE and folded to themselves by ResourceIndex.charMap), so no filler
# ever contains or equals an index word.
Q_INDEX_WORDS = [bytes(w) for w in (
    [47, 40, 45], [41, 49, 43, 50], [40, 46, 51], [43, 38, 49], [50, 45, 47, 39],
    [49, 51, 40], [46, 43, 48, 45], [45, 50, 38], [48, 47, 46], [51, 39, 41, 43])]
Q_FILL_LETTERS = [30, 31, 59, 60, 61, 62, 63, 64, 65, 71, 72, 73, 75, 76, 77, 78, 79, 80, 81,
                  82, 83]


def q_filler(r):
    return bytes(Q_FILL_LETTERS[r.next(len(Q_FILL_LETTERS))] for _ in range(2 + r.next(3)))


def q_index_ids(s, v):
    if s == 1:
        ids = [v - 1]
        if v <= 3:
            ids.append(v + 6)
        if v == 4:
            ids.append(0)
        return ids
    j = (11 - v % 11) % 11
    if j >= 10:
        return []
    ids = [j]
    if v % 5 == 0:
        ids.append((j + 3) % 10)
    return ids


def q_verse_words(s, v):
    r = Rand(s * 100003 + v * 7919)
    words = [Q_INDEX_WORDS[i] for i in q_index_ids(s, v)]
    # at least two words; the last word is always a filler (EditorScreen highlights a word only
    # when 93 or 94 follows it, and the last word is followed by 92)
    words.append(q_filler(r))
    if len(words) < 3 and r.next(2):
        words.insert(0, q_filler(r))
    if len(words) < 2:
        words.insert(0, q_filler(r))
    if (s, v) == (1, 7):
        # chapter 1's last verse spans about 2.5 pages in ReaderCanvas at the default font (33
        # lines of 13), so the recitation scrolls it with PageTimerTask (audio.sh's clip of it
        # lasts longer than it has lines)
        words += [q_filler(r) for _ in range(220)]
    return words


NOUNS = ["river", "stone", "garden", "road", "morning", "field"]


def ascii_verse(s, v):
    a = NOUNS[(v * 3 + s) % len(NOUNS)]
    b = NOUNS[(v * 5 + 2 * s + 1) % len(NOUNS)]
    if a == b:
        b = NOUNS[(NOUNS.index(a) + 1) % len(NOUNS)]
    return "Translation two, chapter %d, verse %d: the %s and the %s." % (s, v, a, b)


# --------------------------------------------------------------------------------------------
# Data files
# --------------------------------------------------------------------------------------------

def dat_file(pages):
    """PageCache .dat: BE int32 P, P x (BE int32 absolute offset, BE int32 length), pages."""
    head = 4 + 8 * len(pages)
    out = bytearray(struct.pack(">i", len(pages)))
    off = head
    for p in pages:
        out += struct.pack(">ii", off, len(p))
        off += len(p)
    for p in pages:
        out += p
    return bytes(out)


def q_chapter(s):
    out = bytearray()
    if s not in (1, 9):
        out += bytes([59, 71, 62, 93, 76, 80, 64, 94])    # header: letters, one 93, ending 94
    for v in range(1, VERSES[s] + 1):
        out += bytes([93]).join(q_verse_words(s, v))
        out.append(92)
        out += bytes(int(d) for d in reversed(str(v)))   # least significant digit first
        out.append(93)
    return bytes(out)


def resource_reader_file(entries):
    """ResourceReader: LE int32 N, N LE int32 slots (entry k = data[slot[k-1], slot[k])), data."""
    slots = [0]
    for e in entries:
        slots.append(slots[-1] + len(e))
    return (struct.pack("<i", len(slots)) + b"".join(struct.pack("<i", x) for x in slots)
            + b"".join(entries))


CHAR_MAP = [38, 78, 76, 59, 48, 72, 77, 71, 75, 79, 60, 73, 78, 76, 62, 38, 61, 64, 63, 65, 30,
            31, 62, 61, 80, 81, 82, 83, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51,
            52, 38, 39, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 62, 61, 65, 63, 64, 71, 72,
            73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83]
GROUP_OF = {30: 20, 31: 21, 38: 32, 40: 3, 41: 2, 43: 4, 45: 15, 46: 14, 47: 1, 48: 28, 49: 13,
            50: 12, 51: 31, 52: 30, 59: 29, 60: 27, 61: 22, 62: 23, 63: 11, 64: 9, 65: 10, 71: 7,
            72: 26, 73: 5, 75: 33, 76: 24, 77: 8, 78: 25, 79: 6, 80: 17, 81: 16, 82: 19, 83: 18}


def q_group(word):
    return GROUP_OF.get(CHAR_MAP[word[0] - 10], 1)   # ResourceIndex.search's switch


def find_word_verses(s, word):
    """Verses of chapter s whose word list holds word as a whole word."""
    return [v for v in range(1, VERSES[s] + 1) if word in q_verse_words(s, v)]


def gen_data():
    # settings: 3 translations, 1 and 3 in app codes, 2 Unicode; translation 1 has the audio menu
    # (three, so that the settings' translation list is long enough for its scroll bar, whose
    # scale rounds to 0 with two rows: ScrollBar.updateMetrics divides by it)
    write("/mth.set", bytes([0, 1, 3, 0, 0, 1, 0, 1, 0, 0]) + bytes(21))

    # chapter text (q-font), relative to the Prilavel package
    for s in VERSES:
        write("Prilavel/%d" % s, q_chapter(s))

    for s in VERSES:
        n = VERSES[s]
        # translation 1: n-font, one 5-word line per verse (equal page lengths)
        pages = [n_line(n_words(5, translation_keywords(s, v), s * 7001 + v)) for v in range(1, n + 1)]
        write("/mth.tr/1/1/%d.dat" % s, dat_file(pages))
        # translation 2: ASCII, padded with spaces to one length, every byte XOR 255
        texts = [ascii_verse(s, v) for v in range(1, n + 1)]
        width = max(len(t) for t in texts) + 1
        pages = [bytes(b ^ 0xFF for b in t.ljust(width).encode("ascii")) for t in texts]
        write("/mth.tr/2/1/%d.dat" % s, dat_file(pages))
        # translation 3: n-font like translation 1, other words
        pages = [n_line(n_words(5, [], s * 8009 + v)) for v in range(1, n + 1)]
        write("/mth.tr/3/1/%d.dat" % s, dat_file(pages))
        # commentary: n-font, one 7-word line per verse
        pages = [n_line(n_words(7, commentary_keywords(s, v), s * 9001 + v + 500)) for v in range(1, n + 1)]
        write("/mth.tf/1/%d.dat" % s, dat_file(pages))
    write("/mth.tf/1/info.txt", bytes(4))

    # translation names (t-font label from ASCII) and the 2-line info pages
    write("/mth.tr/1/1/mth.n", encode_text_bytes("Translation one"))
    write("/mth.tr/2/1/mth.n", encode_text_bytes("Translation two"))
    write("/mth.tr/3/1/mth.n", encode_text_bytes("Translation three"))
    for L in (1, 2, 3):
        l1 = n_line(n_words(4, [], 31 * L + 1)) + bytes([NL])
        l2 = n_line(n_words(3, [], 31 * L + 2)) + bytes([NL])
        write("/mth.tr/%d/2/com" % L, l1 + l2)
    write("/mth.ba", n_line(n_words(5, [], 77)) + bytes([NL]) + n_line(n_words(4, [], 78)) + bytes([NL]))

    # help pages: 11 entries of 1-2 lines, each line ending 246
    entries = []
    for k in range(1, 12):
        e = n_line(n_words(3 + k % 3, [], 1000 + k)) + bytes([NL])
        if k % 2 == 1:
            e += n_line(n_words(2 + k % 4, [], 2000 + k)) + bytes([NL])
        entries.append(e)
    write("/mth.hl/mth.1", resource_reader_file(entries))

    # word index
    items = sorted(Q_INDEX_WORDS, key=q_group)   # stable: keeps list order inside a group
    slots = [0] * 33
    for i, w in enumerate(items):
        g = q_group(w)
        if slots[g - 1] == 0:
            slots[g - 1] = i + 1
    body = b"".join(w + bytes([94]) for w in items)
    write("/mth.qu/Items", struct.pack("<i", len(items)) + b"".join(struct.pack("<h", x) for x in slots) + body)
    info = bytearray()
    search = bytearray()
    for r, w in enumerate(items):
        # plus one hit past the demo chapters (no text shipped): chapter 4 verse r+1, which
        # VerseCanvas refuses with the demo message
        hits = [(s, v) for s in sorted(VERSES) for v in find_word_verses(s, w)] + [(4, r + 1)]
        info += struct.pack("<ii", len(search), 4 * len(hits))
        for s, v in hits:
            search += struct.pack("<hh", s, v)
    write("/mth.qu/info.inf", info)
    write("/mth.qu/search.inf", search)


# --------------------------------------------------------------------------------------------
# Read-back checks (mirror the Java parsers)
# --------------------------------------------------------------------------------------------

def png_size(data):
    assert data[0] == 0, "key byte"
    assert data[1:9] == b"\x89PNG\r\n\x1a\n"
    return struct.unpack(">II", data[17:25])


def parse_dat(data):
    p = struct.unpack(">i", data[:4])[0]
    table = [struct.unpack(">ii", data[4 + 8 * i:12 + 8 * i]) for i in range(p)]
    return p, table


def reader_canvas_slice(data, chapter, page):
    """ReaderCanvas.loadPageData for page >= 1; returns the verse slice."""
    offset, end_offset, marker, scan = 0, 1, 1, 0
    if chapter not in (1, 9):
        while scan < len(data) and data[scan] != 94:
            scan += 1
        end_offset = scan + 1
    while scan < len(data) and marker < page:
        if data[scan] == 92:
            marker += 1
        scan += 1
    offset = scan + 1 if scan != 0 else scan
    while offset < len(data) and data[offset] < 10:
        offset += 1
    m = offset
    while m < len(data) and data[m] != 92:
        m += 1
    end_offset = m + 1
    while end_offset < len(data) and data[end_offset] < 10:
        end_offset += 1
    end_offset += 1
    while offset < len(data) and data[offset] in (127, 93):
        offset += 1
    assert end_offset <= len(data), "verse %d runs past the end" % page
    return data[offset:end_offset]


def verify():
    problems = []

    def check(cond, msg):
        if not cond:
            problems.append(msg)

    # images and strips
    for path in WRITTEN:
        data = read(path)
        if path.startswith("/mth.") and (data[:1] == b"\x00" and data[1:5] == b"\x89PNG"):
            png_size(data)
    for mode, h in enumerate(N_ROWS):
        check(png_size(read("/mth.fo/mth.nf/mth.nf%d" % (mode + 1))) == (2048, h), "nf size")
    check(png_size(read("/mth.fo/mth.tf/mth.tf")) == (2048, 32), "tf size")
    check(png_size(read("/mth.fo/mth.nu"))[0] >= 140, "nu size")
    for n, (cw, gh) in enumerate(Q_SIZES, start=1):
        check(png_size(read("/mth.fo/mth.qf/mth.qf%d" % n)) == (16 * cw, 16 * gh), "qf size")
    qi = read("/mth.fo/mth.qf/mth.info")
    check(len(qi) == 3 * 258, "qf info length")
    for n, (cw, gh) in enumerate(Q_SIZES):
        blk = qi[258 * n:258 * (n + 1)]
        check(blk[0] == cw and blk[1] == gh, "qf info cell")
        check(all(blk[2 + c] == 0 for c in list(range(84, 92)) + [94] + list(range(97, 256))), "qf zero widths")
    ni = read("/mth.fo/mth.nf/mth.info")
    check(len(ni) == 2048 and all(struct.unpack("<h", ni[512 * m + 2 * c:512 * m + 2 * c + 2])[0] == 8 * c
                                  for m in range(4) for c in range(256)), "nf info")
    ti = read("/mth.fo/mth.tf/mth.info")
    check(len(ti) == 514 and struct.unpack("<h", ti[512:514])[0] == 2048, "tf info")
    check(len(read("/mth.fo/mth.nf/mth.uni")) == 482 and len(read("/mth.fo/mth.qf/mth.uni")) == 392, "uni")
    check(read("/mth.set") == bytes([0, 1, 3, 0, 0, 1, 0, 1, 0, 0]) + bytes(21), "mth.set")

    report = {}
    for s, n in VERSES.items():
        # page files
        for path, unicode in (("/mth.tr/1/1/%d.dat" % s, False), ("/mth.tr/2/1/%d.dat" % s, True),
                              ("/mth.tr/3/1/%d.dat" % s, False), ("/mth.tf/1/%d.dat" % s, False)):
            data = read(path)
            p, table = parse_dat(data)
            check(p == n, "%s: %d pages, want %d" % (path, p, n))
            expect = 4 + 8 * p
            for off, ln in table:
                check(off == expect and ln > 0, "%s: offset %d, want %d" % (path, off, expect))
                expect += ln
            check(expect == len(data), "%s: size" % path)
            check(len(set(ln for _, ln in table)) == 1, "%s: unequal page lengths" % path)
            for i, (off, ln) in enumerate(table):
                page = data[off:off + ln]
                if unicode:
                    text = bytes(b ^ 0xFF for b in page).decode("ascii").strip()
                    check(text == ascii_verse(s, i + 1) and text[0] not in " .", "%s: page %d" % (path, i + 1))
                else:
                    check(all(b < 223 or b == 223 for b in page) and page[0] != 223, "%s: page %d codes" % (path, i + 1))
        # chapter text: every verse's slice, digits and closing 93
        data = read("Prilavel/%d" % s)
        check(data.count(92) == n, "Prilavel/%d: %d verse ends" % (s, data.count(92)))
        if s not in (1, 9):
            h = data.index(94)
            check(all(10 <= b <= 93 for b in data[:h]), "header bytes")
        check(all(b < 128 for b in data), "q-font byte >= 128")
        for v in range(1, n + 1):
            sl = reader_canvas_slice(data, s, v)
            check(sl[-1] == 93, "Prilavel/%d verse %d: no closing 93" % (s, v))
            i = sl.index(92)
            digits = sl[i + 1:-1]
            check(all(d <= 9 for d in digits) and len(digits) >= 1, "verse %d digits" % v)
            num = int("".join(str(d) for d in reversed(digits)))
            check(num == v, "Prilavel/%d verse %d numbered %d" % (s, v, num))
            words = sl[:i].split(bytes([93]))
            check(words == q_verse_words(s, v), "Prilavel/%d verse %d words" % (s, v))
            check(all(10 <= w[0] <= 83 for w in words), "word start")

    # help file as ResourceReader reads it
    data = read("/mth.hl/mth.1")
    nmax = struct.unpack("<i", data[:4])[0]
    check(nmax == 12, "help N")
    for k in range(1, 12):
        a = struct.unpack("<i", data[4 * k:4 * k + 4])[0]
        b = struct.unpack("<i", data[4 * k + 4:4 * k + 8])[0]
        e = data[4 + 4 * nmax + a:4 + 4 * nmax + b]
        check(len(e) > 0 and e[-1] == NL, "help entry %d" % k)

    # word index as ResourceIndex.loadEntries and ByteMerger read it
    data = read("/mth.qu/Items")
    count = struct.unpack("<i", data[:4])[0]
    slots = list(struct.unpack("<33h", data[4:70]))
    entries = data[70:].split(bytes([94]))
    check(entries[-1] == b"", "Items: bytes after the last 94")
    entries = entries[:-1]
    check(count == len(entries), "Items count %d vs %d" % (count, len(entries)))
    groups = [q_group(e) for e in entries]
    check(groups == sorted(groups), "Items not sorted by group")
    for g in range(1, 34):
        first = next((i + 1 for i, x in enumerate(groups) if x == g), 0)
        check(slots[g - 1] == first, "slot %d" % g)
    info = read("/mth.qu/info.inf")
    search = read("/mth.qu/search.inf")
    check(len(info) == 8 * count, "info.inf size")
    hit_report = []
    for r, e in enumerate(entries):
        check(all(10 <= b <= 83 for b in e), "Items entry bytes")
        off, ln = struct.unpack("<ii", info[8 * r:8 * r + 8])
        check(ln % 4 == 0 and ln > 0 and off + ln <= len(search), "hit list %d" % r)
        hits = [struct.unpack("<hh", search[off + 4 * i:off + 4 * i + 4]) for i in range(ln // 4)]
        check(hits == sorted(hits), "hit list %d not sorted" % r)
        check(hits[-1] == (4, r + 1), "hit list %d: no demo-limit hit" % r)
        for s, v in hits[:-1]:
            check(1 <= s <= 3 and e in q_verse_words(s, v), "hit %s %d:%d" % (list(e), s, v))
            sl = reader_canvas_slice(read("Prilavel/%d" % s), s, v)
            check(e in sl[:sl.index(92)].split(bytes([93])), "hit text %d:%d" % (s, v))
        hit_report.append((list(e), groups[r], hits))
    return problems, hit_report


def main():
    gen_images()
    gen_fonts()
    gen_data()
    problems, hits = verify()
    total = 0
    for path in sorted(WRITTEN):
        size = os.path.getsize(os.path.join(OUT, path.lstrip("/")))
        total += size
        print("%7d  %s" % (size, path))
    print("%d files, %d bytes" % (len(WRITTEN), total))
    for word, group, h in hits:
        ch1 = [v for s, v in h if s == 1]
        print("Items %-22s group %2d  %3d hits  (chapter 1 verses %s)" % (word, group, len(h), ch1))
    if problems:
        print("PROBLEMS:")
        for p in problems:
            print("  " + p)
        sys.exit(1)
    print("read-back checks passed")


if __name__ == "__main__":
    main()
