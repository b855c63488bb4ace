#!/usr/bin/env python3
"""AAR classes + Android resources for a plain Maven build (no Android SDK, no Gradle).

Called by exec-maven-plugin:
  android_res.py TARGET_DIR            build/android-libs: classes + aapt + R classes + Robolectric config
  android_res.py TARGET_DIR --classes  build/android-test-libs: classes only

Input : TARGET_DIR/aars/*.aar (put there by maven-dependency-plugin:copy), src/main/res,
        src/main/AndroidManifest.xml (${applicationId} = BuildConfig.APPLICATION_ID),
        build/r-packages.txt (extra namespaces that get a copy of the app R class)
Output: TARGET_DIR/classes/                       every AAR's classes.jar + libs/*.jar (no R classes)
        TARGET_DIR/generated-sources/r/           R.java: app namespace, r-packages.txt, each AAR package
        TARGET_DIR/android/                       AndroidManifest.xml, resources.ap_ (with the AARs' assets), R.txt
        TARGET_DIR/generated-resources/android/com/android/tools/test_config.properties
Env   : AAPT (aapt), ANDROID_JAR (/usr/share/android-framework-res/framework-res.apk), MIN_SDK (21),
        TARGET_SDK (34), ANDROID_ALL_JAR (the android-all jar: ids of framework attrs newer than API 29)

Debian's aapt is aapt1 (Android 10) and its framework-res.apk is API 29, but current AARs (and
the app's own res/) are written for aapt2 and API 34/35. So every AAR's res/ and src/main/res are
copied to TARGET_DIR/aar-res/ and made aapt1-compatible first (class Sanitizer): <macro> expanded, <id> rewritten as <item type="id">,
<dimen>30%</dimen> written as a fraction item, duplicate <attr> in one <declare-styleable> and
the format of framework attrs in styleables dropped, forward @id/ references written as @+id/,
resource folders for API levels above the framework's dropped, and references to framework
attributes/resources that API 29 lacks dropped (listed in TARGET_DIR/android/sanitized.txt).
Framework attrs that API 29 lacks but library code reads through R.styleable (android:lStar)
are put back into R.txt with their ids from android-all (patch_styleables).
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET = os.path.abspath(sys.argv[1])
MODE = sys.argv[2] if len(sys.argv) > 2 else 'all'
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
AAPT = os.environ.get('AAPT', 'aapt')
ANDROID_JAR = os.environ.get('ANDROID_JAR', '/usr/share/android-framework-res/framework-res.apk')
MIN_SDK = os.environ.get('MIN_SDK', '21')
TARGET_SDK = os.environ.get('TARGET_SDK', '34')

AARS = os.path.join(TARGET, 'aars')
EXPLODED = os.path.join(TARGET, 'aar')
SANITIZED = os.path.join(TARGET, 'aar-res')
CLASSES = os.path.join(TARGET, 'classes')
OUT = os.path.join(TARGET, 'android')
GEN_R = os.path.join(TARGET, 'generated-sources', 'r')
GEN_RES = os.path.join(TARGET, 'generated-resources', 'android')
BUILD_CONFIG = os.path.join(ROOT, 'src/main/java/com/meltarix/portal/mail/BuildConfig.java')

R_CLASS = re.compile(r'(^|/)R(\$[^/]*)?\.class$')


def log(msg):
    print(f'[android-res] {msg}', flush=True)


def die(msg):
    print(f'[android-res] ERROR: {msg}', file=sys.stderr, flush=True)
    sys.exit(1)


# ---------------------------------------------------------------- 1. unpack, merge classes
def unpack_aars():
    names = sorted(f[:-4] for f in os.listdir(AARS) if f.endswith('.aar')) if os.path.isdir(AARS) else []
    if not names:
        die(f'no AAR in {AARS}')
    for gone in set(os.listdir(EXPLODED) if os.path.isdir(EXPLODED) else []) - set(names):
        shutil.rmtree(os.path.join(EXPLODED, gone))
    libs = []
    for name in names:
        aar, dest = os.path.join(AARS, name + '.aar'), os.path.join(EXPLODED, name)
        stamp = os.path.join(dest, '.unpacked')
        if not os.path.exists(stamp) or os.path.getmtime(aar) > os.path.getmtime(stamp):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            open(stamp, 'w').close()
        libs.append((name, dest))
    return libs


def merge_classes(libs):
    shutil.rmtree(CLASSES, ignore_errors=True)   # nothing else is in there yet (generate-sources)
    owners = {}
    for name, d in libs:
        jars = [os.path.join(d, 'classes.jar')]
        if os.path.isdir(os.path.join(d, 'libs')):
            jars += sorted(os.path.join(d, 'libs', j) for j in os.listdir(os.path.join(d, 'libs')) if j.endswith('.jar'))
        for jar in filter(os.path.isfile, jars):
            with zipfile.ZipFile(jar) as z:
                for e in z.infolist():
                    n = e.filename
                    if e.is_dir() or R_CLASS.search(n) or n == 'META-INF/MANIFEST.MF':
                        continue
                    owners.setdefault(n, []).append(name)
                    dest = os.path.join(CLASSES, n)
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    with z.open(e) as src, open(dest, 'wb') as out:
                        shutil.copyfileobj(src, out)
    dups = sorted((n, o) for n, o in owners.items() if len(o) > 1)
    report = os.path.join(TARGET, 'aar-duplicate-entries.txt')
    with open(report, 'w') as f:
        for n, o in dups:
            f.write(f'{n}: {" ".join(o)}\n')
    if dups:
        log(f'WARNING: {len(dups)} class-path entries come from more than one AAR (last wins): {report}')
    log(f'merged the classes of {len(libs)} AARs into {CLASSES}')


# ---------------------------------------------------------------- 2. framework symbols
def framework_symbols():
    """(type, name) of every public resource of ANDROID_JAR, and its API level."""
    dump = subprocess.run([AAPT, 'dump', 'resources', ANDROID_JAR], capture_output=True, text=True, check=True).stdout
    syms = set(re.findall(r'spec resource 0x[0-9a-f]+ android:([\w-]+)/([\w.]+): flags=0x4', dump))
    badging = subprocess.run([AAPT, 'dump', 'badging', ANDROID_JAR], capture_output=True, text=True).stdout
    m = re.search(r"versionCode='(\d+)'", badging)
    return syms, int(m.group(1)) if m else 29


# ---------------------------------------------------------------- 3. aapt1-compatible copies of AAR res/
FW_REF = re.compile(r'[@?]\+?android:(?:(\w+)/)?([\w.]+)')


class Sanitizer:
    def __init__(self, syms, api):
        self.syms, self.api, self.notes = syms, api, []
        self.defined = {}      # (qualifiers, type, name) -> libraries: aapt keeps the first -S silently
        self.late_attrs = []   # (styleable, attr): framework attrs newer than ANDROID_JAR, see patch_styleables

    def known(self, typ, name):
        return (typ or 'attr', name) in self.syms

    def bad_refs(self, text):
        return [m.group(0) for m in FW_REF.finditer(text) if not self.known(m.group(1), m.group(2))]

    def note(self, lib, path, what):
        self.notes.append(f'{lib}: {path}: {what}')

    def run(self, lib, src_res, dst_res):
        shutil.rmtree(dst_res, ignore_errors=True)
        files = []
        for sub in sorted(os.listdir(src_res)):
            m = re.search(r'-v(\d+)$', sub)
            if m and int(m.group(1)) > self.api:
                self.note(lib, sub, f'folder dropped (API {m.group(1)} > framework API {self.api})')
                continue
            for f in sorted(os.listdir(os.path.join(src_res, sub))):
                files.append((sub, f))
        # <macro> definitions of this library (aapt2 expands them at compile time)
        macros = {}
        for sub, f in files:
            if sub.startswith('values') and f.endswith('.xml'):
                text = open(os.path.join(src_res, sub, f), encoding='utf-8').read()
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
                    macros[m.group(1)] = m.group(2).strip()
        for sub, f in files:
            src, dst = os.path.join(src_res, sub, f), os.path.join(dst_res, sub, f)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            if not f.endswith('.xml'):
                try:
                    os.link(src, dst)
                except OSError:
                    shutil.copy2(src, dst)
                continue
            text = open(src, encoding='utf-8').read()
            text = self.expand_macros(text, macros)
            rel = f'{sub}/{f}'
            self.record(lib, sub, f, text)
            text = self.values(lib, rel, text) if sub.startswith('values') else self.xml(lib, rel, text)
            with open(dst, 'w', encoding='utf-8') as out:
                out.write(text)

    def record(self, lib, sub, f, text):
        typ, _, qual = sub.partition('-')
        if typ != 'values':
            keys = [(qual, typ, f.split('.')[0])]
        else:
            # aapt merges <declare-styleable>s of the same name; everything else: first -S wins
            top = re.sub(r'<(declare-styleable|style|attr)\b[^>]*[^/]>.*?</\1>', '', text, flags=re.S)
            keys = [(qual, t or tag, n) for tag, n, t in re.findall(
                r'<(string|color|dimen|bool|integer|fraction|drawable|plurals|array|string-array|'
                r'integer-array|attr|item)\s+name="([^"]+)"(?:\s+type="([^"]+)")?', top) if tag != 'item' or t]
            keys += [(qual, 'style', n) for n in re.findall(r'<style\b[^>]*?name="([^"]+)"', text)]
            keys += [(qual, 'attr', n) for n in re.findall(r'<attr\b[^>]*?name="([^"]+)"[^>]*[^/]>', text)
                     if (qual, 'attr', n) not in keys]
        if lib.startswith('app '):
            return                 # the app overrides libraries on purpose
        for k in keys:
            self.defined.setdefault(k, set()).add(lib)

    def duplicates(self):
        return sorted((k, sorted(v)) for k, v in self.defined.items() if len(v) > 1)

    @staticmethod
    def expand_macros(text, macros):
        if macros and '@macro/' in text:
            for _ in range(10):  # macros may refer to macros
                new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
                if new == text:
                    break
                text = new
        return text

    def values(self, lib, rel, text):
        text = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id name="([^"]+)"\s*>[^<]*</id>', r'<item type="id" name="\1"/>', text)
        # aapt1: "Fraction types not allowed" in <dimen>30%</dimen>
        text = re.sub(r'<dimen name="([^"]+)">\s*([-\d.]+%p?)\s*</dimen>',
                      r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

        def styleable(m):
            seen, body = set(), m.group(2)
            styleable_name = re.search(r'name="([^"]+)"', m.group(1)).group(1)

            def attr(a):
                whole = a.group(0)
                name = re.search(r'\bname="([^"]+)"', whole).group(1)
                if name in seen:
                    self.note(lib, rel, f'duplicate <attr name="{name}"> in styleable dropped')
                    return ''
                seen.add(name)
                if name.startswith('android:'):
                    if not self.known('attr', name[8:]):
                        self.note(lib, rel, f'styleable attr {name} of {styleable_name} left to patch_styleables')
                        self.late_attrs.append((styleable_name, name[8:]))
                        return ''
                    if 'format=' in whole:   # aapt1: "Attribute android:x has already been defined"
                        self.note(lib, rel, f'format of framework attr {name} in styleable dropped')
                        whole = re.sub(r'\s+format="[^"]*"', '', whole)
                return whole
            body = re.sub(r'\s*<attr\b[^>]*?(?:/>|>.*?</attr>)', attr, body, flags=re.S)
            return m.group(1) + body + m.group(3)
        text = re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', styleable, text, flags=re.S)

        def element(m):
            whole = m.group(0)
            name = re.search(r'name="([^"]+)"', whole)
            bad = self.bad_refs(whole)
            if name and name.group(1).startswith('android:') and not self.known('attr', name.group(1)[8:]):
                bad.append(name.group(1))
            if bad:
                self.note(lib, rel, f'dropped {whole.strip()[:100]} ({", ".join(bad)})')
                return ''
            return whole
        # single resource values and style items that mention framework things API 29 lacks
        text = re.sub(r'\s*<(item|color|dimen|string|integer|bool|drawable|fraction)\b[^>]*?(?:/>|>[^<]*</\1>)',
                      element, text)
        return text

    def xml(self, lib, rel, text):
        def attribute(m):
            name, value = m.group(1), m.group(2)
            bad = [] if self.known('attr', name) else [f'android:{name}']
            bad += self.bad_refs(value)
            if bad:
                self.note(lib, rel, f'attribute android:{name} dropped ({", ".join(bad)})')
                return ''
            return m.group(0)
        text = re.sub(r'\s+android:([\w]+)="([^"]*)"', attribute, text)
        # aapt1 does not resolve an @id/x that is only declared (@+id/x) further down the file
        return re.sub(r'="@id/', '="@+id/', text)


# ---------------------------------------------------------------- 4. R classes of the libraries
def android_attr_ids():
    """android.R.attr constants of ANDROID_ALL_JAR (the android-all jar the tests run on)."""
    jar = os.environ.get('ANDROID_ALL_JAR')
    if not jar or not os.path.isfile(jar):
        return {}
    javap = os.path.join(os.environ['JAVA_HOME'], 'bin', 'javap') if os.environ.get('JAVA_HOME') else 'javap'
    if not os.path.exists(javap) and shutil.which('javap'):
        javap = 'javap'
    out = subprocess.run([javap, '-constants', '-cp', jar, 'android.R$attr'], capture_output=True, text=True).stdout
    return {m.group(1): int(m.group(2)) for m in re.finditer(r'int (\w+) = (-?\d+);', out)}


def patch_styleables(rtxt, late_attrs):
    """Put framework attrs that ANDROID_JAR lacks (android:lStar, ...) back into their styleables.

    Library code reads e.g. R.styleable.ColorStateListItem_android_lStar, so the field must exist
    and the array must hold the attr's id (from android-all) in sorted order: the index fields of
    that styleable are recomputed."""
    if not late_attrs:
        return []
    ids = android_attr_ids()
    lines = open(rtxt, encoding='utf-8').read().splitlines()
    notes = []
    for styleable, attr in sorted(set(late_attrs)):
        if attr not in ids:
            die(f'R.styleable.{styleable}_android_{attr} needs the id of android.R.attr.{attr}: '
                f'set ANDROID_ALL_JAR to an android-all jar that has it')
        arr_i = next((i for i, l in enumerate(lines) if l.startswith(f'int[] styleable {styleable} ')), None)
        if arr_i is None:
            notes.append(f'styleable {styleable} not in R.txt')
            continue
        old = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', lines[arr_i])]
        new = sorted(set(old + [ids[attr] & 0xffffffff]))
        lines[arr_i] = f'int[] styleable {styleable} {{ {", ".join(f"0x{x:08x}" for x in new)} }}'
        prefix = f'int styleable {styleable}_'
        for i, l in enumerate(lines):
            p = l.split()
            if l.startswith(prefix) and len(p) == 4 and p[3].isdigit() and int(p[3]) < len(old):
                lines[i] = f'{p[0]} {p[1]} {p[2]} {new.index(old[int(p[3])])}'
        lines.insert(arr_i + 1, f'int styleable {styleable}_android_{attr} {new.index(ids[attr] & 0xffffffff)}')
        notes.append(f'R.styleable.{styleable}_android_{attr} = android.R.attr.{attr} (0x{ids[attr]:08x}) put back')
    with open(rtxt, 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')
    return notes


def parse_rtxt(path):
    out = {}
    with open(path, encoding='utf-8') as f:
        for line in f:
            p = line.split(None, 3)
            if len(p) >= 4:
                out[(p[1], p[2])] = (p[0], p[3].strip())
    return out


def write_r(pkg, symbols, final, missing=None):
    """R.java of pkg: each symbol with its final id. A library symbol without a final id (its
    resource was only in a folder dropped by the Sanitizer, or it is a stale symbol of an older
    dependency) gets id 0, so code that merely names it still links; styleables stay out."""
    by_type = {}
    for key in symbols:
        if key in final:
            by_type.setdefault(key[0], []).append((key[1], final[key]))
        elif missing is not None:
            missing.append(f'{pkg}.R.{key[0]}.{key[1]}')
            if key[0] != 'styleable':
                by_type.setdefault(key[0], []).append((key[1], ('int', '0')))
    lines = ['/* generated by build/android_res.py from aapt\'s R.txt */',
             f'package {pkg};', '', 'public final class R {', '  private R() {}']
    for typ in sorted(by_type):
        lines.append(f'  public static final class {typ} {{')
        lines.append(f'    private {typ}() {{}}')
        for name, (jtype, value) in sorted(by_type[typ]):
            if jtype == 'int[]':
                lines.append(f'    public static final int[] {name} = {value.replace(" ", "")};')
            else:
                lines.append(f'    public static final int {name} = {value};')
        lines.append('  }')
    lines.append('}')
    d = os.path.join(GEN_R, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


def main():
    libs = unpack_aars()
    merge_classes(libs)
    if MODE == '--classes':
        return
    if not shutil.which(AAPT):
        die(f'{AAPT} not found (apt-get install aapt android-framework-res)')
    if not os.path.isfile(ANDROID_JAR):
        die(f'{ANDROID_JAR} not found (apt-get install android-framework-res)')
    m = re.search(r'APPLICATION_ID\s*=\s*"([^"]+)"', open(BUILD_CONFIG, encoding='utf-8').read())
    if not m:
        die(f'no APPLICATION_ID in {BUILD_CONFIG}')
    namespace = m.group(1)

    shutil.rmtree(GEN_R, ignore_errors=True)
    for d in (OUT, GEN_R, os.path.join(GEN_RES, 'com/android/tools')):
        os.makedirs(d, exist_ok=True)
    manifest = os.path.join(OUT, 'AndroidManifest.xml')
    text = open(os.path.join(ROOT, 'src/main/AndroidManifest.xml'), encoding='utf-8').read()
    with open(manifest, 'w', encoding='utf-8') as f:
        f.write(text.replace('${applicationId}', namespace))

    syms, api = framework_symbols()
    sanitizer = Sanitizer(syms, api)
    shutil.rmtree(SANITIZED, ignore_errors=True)
    res_dirs, lib_pkgs = [], []
    app_res = os.path.join(ROOT, 'src/main/res')
    if os.path.isdir(app_res):   # the app's res/ is written for aapt2 as well
        sanitizer.run('app (src/main/res)', app_res, os.path.join(SANITIZED, '_app', 'res'))
        res_dirs.append(os.path.join(SANITIZED, '_app', 'res'))
    for name, d in libs:
        if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
            dst = os.path.join(SANITIZED, name, 'res')
            sanitizer.run(name, os.path.join(d, 'res'), dst)
            res_dirs.append(dst)
        pm = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read())
        if pm and os.path.isfile(os.path.join(d, 'R.txt')) and os.path.getsize(os.path.join(d, 'R.txt')):
            lib_pkgs.append((pm.group(1), os.path.join(d, 'R.txt')))
    with open(os.path.join(OUT, 'sanitized.txt'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(sanitizer.notes) + '\n')
    dups = sanitizer.duplicates()
    if dups:
        with open(os.path.join(OUT, 'duplicate-resources.txt'), 'w', encoding='utf-8') as f:
            f.writelines(f'{q or "default"} {t}/{n}: {" ".join(libs)}\n' for (q, t, n), libs in dups)
        log(f'WARNING: {len(dups)} resources are defined by more than one AAR; aapt keeps the first '
            f'(alphabetical) one: {OUT}/duplicate-resources.txt')
    log(f'made src/main/res and the res/ of {len(res_dirs) - 1} AARs fit aapt1 + framework API {api}: '
        f'{len(sanitizer.notes)} changes, see {OUT}/sanitized.txt')

    extra = []
    rp = os.path.join(ROOT, 'build/r-packages.txt')
    if os.path.isfile(rp):
        extra = [l.strip() for l in open(rp) if l.strip() and not l.strip().startswith('#')]
    cmd = [AAPT, 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '--min-sdk-version', MIN_SDK, '--target-sdk-version', TARGET_SDK,
           '-M', manifest, '-I', ANDROID_JAR]
    for d in res_dirs:          # first -S wins: the app, then the libraries
        cmd += ['-S', d]
    # aapt writes R.txt (--output-text-symbols) only together with R.java (-J)
    aapt_java = os.path.join(OUT, 'aapt-R-java')
    shutil.rmtree(aapt_java, ignore_errors=True)
    os.makedirs(aapt_java)
    for stale in ('R.txt', 'resources.ap_'):
        if os.path.exists(os.path.join(OUT, stale)):
            os.remove(os.path.join(OUT, stale))
    assets = os.path.join(OUT, 'assets')   # the AARs' assets/, merged as Gradle does (aapt takes one -A)
    shutil.rmtree(assets, ignore_errors=True)
    for name, d in libs:
        if os.path.isdir(os.path.join(d, 'assets')):
            shutil.copytree(os.path.join(d, 'assets'), assets, dirs_exist_ok=True)
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-J', aapt_java, '--output-text-symbols', OUT, '-F', os.path.join(OUT, 'resources.ap_')]
    log(f'aapt package: {len(res_dirs)} res folders, framework {ANDROID_JAR}')
    r = subprocess.run(cmd)
    if r.returncode:
        die(f'aapt failed ({r.returncode})')

    for n in patch_styleables(os.path.join(OUT, 'R.txt'), sanitizer.late_attrs):
        log(n)
    # R.java is written from R.txt (aapt's own -J output carries 2.6 MB of javadoc per copy)
    final = parse_rtxt(os.path.join(OUT, 'R.txt'))
    for pkg in (namespace, *extra):
        write_r(pkg, final.keys(), final)
    per_pkg = {}                # AARs may share a package (a KMP root and its -android part)
    for pkg, rtxt in lib_pkgs:
        if pkg not in (namespace, *extra):
            per_pkg.setdefault(pkg, set()).update(parse_rtxt(rtxt).keys())
    missing = []
    for pkg, symbols in sorted(per_pkg.items()):
        write_r(pkg, symbols, final, missing)
    with open(os.path.join(OUT, 'missing-library-symbols.txt'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(sorted(missing)) + '\n')
    log(f'R classes: the app namespace (from BuildConfig), {len(extra)} from r-packages.txt, '
        f'{len(per_pkg)} library packages ({len(missing)} library symbols without a resource got id 0, '
        f'see {OUT}/missing-library-symbols.txt)')

    with open(os.path.join(GEN_RES, 'com/android/tools/test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={manifest}\n'
                f'android_resource_apk={os.path.join(OUT, "resources.ap_")}\n'
                f'android_custom_package={namespace}\n')


if __name__ == '__main__':
    main()
