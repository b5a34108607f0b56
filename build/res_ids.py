"""Makes aapt v1 keep the ids pinned in public.xml while other types come from the libraries.
  res_ids.py PUBLIC_XML PASS1_R_TXT OUT_VALUES_DIR
- Every type not pinned gets a type id through one anchor entry pinned at index 0: a type left to aapt could take
  0x01, and aapt v1 aborts ("First type is not attr!") unless 0x01 is attr or empty. 0x01 stays empty.
- Pinned types get padding entries up to their highest pinned index ("entry index is larger than available symbols").
"""
import collections, os, sys
import xml.etree.ElementTree as ET

pub_xml, rtxt, out = sys.argv[1:]
pinned = {}  # type -> [type id, highest index]
for e in ET.parse(pub_xml).getroot().iter('public'):
    t, v = e.get('type'), int(e.get('id'), 16)
    tid, idx = v >> 16 & 0xff, v & 0xffff
    if tid == 1 and t != 'attr':
        sys.exit(f'res_ids: {t} cannot be pinned at type id 0x01 (aapt v1 wants attr or nothing there)')
    if pinned.setdefault(t, [tid, idx])[0] != tid:
        sys.exit(f'res_ids: {t} pinned under two type ids')
    pinned[t][1] = max(pinned[t][1], idx)

names = collections.defaultdict(list)
for line in open(rtxt):
    kind, t, name, _ = line.split(' ', 3)
    if t != 'styleable':
        names[t].append(name)

TAGS = {'string': '', 'color': '#00000000', 'drawable': '#00000000', 'dimen': '0dp', 'bool': 'false',
        'integer': '0', 'fraction': '0%'}


def value(t, name):
    if t == 'id':
        return f'<item type="id" name="{name}"/>'
    if t == 'attr':
        return f'<attr name="{name}" format="integer"/>'
    if t in ('style', 'array'):
        return f'<{t} name="{name}"/>'
    if t == 'plurals':
        return f'<plurals name="{name}"><item quantity="other">-</item></plurals>'
    if t in TAGS:
        return f'<{t} name="{name}">{TAGS[t]}</{t}>'
    return f'<item type="{t}" name="{name}">@{t}/{names[t][0]}</item>'  # file types: an alias


free = (i for i in range(2, 256) if i not in {p[0] for p in pinned.values()})
public, values = [], []
for t in sorted(names):
    if t in pinned:
        tid, top = pinned[t]
        values += [value(t, f'zz_pad_{t}_{n}') for n in range(top + 1 - len(names[t]))]
    else:
        public.append(f'<public type="{t}" name="zz_anchor_{t}" id="0x7f{next(free):02x}0000"/>')
        values.append(value(t, f'zz_anchor_{t}'))
for f, lines in (('zz_ids_public.xml', public), ('zz_ids_pads.xml', values)):
    with open(os.path.join(out, f), 'w', encoding='utf-8') as fh:
        fh.write('<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
print(f'res_ids: {len(public)} types anchored, {len(values) - len(public)} padding entries')
