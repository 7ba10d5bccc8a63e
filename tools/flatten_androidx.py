#!/usr/bin/env python3
"""Resolve the AndroidX part of a dependency tree the way Gradle would
(highest requested version wins, Kotlin-multiplatform root modules replaced by
their -android/-jvm variant, real packaging aar/jar) and print Maven
<dependency> entries, each with a *:* exclusion, so that Maven does no
transitive resolution of AndroidX itself.

Why: AndroidX POMs pin siblings with exact ranges like [1.7.6] (Maven then
fails with "Could not resolve version conflict") and often name AAR
dependencies without <type>aar</type> (Maven then looks for a .jar that does
not exist).  Non-AndroidX dependencies that the tree needs are printed as
ordinary dependencies (Maven resolves their own transitive tree).

Usage:
  python3 tools/flatten_androidx.py tools/android-roots.txt --splice pom.xml
      rewrites the block between "BEGIN generated" and "END generated" in pom.xml
  python3 tools/flatten_androidx.py tools/android-roots.txt
      prints the block
roots file lines (# starts a comment):
  main group:artifact:version   what the app code uses
  test group:artifact:version   what only the tests use
  pin  group:artifact:version   this version wins over whatever the POMs ask
Artifacts of other groups whose POM says <packaging>aar</packaging> (hilt-android)
are flattened like AndroidX. Versions missing from the registry are skipped
for the next highest one asked. Libraries the pom declares itself outside the
block are left out. POMs are fetched with Maven itself (dependency:resolve on
type=pom) into ~/.m2; only this tool needs Python, the build does not.
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

M2 = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))
NS = {"m": "http://maven.apache.org/POM/4.0.0"}

def vkey(v):
    """1.7.0-beta01 < 1.7.0 < 1.7.1; numeric parts compared as numbers."""
    base, _, qual = v.partition("-")
    nums = [int(x) if x.isdigit() else 0 for x in base.split(".")]
    nums += [0] * (6 - len(nums))
    return (nums, (0, qual) if qual else (1, ""))

def pom_path(g, a, v):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.pom")

MISSING = set()

def fetch(coords):
    """Download the POMs with Maven; versions the registry lacks go to MISSING."""
    missing = [c for c in dict.fromkeys(coords) if not os.path.exists(pom_path(*c)) and c not in MISSING]
    while missing:
        deps = "".join(
            f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
            f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
            f"</exclusion></exclusions></dependency>" for g, a, v in missing)
        pom = ("<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
               "<groupId>tmp</groupId><artifactId>fetch-poms</artifactId><version>1</version>"
               f"<packaging>pom</packaging><dependencies>{deps}</dependencies></project>")
        with tempfile.TemporaryDirectory() as d:
            open(os.path.join(d, "pom.xml"), "w").write(pom)
            r = subprocess.run(["mvn", "-B", "-q", "-f", os.path.join(d, "pom.xml"),
                                "dependency:resolve"], capture_output=True, text=True)
        if r.returncode == 0:
            return
        gone = set(re.findall(r"([\w.-]+):([\w.-]+):pom:([\w.-]+) (?:was not found|could not be found)", r.stdout))
        gone |= {c for c in missing if f"{c[0]}:{c[1]}:pom:{c[2]}" in r.stdout and "not found" in r.stdout}
        gone &= set(missing)
        if not gone:
            sys.stderr.write(r.stdout[-3000:]); sys.exit("could not fetch POMs")
        for c in gone:
            sys.stderr.write(f"note: not in the registry: {':'.join(c)}\n")
        MISSING.update(gone)
        missing = [c for c in missing if c not in MISSING and not os.path.exists(pom_path(*c))]

def txt(e, tag):
    x = e.find(f"m:{tag}", NS)
    return x.text.strip() if x is not None and x.text else None

def read_pom(g, a, v):
    root = ET.parse(pom_path(g, a, v)).getroot()
    packaging = txt(root, "packaging") or "jar"
    props = {"project.version": v, "pom.version": v, "version": v, "project.groupId": g}
    pe = root.find("m:properties", NS)
    for p in (pe if pe is not None else []):
        props[p.tag.split("}")[-1]] = (p.text or "").strip()
    def interp(x):
        if x is None: return None
        return re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), x)
    deps = []
    # Gradle "constraints" are published as <dependencyManagement>: they raise
    # the version of a module that is in the graph anyway, they add nothing.
    cons = []
    dm = root.find("m:dependencyManagement/m:dependencies", NS)
    for d in (dm if dm is not None else []):
        cv = interp(txt(d, "version"))
        if cv and "${" not in cv: cons.append((txt(d, "groupId"), txt(d, "artifactId"), cv.strip("[]")))
    ds = root.find("m:dependencies", NS)
    for d in (ds if ds is not None else []):
        scope = txt(d, "scope") or "compile"
        if scope in ("test", "provided", "system") or txt(d, "optional") == "true":
            continue
        dv = interp(txt(d, "version"))
        if dv is None: continue
        if "${" in dv: sys.exit(f"{g}:{a}:{v}: cannot read version {dv} of {txt(d, 'artifactId')}")
        dv = dv.strip("[]")            # AndroidX pins siblings as [x]
        if "," in dv: dv = dv.split(",")[0].strip("([ ") or dv.split(",")[1].strip(")] ")
        deps.append((txt(d, "groupId"), txt(d, "artifactId"), dv, txt(d, "type") or "jar", scope))
    return packaging, deps, cons

AAR_NODES = set()   # non-androidx artifacts found to be AARs: flattened like AndroidX

def is_androidx(g, a=None):
    return g.startswith("androidx.") or (g, a) in AAR_NODES

def classify_ext(coords):
    """Non-AndroidX dependencies: fetch their POMs; those packaged as aar are walked too."""
    coords = [c for c in coords if (c[0], c[1]) not in AAR_NODES]
    fetch(coords)
    found = False
    for g, a, v in coords:
        if (g, a, v) in MISSING or not os.path.exists(pom_path(g, a, v)): continue
        if read_pom(g, a, v)[0] == "aar":
            AAR_NODES.add((g, a)); found = True
    return found

def best(g, a, versions):
    ok = [v for v in versions if (g, a, v) not in MISSING]
    return max(ok, key=vkey) if ok else None

def walk(seeds, sel):
    """BFS from the seeds with the selected versions. Returns the nodes reached,
    every version asked of each AndroidX node (edges and constraints), and the
    other libraries with every version asked."""
    reach, req, ext, info, allcons = set(), {}, {}, {}, {}
    level = list(seeds)
    while level:
        level = [ga for ga in dict.fromkeys(level) if ga not in reach]
        for ga in level:
            if ga not in sel: sel[ga] = best(*ga, req[ga])
        fetch([(g, a, sel[(g, a)]) for g, a in level])
        for ga in level:   # a selected version that turned out missing: next best
            while (ga[0], ga[1], sel[ga]) in MISSING:
                sel[ga] = best(*ga, req.get(ga, set()) | {sel[ga]})
                if sel[ga] is None: sys.exit(f"no version of {ga} in the registry")
                fetch([(ga[0], ga[1], sel[ga])])
        nxt = []
        for ga in level:
            reach.add(ga)
            packaging, deps, cons = read_pom(ga[0], ga[1], sel[ga])
            info[ga] = (packaging, deps)
            for cg, ca, cv in cons:
                allcons.setdefault((cg, ca), set()).add(cv)
            for dg, da, dv, dt, dsc in deps:
                d = (dg, da)
                if is_androidx(dg, da):
                    req.setdefault(d, set()).add(dv)
                    if d not in reach: nxt.append(d)
                else:
                    ext.setdefault(d, set()).add(dv)
        level = nxt
    for ga, vs in allcons.items():
        if ga in reach: req.setdefault(ga, set()).update(vs)
        elif ga in ext: ext[ga].update(vs)
    return reach, req, ext, info

def resolve(seed_coords):
    seeds, others = {}, {}
    classify_ext([(g, a, v) for g, a, v in seed_coords if not is_androidx(g)])
    for g, a, v in seed_coords:
        (seeds if is_androidx(g, a) else others)[(g, a)] = v
    sel = {k: PINS.get(k, v) for k, v in seeds.items()}
    for _ in range(50):
        reach, req, ext, info = walk(list(seeds), sel)
        if classify_ext([(g, a, v) for (g, a), vs in ext.items() for v in vs]):
            continue   # some "other" library is an AAR: walk again with it flattened
        # make sure every asked version is known to exist or known missing
        fetch([(g, a, v) for (g, a), vs in req.items() if (g, a) in reach for v in vs])
        new = {}
        for ga in reach:
            vs = set(req.get(ga, set())) | ({seeds[ga]} if ga in seeds else set())
            new[ga] = PINS.get(ga) or (seeds[ga] if ga in seeds else best(*ga, vs))
        if new == {k: sel[k] for k in reach} and set(sel) == reach:
            break
        sel = new
    else:
        sys.exit("no fixpoint")
    ext = {k: max(vs, key=vkey) for k, vs in ext.items()}
    for k, v in others.items():
        if k not in ext or vkey(v) > vkey(ext[k]): ext[k] = v
    out = []
    for (g, a) in sorted(sel):
        v = sel[(g, a)]
        packaging, deps = info[(g, a)]
        names = {da for dg, da, *_ in deps if dg == g}
        if f"{a}-android" in names or f"{a}-jvm" in names:
            continue   # Kotlin-multiplatform root: metadata only; its variant is listed itself
        out.append((g, a, v, "aar" if packaging == "aar" else "jar"))
    return out, ext

PINS = {}   # (g,a) -> version that wins over whatever the POMs ask
DECLARED = set()   # (g,a) the pom declares itself, outside the generated block

def main():
    roots = []
    for line in open(sys.argv[1]):
        line = line.split("#")[0].strip()
        if not line: continue
        scope, coord = line.split()
        g, a, v = coord.split(":")
        if scope == "pin": PINS[(g, a)] = v; continue
        roots.append((scope, g, a, v))
    main_out, main_ext = resolve([(g, a, v) for s, g, a, v in roots if s == "main"])
    all_out, all_ext = resolve([(g, a, v) for s, g, a, v in roots])
    main_sel = {(g, a): v for g, a, v, t in main_out}
    for g, a, v, t in all_out:
        if (g, a) in main_sel and main_sel[(g, a)] != v:
            sys.stderr.write(f"note: test roots raise {g}:{a} {main_sel[(g,a)]} -> {v}; main keeps the higher\n")
    def dep(g, a, v, t, scope, excl=True):
        v = PINS.get((g, a), v)
        if (g, a) in DECLARED:
            return f"    <!-- {g}:{a} {v} asked for, declared by hand above -->"
        s = f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        if t != "jar": s += f"<type>{t}</type>"
        if scope != "compile": s += f"<scope>{scope}</scope>"
        if excl: s += "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
        return s + "</dependency>"
    allv = {(g, a): (v, t) for g, a, v, t in all_out}
    print("    <!-- BEGIN generated by tools/flatten_androidx.py from tools/android-roots.txt -->")
    print("    <!-- AndroidX, main (versions: highest asked anywhere, as Gradle would pick) -->")
    for g, a, v, t in main_out:
        print(dep(g, a, allv[(g, a)][0], t, "compile"))
    print("    <!-- AndroidX, test only -->")
    for g, a, v, t in all_out:
        if (g, a) not in main_sel: print(dep(g, a, v, t, "test"))
    print("    <!-- other libraries the AndroidX POMs ask for (highest asked); Maven resolves their own trees;")
    print("         Kotlin's own stdlib is left to the kotlin.version of the pom -->")
    for (g, a), v in sorted(main_ext.items()):
        if g == "org.jetbrains.kotlin": continue
        print(dep(g, a, max(v, all_ext.get((g, a), v), key=vkey), "jar", "compile", excl=False))
    for (g, a), v in sorted(all_ext.items()):
        if g == "org.jetbrains.kotlin": continue
        if (g, a) not in main_ext: print(dep(g, a, v, "jar", "test", excl=False))
    print("    <!-- END generated -->")

if __name__ == "__main__":
    if len(sys.argv) == 4 and sys.argv[2] == "--splice":
        # tools/flatten_androidx.py roots.txt --splice pom.xml : rewrite the generated block in place
        import io, contextlib
        pom = open(sys.argv[3]).read()
        b = pom.index("    <!-- BEGIN generated by tools/flatten_androidx.py")
        e = pom.index("<!-- END generated -->") + len("<!-- END generated -->\n")
        outside = pom[:b] + pom[e:]
        outside = outside[:outside.index("<build>")] if "<build>" in outside else outside
        DECLARED.update(re.findall(r"<groupId>([^<]+)</groupId>\s*<artifactId>([^<]+)</artifactId>", outside))
        buf = io.StringIO()
        with contextlib.redirect_stdout(buf):
            main()
        open(sys.argv[3], "w").write(pom[:b] + buf.getvalue() + pom[e:])
    else:
        main()
