#!/usr/bin/env python3
"""Build step: writes the ephemeris tables assets/<cc>/<year>_<body>.eph3c that EphemerisFile reads,
for the centuries 1900 and 2000, from Debian's swetest (UT longitudes)."""
import math
import os
import struct
import subprocess
import sys

LETTERS = {0: '0', 1: '1', 2: '2', 3: '3', 4: '4', 5: '5', 6: '6', 7: '7', 8: '8', 9: '9',
           10: 't', 12: 'A', 13: 'D'}
SEGMENT_HOURS = 24
CHUNK = 36000  # swetest prints at most 36525 lines a call


def leap(y):
    return y % 400 == 0 or (y % 4 == 0 and y % 100 != 0)


def julian_day(y, m, d):  # Gregorian date at 0h UT
    a = (14 - m) // 12
    yy, mm = y + 4800 - a, m + 12 * a - 3
    return d + (153 * mm + 2) // 5 + 365 * yy + yy // 4 - yy // 100 + yy // 400 - 32045 - 0.5


def longitudes(letter, jd0, step_minutes, count):
    out = []
    while len(out) < count:
        n = min(CHUNK, count - len(out))
        jd = jd0 + len(out) * step_minutes / 1440.0
        text = subprocess.run(['swetest', '-bj%.8f' % jd, '-ut', '-p' + letter, '-fl', '-head',
                               '-n%d' % n, '-s%dm' % step_minutes, '-eswe'],
                              capture_output=True, text=True, check=True).stdout
        values = [float(v) for v in text.split()]
        if len(values) != n:
            sys.exit('swetest gave %d values, %d expected' % (len(values), n))
        out.extend(values)
    return out


def diff(a, b):
    r = a - b
    while r > 180:
        r -= 360
    while r < -180:
        r += 360
    return r


def write_table(path, base, body):
    points = 12 if body == 1 else 4          # shorts per segment
    step = SEGMENT_HOURS * 60 // points       # minutes between points
    years = 100
    jd0 = julian_day(base, 1, 1)
    total_days = sum(366 if leap(base + i) else 365 for i in range(years))
    grid = longitudes(LETTERS[body], jd0, step, (total_days + 2) * 1440 // step + 1)
    starts, scales, entries = [], [], []
    day = 0
    for i in range(years):
        days = 366 if leap(base + i) else 365
        for k in range(days * 24 // SEGMENT_HOURS + 1):
            first = (day * 1440 + k * SEGMENT_HOURS * 60) // step
            deltas, acc = [], 0.0
            for j in range(1, points + 1):
                acc += diff(grid[first + j], grid[first + j - 1])
                deltas.append(acc)
            scale = max(abs(d) for d in deltas) or 1.0
            starts.append(grid[first])
            scales.append(scale)
            entries.append([int(round(d / scale * 32767)) for d in deltas])
        day += days
    label = ('%d_%d' % (base, body)).encode()
    u8 = lambda v: struct.pack('>b', v - 128)
    o16 = lambda v: struct.pack('>h', v - 32768)
    out = bytearray(u8(len(label)) + label + u8(years))
    for _ in range(years):
        out += u8(SEGMENT_HOURS)
    out += b'\0\0\0' + o16(len(entries))
    for e in entries:
        out += u8(len(e))
    out += b'\0\0\0\0'
    for e in entries:
        out += struct.pack('>%dh' % len(e), *e)
    out += b'\0\0\0\0' + struct.pack('>%df' % len(starts), *starts)
    out += b'\0\1\0\1' + struct.pack('>%df' % len(scales), *scales)
    out += b'\0\0\0\0' + b''.join(o16(i) for i in range(len(entries)))
    with open(path, 'wb') as f:
        f.write(out)


def main(assets):
    for base in (1900, 2000):
        folder = os.path.join(assets, str(base)[:2])
        os.makedirs(folder, exist_ok=True)
        for body in sorted(LETTERS):
            path = os.path.join(folder, '%d_%d.eph3c' % (base, body))
            if not os.path.exists(path):
                write_table(path + '.tmp', base, body)
                os.rename(path + '.tmp', path)


if __name__ == '__main__':
    main(sys.argv[1])
