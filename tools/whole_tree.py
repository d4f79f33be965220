#!/usr/bin/env python3
"""The whole-tree compile and the exclude list.

  python3 tools/whole_tree.py                    compiles src/main/java and stubs/ whole, excluded
                                                 files too, and prints the errors per file and the total
                                                 (the errors themselves: target/whole-tree-errors.txt)
  python3 tools/whole_tree.py --update-excludes  rewrites tools/exclude.txt: starts from every file and
                                                 leaves out, round by round, each file that does not
                                                 compile, until the rest compiles; with --keep it
                                                 starts from the files that the list holds now;
                                                 the errors go to target/left-out-errors.txt

The Kotlin compiler reports the .kt files; javac, run after it, the .java files (against the
classes of the last regular build for the Kotlin side).
"""
import collections
import glob
import os
import re
import shutil
import subprocess
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
# BUILD_DIR=/some/dir points Maven at another build directory, so that builds can run side by side.
TARGET = os.path.abspath(os.environ.get('BUILD_DIR', os.path.join(ROOT, 'target')))
FARM = os.path.join(TARGET, 'src') + '/'
EXCLUDE = os.environ.get('EXCLUDE_FILE') or os.path.join(ROOT, 'tools', 'exclude.txt')
KOTLIN_ERROR = re.compile(r'^\[ERROR\] file://(\S+?):(\d+):(\d+) (.*)$')
JAVAC_ERROR = re.compile(r'^(?:\[ERROR\] )?(/\S+\.java):\[?(\d+)[,:]')


def repo_path(path):
    path = os.path.realpath(path) if path.startswith(FARM) else path
    return os.path.relpath(path, ROOT)


def mvn(*args):
    result = subprocess.run(['mvn', '-B', '-o', '-Dbuild.dir=' + TARGET, *args], cwd=ROOT, capture_output=True, text=True)
    return result.returncode, re.sub(r'\x1b\[[0-9;]*m', '', result.stdout + result.stderr)


def errors_in(log, pattern):
    # Maven prints each compiler error twice (as it comes and in the summary): count each once.
    found = collections.Counter()
    for line in dict.fromkeys(log.splitlines()):
        m = pattern.match(line)
        if m:
            found[repo_path(m.group(1))] += 1
    return found


def report():
    # The whole-tree Kotlin compile leaves no classes behind, so javac runs against a copy of the
    # last regular build's classes (run `mvn compile` first).
    built = os.path.join(TARGET, 'whole-tree-classes')
    shutil.rmtree(built, ignore_errors=True)
    if os.path.isdir(os.path.join(TARGET, 'classes')):
        shutil.copytree(os.path.join(TARGET, 'classes'), built)
    code, log = mvn('-Dwhole.tree=true', 'process-sources')
    errors = errors_in(log, KOTLIN_ERROR)
    if code != 0 and not errors:
        sys.exit(log[-4000:])
    # The hand-written R$<type> classes that prepare.py keeps out of every compile stay out here too.
    java = [p for root in ('src/main/java', 'stubs') for p in glob.glob(os.path.join(ROOT, root, '**', '*.java'), recursive=True)
            if not re.search(r'/zendesk/ui/compose/android/R\$\w+\.java$', p)]
    java += glob.glob(os.path.join(TARGET, 'generated-sources', '**', '*.java'), recursive=True)
    code, cp = mvn('-q', 'dependency:build-classpath', '-Dmdep.outputFile=/dev/stdout', '-Dmdep.includeScope=compile')
    classpath = cp.strip().splitlines()[-1] + ':' + built
    with open(os.path.join(TARGET, 'whole-tree-java.txt'), 'w') as f:
        f.write('\n'.join(java))
    out = os.path.join(TARGET, 'whole-tree-javac')
    os.makedirs(out, exist_ok=True)
    result = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '-d', out, '-cp', classpath,
                             '@' + os.path.join(TARGET, 'whole-tree-java.txt')],
                            capture_output=True, text=True)
    errors.update(errors_in(result.stderr, JAVAC_ERROR))
    with open(os.path.join(TARGET, 'whole-tree-errors.txt'), 'w') as f:
        f.write(''.join(line.replace(FARM + 'main/', 'src/main/java/').replace(FARM + 'stubs/', 'stubs/') + '\n'
                        for line in dict.fromkeys((log + result.stderr).splitlines())
                        if KOTLIN_ERROR.match(line) or JAVAC_ERROR.match(line)))
    for path, count in sorted(errors.items(), key=lambda e: (-e[1], e[0])):
        print(f'{count:7d}  {path}')
    print(f'{sum(errors.values()):7d}  errors in {len(errors)} files')


def update_excludes(keep):
    excluded = set(open(EXCLUDE).read().split()) if keep and os.path.exists(EXCLUDE) else set()
    rounds = 0
    while True:
        rounds += 1
        with open(EXCLUDE, 'w') as f:
            f.write(''.join(p + '\n' for p in sorted(excluded)))
        code, log = mvn('compile')
        failing = set(errors_in(log, KOTLIN_ERROR)) | set(errors_in(log, JAVAC_ERROR))
        new = {p for p in failing if p.startswith(('src/', 'stubs/'))} - excluded
        print(f'round {rounds}: {len(new)} more files left out', flush=True)
        with open(os.path.join(TARGET, 'left-out-errors.txt'), 'a' if rounds > 1 else 'w') as f:
            f.write(''.join(line.replace(FARM + 'main/', 'src/main/java/').replace(FARM + 'stubs/', 'stubs/')
                            .replace('file://' + ROOT + '/', '') + '\n' for line in log.splitlines()
                            if KOTLIN_ERROR.match(line) or JAVAC_ERROR.match(line)))
        if code == 0:
            break
        if not new:
            sys.exit('the build fails in files that cannot be left out:\n' + log[-4000:])
        excluded |= new
    print(f'{len(excluded)} files left out; the build compiles the rest')


if __name__ == '__main__':
    if '--update-excludes' in sys.argv[1:]:
        update_excludes('--keep' in sys.argv[1:])
    else:
        report()
