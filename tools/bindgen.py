#!/usr/bin/env python3
"""View binding generator: one XxxBinding class per layout, as Android's view binding makes them.

The class name comes from the layout's file name (activity_splash.xml -> ActivitySplashBinding),
its package from how the code imports it (or, without an import, the package of a file that
names it). It has one public field per view with an id, typed by the view's tag, and an
<include> with an id as a field of the included layout's binding. Classes that the source tree
already holds are not generated, nor is a binding whose view classes are not in the build.
"""
import os
import re
import shutil
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
VIEW_PACKAGE = {'View': 'android.view', 'ViewGroup': 'android.view', 'ViewStub': 'android.view',
                'SurfaceView': 'android.view', 'TextureView': 'android.view', 'WebView': 'android.webkit'}
LIBRARY_PREFIXES = ('android.', 'java.')


def binding_name(layout):
    return ''.join(p[:1].upper() + p[1:] for p in layout.split('_') if p) + 'Binding'


def field_name(view_id):
    parts = view_id.split('_')
    return parts[0] + ''.join(p[:1].upper() + p[1:] for p in parts[1:] if p)


def view_class(element):
    tag = element.tag
    if tag == 'view':
        tag = element.get('class')
    if '.' in tag:
        return tag
    return VIEW_PACKAGE.get(tag, 'android.widget') + '.' + tag


def read_layout(path):
    """(root class or None for <merge>, [(field, kind, type, id)]) where kind is 'view' or 'include'."""
    root = ET.parse(path).getroot()
    fields = []

    def walk(element, is_root):
        view_id = element.get(ANDROID + 'id') or ''
        m = re.match(r'@\+?id/(\w+)$', view_id)
        if element.tag == 'include':
            if m:
                fields.append((field_name(m.group(1)), 'include', element.get('layout', '').split('/')[-1], m.group(1)))
            return
        if element.tag in ('merge', 'requestFocus', 'tag', 'fragment'):
            if element.tag == 'merge':
                for child in element:
                    walk(child, False)
            return
        if m:
            fields.append((field_name(m.group(1)), 'root' if is_root else 'view', view_class(element), m.group(1)))
        for child in element:
            walk(child, False)

    walk(root, True)
    root_class = None if root.tag == 'merge' else view_class(root)
    return root_class, fields


def declared_classes(sources):
    """FQNs of the classes, interfaces and objects declared in the compiled sources."""
    names = set()
    for path in sources:
        try:
            text = open(path, encoding='utf-8', errors='replace').read()
        except OSError:
            continue
        m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
        package = m.group(1) if m else ''
        for name in re.findall(r'\b(?:class|interface|object)\s+(\w+)', text):
            names.add(package + '.' + name if package else name)
    return names


def generate(res_dir, sources, compiled, out_dir, classes_dir, root):
    """Bindings for what `sources` import, if the view classes are in `compiled` or a library."""
    shutil.rmtree(out_dir, ignore_errors=True)
    layout_dir = os.path.join(res_dir, 'layout')
    if not os.path.isdir(layout_dir):
        return
    layouts = {}
    for name in sorted(os.listdir(layout_dir)):
        if name.endswith('.xml'):
            try:
                layouts[name[:-4]] = read_layout(os.path.join(layout_dir, name))
            except ET.ParseError as e:
                print(f'bindgen: skipping {name}: {e}')
    by_class = {binding_name(n): n for n in layouts}

    # Where the code wants each binding: imports, or a reference from a file of the same package.
    wanted = {}
    existing = set()
    texts = {}
    for path in sources:
        text = open(path, encoding='utf-8', errors='replace').read()
        texts[path] = text
        m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
        package = m.group(1) if m else ''
        for cls in re.findall(r'\b(?:class|interface)\s+(\w+Binding)\b', text):
            existing.add(package + '.' + cls)
        imported = set()
        for pkg, cls in re.findall(r'^\s*import\s+([\w.]+)\.(\w+Binding)\b', text, re.M):
            imported.add(cls)
            if cls in by_class:
                wanted.setdefault(cls, set()).add(pkg)
        for cls in set(re.findall(r'\b(\w+Binding)\b', text)) - imported:
            if cls in by_class:
                wanted.setdefault(cls, set()).add(package)
    # An included layout's binding is needed beside the binding that includes it.
    changed = True
    while changed:
        changed = False
        for cls, packages in list(wanted.items()):
            for field in layouts[by_class[cls]][1]:
                if field[1] == 'include' and field[2] in layouts:
                    inc = binding_name(field[2])
                    if not packages <= wanted.setdefault(inc, set()):
                        wanted[inc] |= packages
                        changed = True

    available = declared_classes(compiled)

    def class_ok(fqn):
        if fqn.startswith(LIBRARY_PREFIXES) or fqn in available:
            return True
        return os.path.exists(os.path.join(classes_dir, fqn.replace('.', '/') + '.class'))

    def layout_ok(layout, seen=()):
        root_class, fields = layouts[layout]
        if root_class and not class_ok(root_class):
            return False
        for field in fields:
            if field[1] != 'include' and not class_ok(field[2]):
                return False
            if field[1] == 'include' and (field[2] not in layouts or field[2] in seen
                                          or not layout_ok(field[2], seen + (layout,))):
                return False
        return True

    for cls, packages in sorted(wanted.items()):
        layout = by_class[cls]
        if not layout_ok(layout):
            continue
        for package in sorted(packages):
            if package + '.' + cls in existing:
                continue
            write_binding(out_dir, package, cls, layout, layouts[layout])


def write_binding(out_dir, package, cls, layout, parsed):
    root_class, fields = parsed
    merge = root_class is None
    root_type = 'View' if merge else root_class.split('.')[-1]
    imports = {'android.view.LayoutInflater', 'android.view.View', 'android.view.ViewGroup',
               'androidx.annotation.NonNull', 'androidx.viewbinding.ViewBinding',
               'androidx.viewbinding.ViewBindings', 'cn.com.torrovo.R'}
    if not merge:
        imports.add(root_class)
    # Fields of one simple name but different classes are written fully qualified.
    simple = {}
    for f in fields:
        if f[1] != 'include':
            simple.setdefault(f[2].split('.')[-1], set()).add(f[2])
    if not merge:
        simple.setdefault(root_type, set()).add(root_class)

    def type_of(f):
        if f[1] == 'include':
            return binding_name(f[2])
        short = f[2].split('.')[-1]
        if len(simple[short]) > 1 or short == cls:
            return f[2]
        imports.add(f[2])
        return short

    seen = set()
    unique = []
    for f in fields:
        if f[0] not in seen:
            seen.add(f[0])
            unique.append(f)
    fields = unique
    root_decl = root_type if merge or len(simple[root_type]) == 1 else root_class
    lines = []
    lines.append(f'    private final {root_decl} rootView;')
    for f in fields:
        lines.append(f'    public final {type_of(f)} {f[0]};')
    params = [f'{root_decl} rootView'] + [f'{type_of(f)} {f[0]}' for f in fields]
    body = [f'        this.rootView = rootView;'] + [f'        this.{f[0]} = {f[0]};' for f in fields]
    lookups = []
    for f in fields:
        t = type_of(f)
        if f[1] == 'include':
            lookups.append(f'        id = R.id.{f[3]};\n'
                           f'        View {f[0]}View = ViewBindings.findChildViewById(rootView, id);\n'
                           f'        if ({f[0]}View == null) {{\n            return missing(rootView, id);\n        }}\n'
                           f'        {t} {f[0]} = {t}.bind({f[0]}View);')
        elif f[1] == 'root':
            lookups.append(f'        {t} {f[0]} = ({t}) rootView;')
        else:
            lookups.append(f'        id = R.id.{f[3]};\n'
                           f'        {t} {f[0]} = ViewBindings.findChildViewById(rootView, id);\n'
                           f'        if ({f[0]} == null) {{\n            return missing(rootView, id);\n        }}')
    args = ', '.join(['(' + root_decl + ') rootView' if not merge else 'rootView'] + [f[0] for f in fields])
    if merge:
        inflate = f'''    @NonNull
    public static {cls} inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {{
        if (parent == null) {{
            throw new NullPointerException("parent");
        }}
        inflater.inflate(R.layout.{layout}, parent);
        return bind(parent);
    }}'''
    else:
        inflate = f'''    @NonNull
    public static {cls} inflate(@NonNull LayoutInflater inflater) {{
        return inflate(inflater, null, false);
    }}

    @NonNull
    public static {cls} inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
        View root = inflater.inflate(R.layout.{layout}, parent, false);
        if (attachToParent) {{
            parent.addView(root);
        }}
        return bind(root);
    }}'''
    text = f'''// Generated by tools/bindgen.py from res/layout/{layout}.xml. Do not edit.
package {package};

{chr(10).join('import ' + i + ';' for i in sorted(imports))}

public final class {cls} implements ViewBinding {{
{chr(10).join(lines)}

    private {cls}({', '.join(params)}) {{
{chr(10).join(body)}
    }}

    @Override
    @NonNull
    public {root_decl} getRoot() {{
        return rootView;
    }}

{inflate}

    @NonNull
    public static {cls} bind(@NonNull View rootView) {{
        int id;
{chr(10).join(lookups)}
        return new {cls}({args});
    }}

    private static {cls} missing(View rootView, int id) {{
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }}
}}
'''
    if not fields:
        text = text.replace('        int id;\n', '').replace(f'''

    private static {cls} missing(View rootView, int id) {{
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }}''', '')
    path = os.path.join(out_dir, *package.split('.'), cls + '.java') if package else os.path.join(out_dir, cls + '.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)
