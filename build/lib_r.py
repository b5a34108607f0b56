"""Writes an R.java for the package of each unpacked AAR with the symbols of the AAR's R.txt, valued from the
app's final R.txt (as the Android Gradle plugin does). Symbols missing from the final table are left out.
  lib_r.py FINAL_R_TXT OUT_DIR AAR_DIR...
"""
import collections, os, re, sys

final_txt, out, *aars = sys.argv[1:]
final = {}
for line in open(final_txt):
    kind, t, name, value = line.rstrip('\n').split(' ', 3)
    final[t, name] = (kind, value)

packages = collections.defaultdict(set)
for d in aars:
    rtxt = os.path.join(d, 'R.txt')
    if os.path.exists(rtxt) and os.path.getsize(rtxt):
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
        packages[pkg].update(tuple(line.split(' ', 3)[1:3]) for line in open(rtxt))

missing = 0
for pkg, syms in packages.items():
    classes = collections.defaultdict(list)
    for t, name in sorted(syms):
        if (t, name) not in final:
            missing += 1
            continue
        kind, value = final[t, name]
        classes[t].append(f'    public static final {kind} {name} = {value};')
    path = os.path.join(out, *pkg.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write(f'package {pkg};\n\npublic final class R {{\n')
        for t, fields in sorted(classes.items()):
            f.write(f'  public static final class {t} {{\n' + '\n'.join(fields) + '\n  }\n')
        f.write('}\n')
print(f'lib_r: R for {len(packages)} library packages, {missing} symbols not in the final table left out')
