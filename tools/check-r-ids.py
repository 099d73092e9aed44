#!/usr/bin/env python3
"""Checks that the R.java aapt generated keeps every id of the committed R.java.

Usage: check-r-ids.py GENERATED_R_JAVA COMMITTED_R_JAVA
Every resource named in both files must have the same id; exits 1 listing those that differ.
"""
import re
import sys


def ids(path):
    """Maps (type, name) to id for each `int name = value;` field, type being the enclosing class."""
    found, kind = {}, None
    with open(path, encoding='utf-8') as f:
        for line in f:
            m = re.search(r'\bclass (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r'\bint (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
            if m:
                found[kind, m.group(1)] = int(m.group(2), 0)
    return found


if len(sys.argv) != 3:
    sys.exit(__doc__)
generated, committed = ids(sys.argv[1]), ids(sys.argv[2])
both = sorted(generated.keys() & committed.keys())
bad = [(k, generated[k], committed[k]) for k in both if generated[k] != committed[k]]
for (kind, name), got, want in bad:
    print(f'R.{kind}.{name}: generated 0x{got:08x}, committed 0x{want:08x}')
if bad:
    sys.exit(f'{len(bad)} of {len(both)} shared resource ids differ')
print(f'R ids OK: {len(both)} shared names keep their committed ids')
