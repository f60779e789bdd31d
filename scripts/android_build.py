#!/usr/bin/env python3
"""Android part of the Maven build, run in generate-sources (see pom.xml).

Maven puts no AAR on a class path and has no resource compiler, so this script:
1. unpacks every AAR listed in <target>/android/aars.txt: its classes into <target>/classes,
   its res/, R.txt and manifest into <target>/android/aar/<name>;
2. rewrites the libraries' res for Debian's aapt 1 (framework API 29);
3. merges the libraries' manifests into src/main/AndroidManifest.xml;
4. links app and library resources with aapt, with the ids that R.java fixes (values/public.xml
   written from R.java for the names that are defined);
5. writes one R class per library package with the final ids;
6. writes com/android/tools/test_config.properties for Robolectric.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

APP_PACKAGE = "com.calveren.paisakamao"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_NS = "http://schemas.android.com/apk/res/android"
BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1])
OUT = os.path.join(TARGET, "android")
APP_RES = os.path.join(BASE, "src", "main", "res")
APP_MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
R_JAVA = os.path.join(BASE, "src", "main", "java", *APP_PACKAGE.split("."), "R.java")
# Attributes newer than the framework aapt links against; their ids are fixed by the platform.
NEWER_ANDROID_ATTRS = {"lStar": 0x0101055c}

ET.register_namespace("android", ANDROID_NS)
ET.register_namespace("tools", "http://schemas.android.com/tools")
ET.register_namespace("app", "http://schemas.android.com/apk/res-auto")


def aar_list():
    with open(os.path.join(OUT, "aars.txt")) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p.endswith(".aar")]


def pom_deps(aar):
    """(group, artifact) pairs the AAR's pom depends on, to order libraries dependents-first."""
    pom = aar[:-4] + ".pom"
    if not os.path.exists(pom):
        return []
    text = re.sub(r'xmlns="[^"]+"', "", open(pom, encoding="utf-8").read(), count=1)
    root = ET.fromstring(text)
    return [(d.findtext("groupId"), d.findtext("artifactId"))
            for d in root.findall("dependencies/dependency")]


def ordered(aars):
    """Dependents first, so that a library's res override those of the libraries it uses."""
    by_key = {}
    for a in aars:
        repo = a.split(os.sep + "repository" + os.sep, 1)[1].split(os.sep)
        by_key[(".".join(repo[:-3]), repo[-3])] = a
    order, seen = [], set()

    def visit(key):
        if key in seen or key not in by_key:
            return
        seen.add(key)
        for dep in pom_deps(by_key[key]):
            visit(dep)
        order.append(by_key[key])

    for key in sorted(by_key):
        visit(key)
    return list(reversed(order))


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(OUT, "aar", name)
    stamp = os.path.join(dest, ".done")
    if os.path.exists(stamp):
        return dest
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    classes = os.path.join(TARGET, "classes")
    with zipfile.ZipFile(aar) as z:
        z.extractall(os.path.join(dest, "raw"))
    raw = os.path.join(dest, "raw")
    jars = [os.path.join(raw, "classes.jar")]
    if os.path.isdir(os.path.join(raw, "libs")):
        jars += [os.path.join(raw, "libs", j) for j in os.listdir(os.path.join(raw, "libs"))]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for member in z.namelist():
                    if not member.startswith("META-INF/") or member.startswith("META-INF/services"):
                        z.extract(member, classes)
    if os.path.isdir(os.path.join(raw, "res")):
        rewrite_res(os.path.join(raw, "res"), os.path.join(dest, "res"))
    open(stamp, "w").close()
    return dest


# ---------------------------------------------------------------- res rewriting for aapt 1

def too_new(folder):
    m = re.search(r"-v(\d+)$", folder)
    return m is not None and int(m.group(1)) >= 30


def rewrite_values(text, macros, fractions):
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'<macro\s+name="[^"]*">[^<]*</macro>', "", text)
    text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'<item name="android:lStar">[^<]*</item>', "", text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'<attr( format="[^"]*")? name="(android:\w+)"( format="[^"]*")?',
                  r'<attr name="\2"', text)
    text = re.sub(r'<dimen name="([\w.]+)">(-?[\d.]+%)</dimen>',
                  r'<item name="\1" type="fraction">\2</item>', text)
    for name in fractions:
        text = text.replace("@dimen/%s<" % name, "@fraction/%s<" % name)

    def dedupe(m):
        seen = set()

        def keep(a):
            n = a.group(1)
            if n in seen:
                return ""
            seen.add(n)
            return a.group(0)
        return re.sub(r'<attr [^>]*?name="([^"]+)"[^>]*/>', keep, m.group(0))
    return re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe, text, flags=re.S)


def rewrite_res(src, dest):
    macros, fractions = {}, set()
    for folder in os.listdir(src):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(src, folder)):
                text = open(os.path.join(src, folder, f), encoding="utf-8").read()
                for m in re.finditer(r'<macro\s+name="([^"]*)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2).strip()
                fractions.update(re.findall(r'<dimen name="([\w.]+)">-?[\d.]+%</dimen>', text))
    for folder in os.listdir(src):
        if too_new(folder):
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            if not f.endswith(".xml"):
                shutil.copy(path, os.path.join(dest, folder, f))
                continue
            try:
                text = open(path, encoding="utf-8").read()
            except UnicodeDecodeError:
                shutil.copy(path, os.path.join(dest, folder, f))
                continue
            if folder.startswith("values"):
                text = rewrite_values(text, macros, fractions)
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
                text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
                text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
            with open(os.path.join(dest, folder, f), "w", encoding="utf-8") as out:
                out.write(text)


# ---------------------------------------------------------------- manifest merge

def merge_manifests(libs):
    a = "{%s}" % ANDROID_NS
    app = ET.parse(APP_MANIFEST)
    root = app.getroot()
    application = root.find("application")
    names = {(e.tag, e.get(a + "name")) for e in list(root) + list(application)}
    for lib in libs:
        path = os.path.join(lib, "raw", "AndroidManifest.xml")
        if not os.path.exists(path):
            continue
        text = open(path, encoding="utf-8").read().replace("${applicationId}", APP_PACKAGE)
        lroot = ET.fromstring(text)
        for e in lroot:
            if e.tag in ("uses-permission", "permission") and (e.tag, e.get(a + "name")) not in names:
                names.add((e.tag, e.get(a + "name")))
                root.insert(0, e)
        lapp = lroot.find("application")
        for e in (lapp if lapp is not None else []):
            key = (e.tag, e.get(a + "name"))
            if key not in names:
                names.add(key)
                application.append(e)
                continue
            same = [x for x in application if (x.tag, x.get(a + "name")) == key][0]
            present = {(c.tag, c.get(a + "name")) for c in same}
            same.extend(c for c in e if (c.tag, c.get(a + "name")) not in present)
    for e in root.iter():
        for k in [k for k in e.attrib if k.startswith("{http://schemas.android.com/tools}")]:
            del e.attrib[k]
    out = os.path.join(OUT, "AndroidManifest.xml")
    app.write(out, encoding="utf-8", xml_declaration=True)
    return out


# ---------------------------------------------------------------- linking

def fixed_ids():
    """{(type, name): id} from the committed R.java."""
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
        m = re.search(r"int (\w+) = (-?\d+);", line)
        if m and kind:
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids


def read_symbols(path):
    symbols = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = parts[3].strip()
    return symbols


def link(manifest, res_dirs, apk, gen):
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-J", gen, "--output-text-symbols", gen]
    for d in res_dirs:
        cmd += ["-S", d]
    if apk:
        cmd += ["-F", apk]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")
    return read_symbols(os.path.join(gen, "R.txt"))


def style_names(res_dirs):
    """R names of styles ('.' written as '_') to the names the res files give them."""
    names = {}
    for res in res_dirs:
        for folder in os.listdir(res):
            if folder.startswith("values"):
                for f in os.listdir(os.path.join(res, folder)):
                    text = open(os.path.join(res, folder, f), encoding="utf-8").read()
                    for m in re.finditer(r'<style\s+name="([^"]+)"', text):
                        names[m.group(1).replace(".", "_")] = m.group(1)
    return names


def write_public(symbols, res_dirs):
    styles = style_names(res_dirs)
    folder = os.path.join(OUT, "public-res", "values")
    shutil.rmtree(os.path.dirname(folder), ignore_errors=True)
    os.makedirs(folder)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for (kind, name), value in sorted(fixed_ids().items()):
        if (kind, name) not in symbols:
            continue
        if kind == "id":
            lines.append('    <item type="id" name="%s"/>' % name)
        real = styles.get(name, name) if kind == "style" else name
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, real, value))
    lines.append("</resources>")
    with open(os.path.join(folder, "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")
    return os.path.dirname(folder)


def library_r(libs, symbols):
    """One R class per library package, holding that library's R.txt symbols with final ids."""
    packages = {}
    for lib in libs:
        rtxt = os.path.join(lib, "raw", "R.txt")
        manifest = os.path.join(lib, "raw", "AndroidManifest.xml")
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        package = ET.parse(manifest).getroot().get("package")
        if package == APP_PACKAGE:
            continue
        entries = packages.setdefault(package, {})
        lines = [l.split(None, 3) for l in open(rtxt, encoding="utf-8") if l.strip()]
        arrays = {p[2]: [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", p[3])]
                  for p in lines if p[0] == "int[]"}
        children = {}
        for p in lines:
            if p[0] == "int" and p[1] == "styleable":
                parent = max((a for a in arrays if p[2].startswith(a + "_")), key=len, default=None)
                if parent is not None:
                    children.setdefault(parent, []).append((p[2], int(p[3])))
            elif p[0] == "int":
                value = symbols.get((p[1], p[2]), "0")
                entries.setdefault(p[1], {})[p[2]] = value
        for array, original in arrays.items():
            attrs = []
            for child, index in children.get(array, []):
                attr = child[len(array) + 1:]
                if attr.startswith("android_"):
                    attr_id = original[index] if index < len(original) else \
                        NEWER_ANDROID_ATTRS.get(attr[8:], 0)
                else:
                    attr_id = int(symbols.get(("attr", attr), "0"), 16)
                attrs.append((attr_id, child))
            attrs.sort()
            styleable = entries.setdefault("styleable", {})
            styleable[array] = "{ %s }" % ", ".join("0x%08x" % i for i, _ in attrs)
            for position, (_, child) in enumerate(attrs):
                styleable[child] = str(position)
    root = os.path.join(OUT, "r")
    shutil.rmtree(root, ignore_errors=True)
    for package, kinds in packages.items():
        folder = os.path.join(root, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        out = ["package %s;" % package, "", "public final class R {"]
        for kind in sorted(kinds):
            out.append("    public static final class %s {" % kind)
            for name, value in sorted(kinds[kind].items()):
                java_type = "int[]" if value.startswith("{") else "int"
                out.append("        public static final %s %s = %s;" % (java_type, name, value))
            out.append("    }")
        out.append("}")
        with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
            f.write("\n".join(out) + "\n")


def inputs_hash():
    h = hashlib.sha256()
    h.update(open(os.path.join(OUT, "aars.txt"), "rb").read())
    for path in [APP_MANIFEST, R_JAVA, __file__]:
        h.update(open(path, "rb").read())
    for folder, _, files in sorted(os.walk(APP_RES)):
        for f in sorted(files):
            p = os.path.join(folder, f)
            h.update(p.encode())
            h.update(open(p, "rb").read())
    return h.hexdigest()


def main():
    aars = ordered(aar_list())
    libs = [unpack(a) for a in aars]
    stamp = os.path.join(OUT, "inputs.sha256")
    digest = inputs_hash()
    if not (os.path.exists(stamp) and open(stamp).read() == digest):
        manifest = merge_manifests(libs)
        lib_res = [os.path.join(l, "res") for l in libs if os.path.isdir(os.path.join(l, "res"))]
        first = link(manifest, [APP_RES] + lib_res, None, os.path.join(OUT, "gen1"))
        public = write_public(first, [APP_RES] + lib_res)
        symbols = link(manifest, [public, APP_RES] + lib_res, os.path.join(OUT, "resources.ap_"),
                       os.path.join(OUT, "gen"))
        library_r(libs, symbols)
        with open(stamp, "w") as f:
            f.write(digest)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(OUT, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % os.path.join(OUT, "AndroidManifest.xml"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
