#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin) in generate-sources.

Unpacks the classes of the aars in target/aars into target/classes, filters their res/ so that
Debian's aapt (framework-res API 29) accepts it, runs aapt to make R.java for the app and every
library package with resources plus the compiled resource apk, and writes the config file that
tells Robolectric where the manifest and the resource apk are."""
import io, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.abspath(__file__))
TARGET = os.path.join(BASE, "target")
AARS = os.path.join(TARGET, "aars")
TEST_AARS = os.path.join(TARGET, "test-aars")
LIB_RES = os.path.join(TARGET, "aar-res")
CLASSES = os.path.join(TARGET, "classes")
TEST_CLASSES = os.path.join(TARGET, "test-classes")
R_DIR = os.path.join(TARGET, "generated-sources", "r")
APK = os.path.join(TARGET, "resources.ap_")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src", "main", "res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.ixtafen.qrcodescannerwithbarcodereaderocr"


def too_new(folder):
    # values-v31, color-night-v31, ...: they need attributes and colours newer than API 29.
    m = re.search(r"-v(\d+)$", folder)
    return m is not None and int(m.group(1)) > 29


def filter_values(text):
    text = re.sub(r"<macro\b[^>]*>.*?</macro>|<macro\b[^>]*/>", "", text, flags=re.S)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<attr (?:format=\"[^\"]*\" )?name=\"(android:[^\"]+)\"(?: format=\"[^\"]*\")?", r'<attr name="\1"', text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    # android:lStar is API 31; a local attr keeps R.styleable.*_android_lStar for the libraries.
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    return text


def filter_xml(text):
    text = re.sub(r"\s+android:lStar=\"[^\"]*\"", "", text)
    return text.replace('"@id/', '"@+id/')


def unpack(aar, packages, classes=CLASSES):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(z.read(entry))) as jar:
                    jar.extractall(classes)
        res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if not res:
            return
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        packages.append(re.search(r"package=\"([^\"]+)\"", manifest).group(1))
        macros = {}
        for entry in res:
            if entry.startswith("res/values"):
                for m in re.finditer(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", z.read(entry).decode("utf-8")):
                    macros[m.group(1)] = m.group(2).strip()
        for entry in res:
            folder = entry.split("/")[1]
            if too_new(folder):
                continue
            data = z.read(entry)
            if entry.endswith(".xml"):
                text = data.decode("utf-8")
                text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
                text = filter_values(text) if folder.startswith("values") else filter_xml(text)
                data = text.encode("utf-8")
            out = os.path.join(LIB_RES, name, entry)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(data)


def main():
    shutil.rmtree(LIB_RES, ignore_errors=True)
    shutil.rmtree(R_DIR, ignore_errors=True)
    os.makedirs(R_DIR)
    packages = []
    aars = sorted(os.path.join(AARS, a) for a in os.listdir(AARS) if a.endswith(".aar"))
    for aar in aars:
        unpack(aar, packages)
    for aar in os.listdir(TEST_AARS):
        unpack(os.path.join(TEST_AARS, aar), [], TEST_CLASSES)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", MANIFEST, "-S", APP_RES]
    for lib in sorted(os.listdir(LIB_RES)):
        command += ["-S", os.path.join(LIB_RES, lib, "res")]
    command += ["-I", FRAMEWORK, "--extra-packages", ":".join(sorted(set(packages))),
                "-J", R_DIR, "-F", APK]
    subprocess.run(command, check=True)
    config = os.path.join(TEST_CLASSES, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, APK, PACKAGE))


if __name__ == "__main__":
    sys.exit(main())
