#!/usr/bin/env python3
"""Links the app's resources with the AARs' ones through Debian's aapt (v1) and puts the AARs' classes
on the class path. Run by Maven in generate-sources (pom.xml); skips the work when nothing changed.

target/aars/*.aar (copied by maven-dependency-plugin) -> classes into target/classes, res rewritten for
aapt v1 into target/aar-res/, then aapt writes the R classes (target/generated-sources/r) and the
resource apk with the assets (target/resources.ap_) that Robolectric reads (test_config.properties).
"""
import glob, os, re, shutil, subprocess, sys, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APK = os.path.join(T, 'resources.ap_')
SOURCES = ['src/main/res', 'src/main/assets', 'src/main/AndroidManifest.xml', __file__]


def mtime_newest(paths):
    newest = 0
    for p in filter(os.path.exists, paths):
        for root, _, files in (os.walk(p) if os.path.isdir(p) else [('', None, [p])]):
            for f in files:
                newest = max(newest, os.path.getmtime(os.path.join(root, f)))
    return newest


def unpack_classes(aar, out):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with zipfile.ZipFile(z.open(name)) as jar:
                    for entry in jar.namelist():
                        if entry.endswith('.class'):
                            jar.extract(entry, out)


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    # inside declare-styleable, android: attrs take no format
    text = re.sub(r'(<attr) format="[^"]*" (name="android:[^"]+")', r'\1 \2', text)
    text = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r'\1', text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = text.replace('name="android:lStar"', 'name="lStarCompat"')
    return text


def link_res(src, dst, macros):
    ids = set()
    for root, dirs, files in os.walk(src):
        folder = os.path.basename(root)
        m = re.search(r'-v(\d+)', folder)
        if m and int(m.group(1)) >= 30:
            continue
        for f in files:
            p = os.path.join(root, f)
            out = os.path.join(dst, os.path.relpath(p, src))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copyfile(p, out)
                continue
            text = open(p, encoding='utf-8').read()
            for name, value in macros.items():
                text = text.replace('@macro/' + name, value)
            text = re.sub(r'<macro name="[^"]*">[^<]*</macro>\s*', '', text)
            if folder.startswith('values'):
                text = rewrite_values(text)
            else:
                ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', text))
            text = text.replace('android:lStar=', 'lStarCompat=')
            open(out, 'w', encoding='utf-8').write(text)
    if ids:
        os.makedirs(os.path.join(dst, 'values'), exist_ok=True)
        with open(os.path.join(dst, 'values', 'ids_used_early.xml'), 'w') as f:
            f.write('<resources>\n' + ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + '</resources>\n')


def main():
    aars = sorted(glob.glob(os.path.join(T, 'aars', '*.aar')))
    test_aars = sorted(glob.glob(os.path.join(T, 'test-aars', '*.aar')))
    if os.path.exists(APK) and os.path.getmtime(APK) > mtime_newest(SOURCES + aars):
        return
    packages, res_dirs, macros = [], [], {}
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name.startswith('res/values') and name.endswith('.xml'):
                    for k, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(name).decode('utf-8')):
                        macros[k] = v
    for aar in aars:
        base = os.path.basename(aar)[:-4]
        unpack_classes(aar, os.path.join(T, 'classes'))
        with zipfile.ZipFile(aar) as z:
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            tmp = os.path.join(T, 'aar', base)
            shutil.rmtree(tmp, ignore_errors=True)
            z.extractall(tmp, [n for n in z.namelist() if n.startswith('res/')])
        if os.path.isdir(os.path.join(tmp, 'res')) and os.listdir(os.path.join(tmp, 'res')):
            dst = os.path.join(T, 'aar-res', base)
            shutil.rmtree(dst, ignore_errors=True)
            link_res(os.path.join(tmp, 'res'), dst, macros)
            res_dirs.append(dst)
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    for aar in test_aars:
        unpack_classes(aar, os.path.join(T, 'test-classes'))
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-I', FRAMEWORK, '-J', gen, '-F', APK, '-S', 'src/main/res']
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    cmd += ['--extra-packages', ':'.join(packages)]
    r = subprocess.run(cmd)
    if r.returncode != 0:
        if os.path.exists(APK):
            os.remove(APK)
        sys.exit(r.returncode)
    for p in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        text = open(p, encoding='utf-8').read()
        open(p, 'w', encoding='utf-8').write(text.replace('ColorStateListItem_lStarCompat', 'ColorStateListItem_android_lStar'))


if __name__ == '__main__':
    main()
