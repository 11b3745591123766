#!/usr/bin/env python3
"""Host stand-in: the device that the tests and the start run on is not rooted. Makes BUILDDIR/host-bin,
the PATH handed to the test JVM: every command of this machine's PATH but su.
Usage: host_path.py BUILDDIR"""
import os, sys

out = os.path.join(sys.argv[1], "host-bin")
os.makedirs(out, exist_ok=True)
for folder in os.environ.get("PATH", "").split(os.pathsep):
    if os.path.isdir(folder):
        for name in os.listdir(folder):
            link = os.path.join(out, name)
            if name != "su" and not os.path.lexists(link):
                os.symlink(os.path.join(folder, name), link)
