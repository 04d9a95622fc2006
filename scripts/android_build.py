#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks every AAR that Maven resolved (target/aar-classpath.txt) and puts its classes.jar (+ libs/*.jar)
   into target/classes, which is on the compile and the test class path.
2. Links the app's resources, merged with the libraries' ones, with Debian's aapt against
   /usr/share/android-framework-res/framework-res.apk: R.java of the app, target/r-symbols/R.txt and the
   resources apk (with the app's assets) that Robolectric loads.
3. Writes one R class per library package, holding the symbols of that AAR's R.txt with the app's ids.
4. Writes test_config.properties, which points Robolectric at the manifest and the resources apk.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.briteria.interviewer'


def unpack(aar, dest, classes):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    jars = [os.path.join(dest, 'classes.jar')]
    libs = os.path.join(dest, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if name.startswith('META-INF/') and not name.endswith('.kotlin_module'):
                        continue
                    z.extract(name, classes)


def rewrite_res(res):
    """Makes a library's resources linkable by aapt v1 and API 29's framework."""
    for folder in sorted(os.listdir(res)):
        m = re.search(r'-v(\d+)(-|$)', folder)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, folder))
            continue
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            if not name.endswith('.xml'):
                continue
            with open(path, encoding='utf-8') as f:
                text = f.read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
            new = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', new)
            new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                         r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            if folder.startswith('layout'):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(new)


def read_symbols(path):
    symbols = {}
    with open(path, encoding='utf-8') as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(package, lib_symbols, app_symbols, out):
    types = {}
    for key in lib_symbols:
        if key in app_symbols:
            types.setdefault(key[0], []).append(key)
    if not types:
        return
    lines = ['package %s;' % package, '', 'public final class R {']
    for kind in sorted(types):
        lines.append('  public static final class %s {' % kind)
        for key in sorted(types[kind]):
            java_type, value = app_symbols[key]
            lines.append('    public static %s %s = %s;' % (java_type, key[1], value))
        lines.append('  }')
    lines.append('}')
    folder = os.path.join(out, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


def main(base):
    target = os.path.join(base, 'target')
    classes = os.path.join(target, 'classes')
    aars_dir = os.path.join(target, 'aars')
    gen = os.path.join(target, 'generated-sources', 'r')
    symbols_dir = os.path.join(target, 'r-symbols')
    for folder in (aars_dir, gen, symbols_dir):
        shutil.rmtree(folder, ignore_errors=True)
        os.makedirs(folder)
    os.makedirs(classes, exist_ok=True)

    with open(os.path.join(target, 'aar-classpath.txt'), encoding='utf-8') as f:
        aars = [p for p in f.read().strip().split(os.pathsep) if p.endswith('.aar')]
    libraries = []
    for aar in aars:
        dest = os.path.join(aars_dir, os.path.basename(aar)[:-4])
        unpack(aar, dest, classes)
        res = os.path.join(dest, 'res')
        if os.path.isdir(res) and os.listdir(res):
            rewrite_res(res)
        libraries.append(dest)

    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.apk')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK,
               '-S', os.path.join(base, 'src', 'main', 'res')]
    for lib in libraries:
        res = os.path.join(lib, 'res')
        if os.path.isdir(res) and os.listdir(res):
            command += ['-S', res]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    command += ['-J', gen, '--output-text-symbols', symbols_dir, '-F', apk]
    result = subprocess.run(command, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')

    app_symbols = read_symbols(os.path.join(symbols_dir, 'R.txt'))
    for lib in libraries:
        r_txt = os.path.join(lib, 'R.txt')
        lib_manifest = os.path.join(lib, 'AndroidManifest.xml')
        if not (os.path.isfile(r_txt) and os.path.isfile(lib_manifest)):
            continue
        with open(lib_manifest, encoding='utf-8') as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        if package != APP_PACKAGE:
            write_library_r(package, read_symbols(r_txt), app_symbols, gen)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, apk, APP_PACKAGE))


if __name__ == '__main__':
    main(os.path.abspath(sys.argv[1]))
