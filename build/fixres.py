#!/usr/bin/env python3
"""Usage: fixres.py FRAMEWORK_APK AAR_DIR...
Copies each AAR's res/ to res-fixed/ in the form Debian's aapt (v1) reads: <id> tags as items,
<macro> values written in place of @macro references, no format on android: attrs, no folders, attrs or
attributes above the framework apk (API 29)."""
import os, re, shutil, subprocess, sys

fw = sys.argv[1]
dump = subprocess.run(['aapt', 'dump', 'resources', fw], capture_output=True, text=True).stdout
known = set(re.findall(r'spec resource 0x0101[0-9a-f]{4} android:attr/(\w+)', dump))


def unknown_android(m):
    return m.group(1) not in known


def fix(src, dst):
    shutil.rmtree(dst, ignore_errors=True)
    shutil.copytree(src, dst)
    for d in os.listdir(dst):  # the framework apk is API 29: newer qualifiers go
        m = re.search(r'-v(\d+)', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(dst, d))
    macros = {}
    for root, _, files in os.walk(dst):
        for f in files:
            if f.endswith('.xml'):
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(root, f), encoding='utf-8').read()):
                    macros[m.group(1)] = m.group(2).strip()
    for root, _, files in os.walk(dst):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            s = open(p, encoding='utf-8').read()
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            t = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', '', t)
            t = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], t)
            t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', t)
            t = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: '' if unknown_android(m) else m.group(0), t)
            t = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>', lambda m: '' if unknown_android(m) else m.group(0), t)
            t = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if unknown_android(m) else m.group(0), t)
            t = t.replace('"@id/', '"@+id/')
            t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
            if t != s:
                open(p, 'w', encoding='utf-8').write(t)


for aar in sys.argv[2:]:
    fix(os.path.join(aar, 'res'), os.path.join(aar, 'res-fixed'))
