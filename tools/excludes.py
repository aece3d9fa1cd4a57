#!/usr/bin/env python3
# Rewrites the pom's list of sources left out of the build, grouped by package (one comment line
# per group, so that changes in different packages merge cleanly). Reads the files, one path a
# line, from standard input.
import collections, re, sys

groups = collections.OrderedDict()
for line in sorted(l.strip() for l in sys.stdin if l.strip()):
    path = re.sub(r"^(src/main/java|stubs/main)/", "", line)
    groups.setdefault(path.rsplit("/", 1)[0], []).append(path)
block = ["            <!-- EXCLUDES: sources that don't compile yet (README, 'Left out') -->"]
for pkg, paths in groups.items():
    block.append("            <!-- %s -->" % pkg)
    block += ["            <exclude>%s</exclude>" % p for p in paths]
block.append("            <!-- END EXCLUDES -->")
pom = open("pom.xml").read()
pom = re.sub(r" *<!-- EXCLUDES.*?END EXCLUDES -->", "\n".join(block), pom, flags=re.S)
open("pom.xml", "w").write(pom)
