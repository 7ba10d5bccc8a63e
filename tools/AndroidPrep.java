/*
 * Prepares a Maven build of an Android app the way the Android Gradle plugin would before
 * compiling, and main runs every step in a fixed order. Sources are copied first. Next, aapt dump
 * fills the framework attribute set, which the XML rewriting consults while AARs are unpacked.
 * After that, aapt package compiles all resources, and the merged R.txt it writes supplies the ids
 * of each library R class. All methods share the static paths set by main, the attribute set, the
 * written-file set and the counters printed in the final summary, and any failing step ends the
 * JVM through fail.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * What the Android Gradle plugin would do before compiling, for a Maven build:
 *
 *  1. every AAR that maven-dependency-plugin copied to target/aar/{main,test}: its classes.jar
 *     (and libs/*.jar) are unpacked into target/classes or target/test-classes, which are on
 *     the class paths of kotlinc, javac and surefire; its res/, R.txt and manifest go to
 *     target/aar/{main,test}/NAME/ (res rewritten for Debian's aapt 1, see fixXml);
 *  2. Debian's aapt compiles the app's res + every AAR's res against framework-res.apk into
 *     target/android/resources.ap_ and writes R.java for the app package and the merged R.txt;
 *  3. an R.java per AAR package, built from the AAR's R.txt with the ids of the merged R.txt
 *     (the classes.jar of an AAR has no R class: AGP makes one per library);
 *  4. target/test-classes/com/android/tools/test_config.properties, which Robolectric reads
 *     to find the manifest, the resources apk and the package (as AGP writes it);
 *  5. the sources: src/main/java and stubs/ less the files named in tools/left-out.txt are
 *     copied to target/generated-sources/app (the compile source root), src/test/kotlin likewise
 *     to target/generated-test-sources/app (the test source root), and BuildConfig.java
 *     is written beside R.java with the keys given as environment variables (empty if none).
 *
 * Run: java tools/AndroidPrep.java BASEDIR BUILD_DIR [FRAMEWORK_RES_APK]
 */
public class AndroidPrep {
    /**
     * Set once by main before any helper runs; every helper resolves its paths against these, so
     * none of them works before main has assigned them.
     */
    static Path base, build, aarDir, genDir, outDir;
    /**
     * Filled by readFrameworkAttrs; dropUnknown removes any android: attribute whose name is not
     * in this set, so it must be filled before unpackAll runs.
     */
    static Set<String> frameworkAttrs = new HashSet<>();
    /**
     * tooNew compares a res folder's -vNN qualifier with this: values-v30 (30 > 29) is skipped,
     * values-v29 is kept.
     */
    static final int MAX_LIB_API = 29; // framework-res.apk from Debian is Android 10

    public static void main(String[] args) throws Exception {
        // Both arguments are required: with fewer, args[0] or args[1] throws before any work is
        // done.
        base = Paths.get(args[0]).toAbsolutePath();
        build = Paths.get(args[1]).toAbsolutePath().normalize();
        String frameworkApk = args.length > 2 ? args[2] : "/usr/share/android-framework-res/framework-res.apk";
        aarDir = build.resolve("aar");
        genDir = build.resolve("generated-sources/r");
        outDir = build.resolve("android");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path testManifest = base.resolve("src/test/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path appAssets = base.resolve("src/main/assets");
        // Checked before anything is deleted or copied, so a missing apk leaves the earlier build
        // output as it was.
        if (!Files.isRegularFile(Paths.get(frameworkApk)))
            fail(frameworkApk + " is missing: apt-get install aapt android-framework-res");

        long t0 = System.currentTimeMillis();
        // stubs/ is listed after src/main/java and both go to one tree, so a stub at the same
        // relative path replaces the copied source file.
        int copied = copySources(base.resolve("tools/left-out.txt"), build.resolve("generated-sources/app"),
                base.resolve("src/main/java"), base.resolve("stubs"));
        copied += copySources(base.resolve("tools/left-out.txt"), build.resolve("generated-test-sources/app"),
                base.resolve("src/test/kotlin"));
        // Must precede unpackAll, because fixXml drops attributes by this set while the AARs are
        // unpacked.
        frameworkAttrs = readFrameworkAttrs(frameworkApk);

        List<Lib> libs = new ArrayList<>();
        // Main AARs come before test AARs, and this order is also the order of the library -S
        // folders given to aapt.
        libs.addAll(unpackAll("main", build.resolve("classes")));
        libs.addAll(unpackAll("test", build.resolve("test-classes")));

        // aapt: app res first (highest priority), then libraries
        deleteTree(genDir);
        // genDir was just emptied, so R.java and BuildConfig.java of an earlier run don't linger
        // for libraries that are gone.
        Files.createDirectories(genDir);
        Files.createDirectories(outDir);
        // Robolectric reads the manifest compiled into the apk: test-only entries
        // (src/test/AndroidManifest.xml, <application> children) are merged in here
        Path apkManifest = manifest;
        // Without a test manifest, the app manifest itself is compiled and is also the one named
        // in test_config.properties.
        if (Files.exists(testManifest)) {
            apkManifest = outDir.resolve("AndroidManifest.xml");
            Files.writeString(apkManifest, mergeApplication(Files.readString(manifest), Files.readString(testManifest)));
        }
        // -m puts R.java in package folders under -J, --auto-add-overlay lets later -S folders add
        // resources the first lacks, and --output-text-symbols writes the R.txt read just below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", apkManifest.toString(), "-I", frameworkApk,
                "-J", genDir.toString(), "-F", outDir.resolve("resources.ap_").toString(),
                "--output-text-symbols", outDir.toString()));
        // An app without src/main/res is still packaged, only from library resources.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        // hasRes is true only when res holds at least one regular file, so AARs with an empty or
        // absent res folder get no -S.
        for (Lib l : libs) if (l.hasRes) { cmd.add("-S"); cmd.add(l.dir.resolve("res").toString()); }
        if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
        run(cmd);

        // R classes for the libraries
        Map<String, String> merged = readSymbols(outDir.resolve("R.txt"));
        String appPackage = manifestPackage(manifest);
        Map<String, Map<String, String[]>> byPackage = new TreeMap<>();
        for (Lib l : libs) {
            // The app package is skipped because aapt already wrote its R.java under -J; libraries
            // without an R.txt or a manifest package get no R class.
            if (l.rTxt == null || l.pkg == null || l.pkg.equals(appPackage)) continue;
            // AARs declaring the same package share one map and thus one R class; a later line
            // with the same type and name replaces the earlier one.
            Map<String, String[]> syms = byPackage.computeIfAbsent(l.pkg, k -> new TreeMap<>());
            for (String line : Files.readAllLines(l.rTxt)) {
                String[] p = parseSymbol(line);
                if (p == null) continue;
                String key = p[1] + " " + p[2];
                // For the line "int string app_name 0x7f0b0001" the key is "string app_name"; the
                // id aapt gave it in the merged R.txt is used, and the AAR's own value is used
                // only when the merged file lacks the key.
                String value = merged.getOrDefault(key, p[3]);
                syms.put(key, new String[]{p[0], p[1], p[2], value});
            }
        }
        for (var e : byPackage.entrySet()) writeR(e.getKey(), e.getValue());
        // A key whose environment variable is unset becomes an empty string.
        writeBuildConfig(appPackage, "INTRO_DB_API_KEY", "KINOHUB_TMDB_KEY");

        // Robolectric's build-system API (what AGP writes for unitTests.includeAndroidResources)
        Path cfg = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // The trailing empty string makes the file end with a newline.
        Files.writeString(cfg, String.join("\n",
                "android_merged_manifest=" + apkManifest,
                "android_merged_resources=" + appRes,
                "android_merged_assets=" + appAssets,
                "android_resource_apk=" + outDir.resolve("resources.ap_"),
                "android_custom_package=" + appPackage, ""));
        System.out.printf("[android-prep] %d source files copied (tools/left-out.txt names the rest)%n", copied);
        // The dropped and renamed counts are side effects of unpackAll, unpackJar and fixXml.
        System.out.printf("[android-prep] %d AARs, %d library R classes, %s in %d ms"
                + " (left out for aapt 1: %d res files under -v30+ folders, %d uses of newer android: attributes;"
                + " %d kotlin_module renamed)%n",
                libs.size(), byPackage.size(), outDir.resolve("resources.ap_"), System.currentTimeMillis() - t0,
                droppedNewRes, droppedAttrs, renamedModules);
    }

    /** Copies every .kt/.java file of the roots, except the paths the list names (first word of a line; # comments). */
    static int copySources(Path leftOutList, Path out, Path... roots) throws IOException {
        Set<String> leftOut = new HashSet<>();
        if (Files.exists(leftOutList))
            for (String line : Files.readAllLines(leftOutList)) {
                // The line "stubs/is/xyz/mpv/MPV.kt   # note" becomes "stubs/is/xyz/mpv/MPV.kt";
                // only the first word is kept.
                String l = line.replaceAll("#.*", "").trim();
                if (!l.isEmpty()) leftOut.add(l.split("\\s+")[0]);
            }
        // The output is cleared even when no root exists, so sources removed since the last run
        // don't stay compiled.
        deleteTree(out);
        int n = 0;
        for (Path root : roots) {
            if (!Files.isDirectory(root)) continue;
            List<Path> files;
            // The walk is collected into a list first, so its stream is closed before any copying
            // starts.
            try (Stream<Path> w = Files.walk(root)) { files = w.filter(Files::isRegularFile).collect(Collectors.toList()); }
            for (Path f : files) {
                String name = f.getFileName().toString();
                if (!name.endsWith(".kt") && !name.endsWith(".java")) continue;
                // Left-out entries are matched relative to the project directory, with forward
                // slashes, not relative to the root.
                if (leftOut.contains(base.relativize(f).toString().replace('\\', '/'))) continue;
                // The path is relative to the root, so the package folders of all roots merge into
                // one tree.
                Path to = out.resolve(root.relativize(f).toString());
                Files.createDirectories(to.getParent());
                Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                n++;
            }
        }
        return n;
    }

    /** BuildConfig as the Android build writes it; each key from the environment variable of its name. */
    static void writeBuildConfig(String pkg, String... keys) throws IOException {
        StringBuilder b = new StringBuilder("package " + pkg + ";\n\npublic final class BuildConfig {\n");
        b.append("  public static final boolean DEBUG = true;\n");
        b.append("  public static final String APPLICATION_ID = \"" + pkg + "\";\n");
        b.append("  public static final String BUILD_TYPE = \"debug\";\n");
        for (String k : keys) {
            // Backslashes are escaped before quotes, so the backslash added for a quote is not
            // doubled: a"b\c becomes a\"b\\c.
            String v = System.getenv().getOrDefault(k, "").replace("\\", "\\\\").replace("\"", "\\\"");
            b.append("  public static final String " + k + " = \"" + v + "\";\n");
        }
        b.append("}\n");
        Path f = genDir.resolve(pkg.replace('.', '/')).resolve("BuildConfig.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, b.toString());
    }

    static String mergeApplication(String main, String extra) {
        // Comments are stripped first, so a commented-out <application> in the test manifest is
        // not matched.
        extra = extra.replaceAll("(?s)<!--.*?-->", "");
        // Group 2 is the body of the first <application> element; a self-closing <application/>
        // leaves it null, and then main is returned unchanged.
        Matcher m = Pattern.compile("<application\\b[^>]*?(/>|>(.*?)</application>)", Pattern.DOTALL).matcher(extra);
        if (!m.find() || m.group(2) == null) return main;
        String children = m.group(2);
        if (!main.contains("</application>")) fail("src/main/AndroidManifest.xml needs <application>...</application>");
        // The test children go just before the last closing tag, so they end up inside the app's
        // <application>.
        int at = main.lastIndexOf("</application>");
        return main.substring(0, at) + "    <!-- from src/test/AndroidManifest.xml -->" + children + main.substring(at);
    }

    /**
     * pkg stays null without a manifest or package attribute, and rTxt stays null when R.txt is
     * absent or empty.
     */
    static final class Lib { Path dir; String pkg; Path rTxt; boolean hasRes; }

    static List<Lib> unpackAll(String scope, Path classesOut) throws IOException {
        Path dir = aarDir.resolve(scope);
        List<Lib> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        Files.createDirectories(classesOut);
        List<Path> aars;
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting by file name fixes the unpack order, and with it which AAR's class wins for
            // a duplicate.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Lib lib = new Lib();
            lib.dir = dir.resolve(name);
            // The folder is cleared so res files of an earlier version of the AAR don't remain.
            deleteTree(lib.dir);
            Files.createDirectories(lib.dir);
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = z.getInputStream(e)) { unpackJar(in, classesOut); }
                    } else if (n.equals("AndroidManifest.xml") || n.equals("R.txt") || n.startsWith("res/")) {
                        // Resources in folders newer than the framework are counted and never
                        // written.
                        if (n.startsWith("res/") && tooNew(n)) { droppedNewRes++; continue; }
                        Path target = lib.dir.resolve(n).normalize();
                        // An entry whose name normalizes outside the library folder, such as
                        // res/../../x, is skipped.
                        if (!target.startsWith(lib.dir)) continue;
                        Files.createDirectories(target.getParent());
                        byte[] bytes = z.getInputStream(e).readAllBytes();
                        // Only XML under res/ is rewritten; R.txt, the manifest and binary
                        // resources are copied byte for byte.
                        if (n.startsWith("res/") && n.endsWith(".xml")) bytes = fixXml(n, bytes);
                        Files.write(target, bytes);
                    }
                }
            }
            Path m = lib.dir.resolve("AndroidManifest.xml");
            if (Files.exists(m)) lib.pkg = manifestPackage(m);
            Path r = lib.dir.resolve("R.txt");
            // An empty R.txt counts as none, so no R class is built from it.
            if (Files.exists(r) && Files.size(r) > 0) lib.rTxt = r;
            Path res = lib.dir.resolve("res");
            if (Files.isDirectory(res)) {
                try (Stream<Path> s = Files.walk(res)) { lib.hasRes = s.anyMatch(Files::isRegularFile); }
            }
            out.add(lib);
        }
        return out;
    }

    /**
     * Holds every file unpackJar wrote during this run, in main and test classes alike, so a later
     * jar's differing copy can be detected; files left from a previous run are not in it and are
     * overwritten silently.
     */
    static final Set<Path> written = new HashSet<>();
    static int duplicateClasses, renamedModules, droppedNewRes, droppedAttrs;

    /** Classes of one AAR into dest. Two AARs can carry the same META-INF/NAME.kotlin_module:
     *  kotlinc reads every *.kotlin_module in META-INF, so the second one gets another name. */
    static void unpackJar(InputStream in, Path dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Every jar carries its own MANIFEST.MF, so it is never unpacked.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")) continue;
            Path target = dest.resolve(n).normalize();
            if (!target.startsWith(dest)) continue;
            byte[] bytes = zin.readAllBytes();
            // A duplicate with identical bytes is rewritten silently; only differing contents are
            // handled below.
            if (written.contains(target) && !Arrays.equals(bytes, Files.readAllBytes(target))) {
                if (n.startsWith("META-INF/") && n.endsWith(".kotlin_module")) {
                    // The loop takes the first free numbered name: the second differing
                    // META-INF/foo.kotlin_module becomes foo_2.kotlin_module, the third
                    // foo_3.kotlin_module.
                    for (int i = 2; written.contains(target); i++)
                        target = dest.resolve(n.replaceAll("\\.kotlin_module$", "_" + i + ".kotlin_module"));
                    renamedModules++;
                } else if (n.endsWith(".class")) {
                    duplicateClasses++;
                    System.out.println("[android-prep] warning: two AARs hold " + n + " (last one wins)");
                }
            }
            Files.createDirectories(target.getParent());
            Files.write(target, bytes);
            written.add(target);
        }
    }

    /** res/values-v31 etc.: newer than the framework aapt links against; skip them. */
    static boolean tooNew(String entry) {
        String[] parts = entry.split("/");
        // The entry must have the form res/FOLDER/FILE; anything shallower is never too new.
        if (parts.length < 3) return false;
        // The qualifier must end at a hyphen or at the end: "values-v31" and "drawable-night-v31"
        // give 31 (too new), "layout" has no match and is kept.
        Matcher m = Pattern.compile("-v(\\d+)(-|$)").matcher(parts[1]);
        return m.find() && Integer.parseInt(m.group(1)) > MAX_LIB_API;
    }

    /**
     * Matches <id name="x"/>; ID_TAG2 matches the empty open-close form <id name="x"></id>.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern ID_TAG2 = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>");
    /**
     * The leading \s* in these patterns removes the whitespace before a dropped element or
     * attribute along with it.
     */
    static final Pattern ANDROID_ATTR_DECL = Pattern.compile("\\s*<attr\\s+name=\"android:(\\w+)\"\\s*/>");
    static final Pattern ANDROID_ITEM = Pattern.compile("\\s*<item\\s+name=\"android:(\\w+)\"[^>]*>[^<]*</item>");
    static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");

    /** Debian's aapt is aapt 1 (Android 10): no <id name=".."/> shorthand, no attributes newer than API 29. */
    static byte[] fixXml(String entry, byte[] bytes) {
        String s = new String(bytes, StandardCharsets.UTF_8);
        String t = s;
        if (entry.startsWith("res/values")) {
            // <id name="x"/> becomes <item name="x" type="id"/>, which aapt 1 accepts.
            t = ID_TAG.matcher(t).replaceAll("<item name=\"$1\" type=\"id\"/>");
            t = ID_TAG2.matcher(t).replaceAll("<item name=\"$1\" type=\"id\"/>");
            t = dropUnknown(ANDROID_ATTR_DECL, t);
            t = dropUnknown(ANDROID_ITEM, t);
        } else {
            // Outside values folders, such as layouts and drawables, only android:NAME="..."
            // attributes are checked.
            t = dropUnknown(ANDROID_XML_ATTR, t);
        }
        return t == s ? bytes : t.getBytes(StandardCharsets.UTF_8);
    }

    static String dropUnknown(Pattern p, String s) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // Group 1 is the name without the prefix, for example "foo" for android:foo.
            String attr = m.group(1);
            boolean known = frameworkAttrs.contains(attr);
            if (!known) droppedAttrs++;
            // Kept matches are quoted, so a $ or \ in them is copied as written and not read as a
            // group reference.
            m.appendReplacement(sb, known ? Matcher.quoteReplacement(m.group()) : "");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static Set<String> readFrameworkAttrs(String apk) throws Exception {
        // Every output line containing android:attr/NAME adds NAME; stderr is merged into stdout,
        // and the output is read to the end before waitFor.
        Process p = new ProcessBuilder("aapt", "dump", "resources", apk).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Pattern a = Pattern.compile("android:attr/(\\w+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = a.matcher(line);
                if (m.find()) attrs.add(m.group(1));
            }
        }
        p.waitFor();
        // An empty set would make dropUnknown strip every android: attribute, so the run stops
        // instead.
        if (attrs.isEmpty()) fail("aapt dump resources " + apk + " gave no attributes");
        return attrs;
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." found anywhere in the manifest text; returns null when
        // there is none.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** "int string app_name 0x7f0b0001" / "int[] styleable Foo { 0x1, 0x2 }" -> [javaType, type, name, value] */
    static String[] parseSymbol(String line) {
        line = line.trim();
        if (line.isEmpty()) return null;
        // The split limit of 4 keeps a styleable value such as "{ 0x1, 0x2 }" whole in p[3].
        String[] p = line.split("\\s+", 4);
        if (p.length < 4) return null;
        return p;
    }

    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = parseSymbol(line);
            // When a type and name appear twice, the later line's value wins.
            if (p != null) m.put(p[1] + " " + p[2], p[3]);
        }
        return m;
    }

    static void writeR(String pkg, Map<String, String[]> syms) throws IOException {
        Map<String, List<String[]>> byType = new TreeMap<>();
        // Nested classes are sorted by type; within a type the entries follow syms, a TreeMap
        // keyed "type name", so they are sorted by name.
        for (String[] s : syms.values()) byType.computeIfAbsent(s[1], k -> new ArrayList<>()).add(s);
        StringBuilder sb = new StringBuilder();
        sb.append("/* generated by tools/AndroidPrep.java from the AAR's R.txt and aapt's merged R.txt */\n");
        sb.append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
        for (var e : byType.entrySet()) {
            sb.append("  public static final class ").append(e.getKey()).append(" {\n    private ")
              .append(e.getKey()).append("() {}\n");
            for (String[] s : e.getValue()) {
                // "int[] styleable Foo { 0x1, 0x2 }" becomes public static int[] Foo = new int[] {
                // 0x1, 0x2 };, while an int keeps its hex value as written.
                String value = s[0].equals("int[]") ? "new int[] " + s[3] : s[3];
                sb.append("    public static ").append(s[0]).append(' ').append(s[2]).append(" = ")
                  .append(value).append(";\n");
            }
            sb.append("  }\n");
        }
        sb.append("}\n");
        Path f = genDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO shows aapt's own messages in the build output.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) fail("failed (" + p.exitValue() + "): " + String.join(" ", cmd));
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes files before the folders that hold them.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    static void fail(String msg) {
        System.err.println("[android-prep] " + msg);
        // Exits with status 1, so code after a fail call never runs.
        System.exit(1);
    }
}
