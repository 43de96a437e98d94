#!/usr/bin/env python3
"""Replaces <macro> resources (newer than Debian's aapt2) by their values in one library's res/ folder."""
import os, re, sys
res = sys.argv[1]
macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
values, files = {}, []
for dp, _, fn in os.walk(res):
    for f in fn:
        if f.endswith('.xml'):
            p = os.path.join(dp, f)
            files.append(p)
            for name, val in macro.findall(open(p, encoding='utf-8').read()):
                values[name] = val.strip()
if values:
    ref = re.compile(r'@macro/([A-Za-z0-9_.]+)')
    for p in files:
        s = open(p, encoding='utf-8').read()
        t = ref.sub(lambda m: values[m.group(1)], macro.sub('', s))
        if t != s:
            open(p, 'w', encoding='utf-8').write(t)
