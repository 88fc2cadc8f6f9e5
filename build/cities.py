#!/usr/bin/env python3
"""Build step: writes the place-search data assets/c/c1.dat..c4.dat that CityLookupWorker reads,
from Debian's tzdata: each time zone's principal place (zone.tab) with its coordinates, zone and
country (iso3166.tab)."""
import os
import struct
import sys

ZONEINFO = '/usr/share/zoneinfo'


def rows(name):
    with open(os.path.join(ZONEINFO, name), encoding='utf-8') as f:
        return [line.rstrip('\n').split('\t') for line in f if line.strip() and not line.startswith('#')]


def degrees(text, width):
    # +DDMM[SS] or +DDDMM[SS]
    sign = -1 if text[0] == '-' else 1
    digits = text[1:]
    d, m, s = int(digits[:width]), int(digits[width:width + 2]), int(digits[width + 2:width + 4] or 0)
    return sign * (d + m / 60 + s / 3600)


def main(assets):
    countries = dict((r[0], r[1]) for r in rows('iso3166.tab'))
    zones = rows('zone.tab')
    country_order, zone_order = [], []
    records, names = bytearray(), []
    for code, coordinates, zone_id in (z[:3] for z in zones):
        if code not in country_order:
            country_order.append(code)
        zone_order.append(zone_id)
        split = max(coordinates.rfind('+'), coordinates.rfind('-'))
        latitude = degrees(coordinates[:split], 2)
        longitude = degrees(coordinates[split:], 3)
        records += struct.pack('>iihhb', round(latitude * 100000), round(longitude * 100000),
                               zone_order.index(zone_id) - 16383, 0 - 16383, country_order.index(code) - 127)
        names.append(zone_id.split('/')[-1].replace('_', ' ').upper() + '|')
    folder = os.path.join(assets, 'c')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'c1.dat'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(names) + '\n')
    with open(os.path.join(folder, 'c2.dat'), 'wb') as f:
        f.write(records)
    with open(os.path.join(folder, 'c3.dat'), 'w', encoding='utf-8') as f:
        f.write(''.join('%s|%s\n' % (countries.get(c, c), c) for c in country_order))
    with open(os.path.join(folder, 'c4.dat'), 'w', encoding='utf-8') as f:
        f.write(''.join(z + '\n' for z in zone_order))


if __name__ == '__main__':
    main(sys.argv[1])
