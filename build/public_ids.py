#!/usr/bin/env python3
"""Pins every resource of res/ that the checked-in R.java names to the id R.java gives it.

usage: public_ids.py <dir of aapt's first-pass R.java> <checked-in R.java> <public.xml to write>
"""
import glob, os, re, sys
from xml.sax.saxutils import quoteattr

CLASS = re.compile(r'public static final class (\w+)')
FIELD = re.compile(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);')


def ids(path):
    table, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = CLASS.search(line)
        if m:
            kind = m.group(1)
            continue
        m = FIELD.search(line)
        if m and kind and kind != 'styleable':
            table[(kind, m.group(1))] = m.group(2)
    return table


def real_names(res_dir):
    """R's field name -> the resource's own name (styles keep their dots)."""
    names = {}
    for f in glob.glob(os.path.join(res_dir, 'values*', '*.xml')):
        for n in re.findall(r'<style\s+name="([^"]+)"', open(f, encoding='utf-8').read()):
            names[n.replace('.', '_')] = n
    return names


first = ids(glob.glob(os.path.join(sys.argv[1], '**', 'R.java'), recursive=True)[0])
given = ids(sys.argv[2])
styles = real_names('src/main/res')
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for (kind, name), _ in sorted(first.items()):
    if (kind, name) not in given:
        continue
    real = styles.get(name, name) if kind == 'style' else name
    if kind == 'id':
        lines.append('  <item type="id" name=%s/>' % quoteattr(real))
    lines.append('  <public type="%s" name=%s id="%s"/>' % (kind, quoteattr(real), given[(kind, name)]))
lines.append('</resources>')
with open(sys.argv[3], 'w', encoding='utf-8') as out:
    out.write('\n'.join(lines) + '\n')
