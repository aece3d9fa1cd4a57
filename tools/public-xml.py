#!/usr/bin/env python3
# Writes src/main/res/values/public.xml and ids.xml: every resource that the app ships and that
# the first commit's R pieces (R.java ... R.5.java) name keeps the id those pieces give it, and
# each id of the pieces is declared. Run from the project's root after adding resources.
import glob, os, re

JAVA = "src/main/java/com/lge/fitness/"
RES = "src/main/res/"
pinned = {}
for f in ["R.java", "R.2.java", "R.3.java", "R.4.java", "R.5.java"]:
    kind = None
    for line in open(JAVA + f):
        m = re.search(r"class\s+(\w+)", line)
        if m and m.group(1) != "R":
            kind = m.group(1)
        m = re.search(r"int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)", line)
        if m:
            pinned[(kind, m.group(1))] = m.group(2)

# Home.MONTH and Home.DAY give the ids of the chart labels as numbers: the layouts name them
# month1.. and day1.., pinned to those numbers.
home = open("src/main/java/com/lge/fitness/main/home/Home.java").read()
for array, prefix in (("MONTH", "month"), ("DAY", "day")):
    body = re.search(array + r"\s*=\s*\{(.*?)\}", home, re.S).group(1)
    for i, number in enumerate(re.findall(r"\d+", body)):
        pinned[("id", "%s%d" % (prefix, i + 1))] = hex(int(number))

shipped = set()
for path in glob.glob(RES + "*/*"):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.basename(path).split(".")[0]
    if folder == "values":
        if os.path.basename(path) in ("public.xml", "ids.xml"):
            continue
        for kind, n in re.findall(r'<(string|drawable|item type="\w+")\s+name="(\w+)"', open(path).read()):
            shipped.add((kind.replace('item type="', "").rstrip('"'), n))
    else:
        shipped.add((folder, name))
shipped |= {k for k in pinned if k[0] == "id"}

with open(RES + "values/ids.xml", "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(k for k in pinned if k[0] == "id"):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")
with open(RES + "values/public.xml", "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), value in sorted(pinned.items(), key=lambda kv: int(kv[1], 16)):
        if (kind, name) in shipped:
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, value))
    out.write("</resources>\n")
