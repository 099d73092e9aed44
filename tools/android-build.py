#!/usr/bin/env python3
"""The Android steps that the Maven build runs before kotlinc (phase generate-sources).

Maven puts no .aar on a class path and has no resource compiler, so this script:
1. unpacks each AAR's classes.jar (and libs/*.jar) into target/aar-classes (main) and
   target/aar-test-classes (test), which the pom hands to kotlinc and surefire;
2. builds the resource apk target/kore.ap_ with Debian's aapt from src/main/res and the AARs' res,
   writing the library packages' R classes to target/generated-sources/r;
3. fails when aapt gives a resource another id than the committed R.java (tools/check-r-ids.py);
4. lays target/src: the source tree less the files named in out-of-build.txt;
5. writes the test_config.properties that Robolectric reads (manifest, resource apk, package).
Both aapt and Robolectric read target/AndroidManifest.xml: the app's manifest with the pom's version.
Usage: android-build.py PROJECT_DIR VERSION
"""
import io, os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1])
target = os.path.join(root, 'target')
manifest = os.path.join(target, 'AndroidManifest.xml')
PACKAGE = 'com.elmedor.korelauncher'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def aars(kind):
    """The AARs of the main scope, or those that only the tests add (target/aar-test holds all)."""
    main = sorted(os.listdir(os.path.join(target, 'aar')))
    if kind == 'aar':
        return [os.path.join(target, 'aar', n) for n in main]
    return [os.path.join(target, kind, n) for n in sorted(os.listdir(os.path.join(target, kind))) if n not in main]


def unpack_classes(kind, dest):
    """Unzips the classes of every AAR of that kind into dest, once per clean build."""
    if os.path.isdir(dest):
        return
    for path in aars(kind):
        with zipfile.ZipFile(path) as aar:
            for entry in aar.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                        jar.extractall(dest, [n for n in jar.namelist() if n.endswith(('.class', '.kotlin_module'))])


def library_res():
    """Copies each AAR's res for aapt 1 and returns (res dirs, packages with a non-empty R.txt)."""
    dirs, packages = [], []
    for kind in ('aar', 'aar-test'):
        for path in aars(kind):
            name = os.path.basename(path)
            with zipfile.ZipFile(path) as aar:
                names = aar.namelist()
                res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
                if not res:
                    continue
                manifest = aar.read('AndroidManifest.xml').decode()
                package = re.search(r'package="([^"]+)"', manifest).group(1)
                if 'R.txt' in names and aar.read('R.txt').strip() and package not in packages:
                    packages.append(package)
                out = os.path.join(target, 'aar-res', name[:-4])
                for entry in res:
                    data = aar.read(entry)
                    if entry.endswith('.xml') and '/values' in entry:
                        text = data.decode()
                        # aapt 1 rejects <id name="x"/> and doesn't know android:lStar (API 31).
                        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                        text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>|\s*<attr name="android:lStar"\s*/>', '', text)
                        data = text.encode()
                    path = os.path.join(out, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, 'wb') as f:
                        f.write(data)
                dirs.append(os.path.join(out, 'res'))
    return dirs, packages


def write_manifest(version):
    """Writes the manifest with versionName VERSION and versionCode major*10000+minor*100+patch."""
    parts = [int(n) for n in re.findall(r'\d+', version.split('-')[0])][:3]
    code = sum(n * 100 ** (2 - i) for i, n in enumerate(parts))
    with open(os.path.join(root, 'src/main/AndroidManifest.xml')) as f:
        text = f.read()
    text = text.replace(f'package="{PACKAGE}"',
                        f'package="{PACKAGE}"\n    android:versionCode="{code}"\n    android:versionName="{version}"', 1)
    os.makedirs(target, exist_ok=True)
    with open(manifest, 'w') as f:
        f.write(text)


def build_resources():
    gen_all = os.path.join(target, 'aapt-r')
    gen = os.path.join(target, 'generated-sources', 'r')
    for d in (gen_all, gen, os.path.join(target, 'aar-res')):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(gen_all)
    dirs, packages = library_res()
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK,
           '-S', os.path.join(root, 'src/main/res')]
    for d in dirs:
        cmd += ['-S', d]
    cmd += ['--extra-packages', ':'.join(p for p in packages if p != PACKAGE),
            '-J', gen_all, '-F', os.path.join(target, 'kore.ap_')]
    subprocess.run(cmd, check=True)
    app_r = os.path.join(gen_all, *PACKAGE.split('.'), 'R.java')
    committed = os.path.join(root, 'src/main/java', *PACKAGE.split('.'), 'R.java')
    subprocess.run([sys.executable, os.path.join(root, 'tools/check-r-ids.py'), app_r, committed], check=True)
    # The app's R and the tabler icons' R are committed; aapt's copies only served the check.
    os.remove(app_r)
    shutil.rmtree(os.path.join(gen_all, 'compose'), ignore_errors=True)
    shutil.move(gen_all, gen)


def lay_sources():
    """Links every source file into target/src but those the out-of-build list names."""
    with open(os.path.join(root, 'out-of-build.txt')) as f:
        left_out = {l.strip() for l in f if l.strip() and not l.startswith('#')}
    src = os.path.join(root, 'src/main/java')
    dest = os.path.join(target, 'src')
    shutil.rmtree(dest, ignore_errors=True)
    for folder, _, files in os.walk(src):
        for name in files:
            path = os.path.join(folder, name)
            rel = os.path.relpath(path, root)
            if rel in left_out:
                continue
            link = os.path.join(dest, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(link), exist_ok=True)
            os.symlink(path, link)


def write_test_config():
    folder = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w') as f:
        f.write(f"android_merged_manifest={manifest}\n"
                f"android_resource_apk={os.path.join(target, 'kore.ap_')}\n"
                f"android_custom_package={PACKAGE}\n")


write_manifest(sys.argv[2])
unpack_classes('aar', os.path.join(target, 'aar-classes'))
unpack_classes('aar-test', os.path.join(target, 'aar-test-classes'))
build_resources()
lay_sources()
write_test_config()
