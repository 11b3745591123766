#!/usr/bin/env python3
"""Builds the resource package that Robolectric loads: aapt over src/main/res with every
resource that res/ defines pinned to R.java's id (a public.xml made here), then writes
com/android/tools/test_config.properties naming the package and the manifest.
Usage: aapt_package.py BASEDIR BUILDDIR"""
import os, re, shutil, subprocess, sys, tempfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
base, build = sys.argv[1], sys.argv[2]
res, assets = os.path.join(base, "src/main/res"), os.path.join(base, "src/main/assets")
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
r_java = os.path.join(base, "src/main/java/com/priralio/GCAClient/R.java")
apk = os.path.join(build, "resources.ap_")


def r_ids(text):
    ids, kind = {}, None
    for line in text.splitlines():
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def aapt(res_dir, extra):
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-S", res_dir,
           "-I", FRAMEWORK, "-F", apk] + extra
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)


os.makedirs(build, exist_ok=True)
work = os.path.join(build, "res-pinned")
shutil.rmtree(work, ignore_errors=True)
shutil.copytree(res, work)
gen = tempfile.mkdtemp(dir=build)
aapt(work, ["-J", gen])
found = set()
for root, _, files in os.walk(gen):
    for f in files:
        found |= set(r_ids(open(os.path.join(root, f)).read()))
pinned = r_ids(open(r_java).read())
with open(os.path.join(work, "values", "public.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), value in sorted(pinned.items(), key=lambda kv: kv[1]):
        if (kind, name) in found:
            out.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
    out.write("</resources>\n")
shutil.rmtree(gen)
aapt(work, [])
config = os.path.join(build, "test-classes/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.priralio.GCAClient\n"
              % (apk, manifest))
