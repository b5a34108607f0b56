"""Resource fixes for aapt v1.
  res_prep.py fix-aar RES       rewrites aapt2-only syntax of an unpacked AAR's res dir in place
  res_prep.py ids OUT RES...    declares every @+id/x and @id/x of the res dirs as an id value in OUT
"""
import os, re, sys


def xml_files(roots, prefix=''):
    for root in roots:
        for d in sorted(os.listdir(root)):
            if d.startswith(prefix) and os.path.isdir(os.path.join(root, d)):
                for f in sorted(os.listdir(os.path.join(root, d))):
                    if f.endswith('.xml'):
                        yield os.path.join(root, d, f)


def fix_styleable(m):
    """Drops repeated attrs and the format of android: attrs inside one <declare-styleable>."""
    seen = set()

    def attr(a):
        if a.group(1) in seen:
            return ''
        seen.add(a.group(1))
        s = a.group(0)
        return re.sub(r'\s+format="[^"]*"', '', s, count=1) if a.group(1).startswith('android:') else s
    return re.sub(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', attr, m.group(0), flags=re.S)


def fix_aar(res):
    for path in xml_files([res], 'values'):
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'<id(\s)', r'<item type="id"\1', text).replace('</id>', '</item>')
        new = re.sub(r'<declare-styleable\b.*?</declare-styleable>', fix_styleable, new, flags=re.S)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def ids(out, roots):
    names = set()
    for path in xml_files(roots):
        names.update(re.findall(r'@\+?id/([\w.]+)', open(path, encoding='utf-8').read()))
    with open(out, 'w', encoding='utf-8') as f:
        f.write('<resources>\n' + ''.join(f'<item type="id" name="{n}"/>\n' for n in sorted(names)) + '</resources>\n')


if __name__ == '__main__':
    if sys.argv[1] == 'fix-aar':
        fix_aar(sys.argv[2])
    else:
        ids(sys.argv[2], sys.argv[3:])
