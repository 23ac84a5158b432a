#!/usr/bin/env python3
"""Android resource step of the Maven build (phase generate-sources).

Unpacks the AARs that Maven copied to target/aars (classes into target/classes, test-only ones into
target/test-classes), compiles src/main/res with every AAR's res through Debian's aapt into
target/resources.ap_ and the app's R, writes each library's R over the app's ids, writes Robolectric's
test_config.properties."""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

T = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PKG = "com.brideto.brideto"


def unzip_aar(aar, classes_dir, res_root):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                jar = os.path.join(T, "aar-jars", name + "-" + entry.replace("/", "_"))
                os.makedirs(os.path.dirname(jar), exist_ok=True)
                with open(jar, "wb") as f:
                    f.write(z.read(entry))
                with zipfile.ZipFile(jar) as j:
                    for e in j.namelist():
                        if e.endswith(".class") or (not e.endswith("/") and not e.startswith("META-INF/")):
                            j.extract(e, classes_dir)
                        elif e.startswith("META-INF/services/") and not e.endswith("/"):
                            j.extract(e, classes_dir)
        if res_root is None:
            return None
        manifest = z.read("AndroidManifest.xml").decode("utf-8") if "AndroidManifest.xml" in z.namelist() else ""
        m = re.search(r'package="([^"]+)"', manifest)
        rtxt = z.read("R.txt").decode("utf-8") if "R.txt" in z.namelist() else ""
        if not m or not rtxt.strip():
            return None
        out = os.path.join(res_root, name)
        has_res = False
        for entry in z.namelist():
            if entry.startswith("res/") and not entry.endswith("/"):
                z.extract(entry, out)
                has_res = True
        if has_res:
            fix_res(os.path.join(out, "res"))
        return (m.group(1), rtxt, os.path.join(out, "res") if has_res else None)


def fix_res(res):
    """Rewrites what aapt v1 with the API-29 framework cannot read."""
    for d in os.listdir(res):
        vm = re.search(r"-v(\d+)$", d)
        if vm and int(vm.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            s = f.read()
        o = s
        if "/values" in path:
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)"></id>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", s)
            s = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", s)
            s = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                       r'<item type="dimen" name="\1" format="fraction">\2</item>', s)
        else:
            s = s.replace('"@id/', '"@+id/')
        if s != o:
            with open(path, "w", encoding="utf-8") as f:
                f.write(s)


def library_r(pkg, rtxt, app_r):
    """A library's R with only its own names, each pointing at the app's id."""
    types = {}
    for line in rtxt.splitlines():
        parts = line.split()
        if len(parts) < 3:
            continue
        kind, typ, name = parts[0], parts[1], parts[2]
        if (typ, name) not in app_r:
            continue
        types.setdefault(typ, []).append((kind, name))
    out = ["package %s;" % pkg, "", "public final class R {"]
    for typ in sorted(types):
        out.append("  public static final class %s {" % typ)
        for kind, name in types[typ]:
            out.append("    public static %s %s = %s.R.%s.%s;" % (kind, name, APP_PKG, typ, name))
        out.append("  }")
    out.append("}")
    d = os.path.join(T, "generated-sources", "r", *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w") as f:
        f.write("\n".join(out) + "\n")


def read_app_r():
    names = set()
    path = os.path.join(T, "generated-sources", "r", *APP_PKG.split("."), "R.java")
    typ = None
    with open(path) as f:
        for line in f:
            m = re.match(r"\s*public static final class (\w+)", line)
            if m:
                typ = m.group(1)
                continue
            m = re.match(r"\s*public static final int(?:\[\])? (\w+)\s*=", line)
            if m and typ:
                names.add((typ, m.group(1)))
    return names


def stamp_of(paths):
    h = hashlib.sha1()
    for p in sorted(paths):
        st = os.stat(p)
        h.update(("%s %d %d\n" % (p, st.st_size, int(st.st_mtime))).encode())
    return h.hexdigest()



def main():
    main_aars = sorted(glob.glob(os.path.join(T, "aars", "main", "*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(T, "aars", "test", "*.aar")))
                 if os.path.basename(a) not in main_names]
    res_inputs = [p for p in glob.glob("src/main/res/**/*", recursive=True) + glob.glob("src/main/assets/**/*", recursive=True)
                  if os.path.isfile(p)]
    res_inputs += ["src/main/AndroidManifest.xml", __file__] + main_aars + test_aars
    stamp = stamp_of(res_inputs)
    stamp_file = os.path.join(T, "android-res.stamp")
    if not (os.path.exists(stamp_file) and open(stamp_file).read() == stamp
            and os.path.exists(os.path.join(T, "resources.ap_"))):
        for d in ("aar-res", "aar-jars", os.path.join("generated-sources", "r")):
            shutil.rmtree(os.path.join(T, d), ignore_errors=True)
        libs = [unzip_aar(a, os.path.join(T, "classes"), os.path.join(T, "aar-res")) for a in main_aars]
        for a in test_aars:
            unzip_aar(a, os.path.join(T, "test-classes"), None)
        libs = [l for l in libs if l]
        cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-m",
               "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
        for _, _, res in libs:
            if res:
                cmd += ["-S", res]
        cmd += ["-A", "src/main/assets"] if os.path.isdir("src/main/assets") else []
        cmd += ["-I", FRAMEWORK, "-F", os.path.join(T, "resources.ap_"),
                "-J", os.path.join(T, "generated-sources", "r"), "--custom-package", APP_PKG]
        os.makedirs(os.path.join(T, "generated-sources", "r"), exist_ok=True)
        r = subprocess.run(cmd)
        if r.returncode:
            sys.exit("aapt failed")
        app_r = read_app_r()
        for pkg, rtxt, _ in libs:
            if pkg != APP_PKG:
                library_r(pkg, rtxt, app_r)
        with open(stamp_file, "w") as f:
            f.write(stamp)
    cfg = os.path.join(T, "generated-test-resources", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath("src/main/AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(T, "resources.ap_")))
        f.write("android_custom_package=%s\n" % APP_PKG)


if __name__ == "__main__":
    main()
