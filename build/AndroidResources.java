/*
 * Turns the project's Android library archives and resources into what a plain JVM build and
 * Robolectric need, with main driving every step in a fixed order. The framework's attribute names
 * are read first, because rewrite uses them to drop attributes that aapt would reject. Each
 * archive is then extracted once, its jars are unpacked into the shared classes directory, and its
 * res directory is added to one growing aapt command. Only after that single aapt run succeeds is
 * its R.txt parsed into Symbols. writeLibraryR then gives each library package an R whose ids come
 * from that app R.txt, so library code and app agree on every id.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by pom.xml before compiling): opens the AARs that maven-dependency-plugin copied
 * to target/aars, puts their classes into target/classes, rewrites their resources where Debian's
 * aapt v1 (API 29) rejects them, runs aapt for the app R, target/resources.ap_ and R.txt, writes one
 * R per library package from that R.txt, and Robolectric's test_config.properties.
 */
public class AndroidResources {
    /**
     * Passed as aapt's --custom-package and written into the test config. It is also skipped when
     * collecting library packages, so no second R is written for it.
     */
    static final String APP_PACKAGE = "com.ixnetro.donttouchmyphone";
    /**
     * Read twice: frameworkAttrs dumps it for its attribute names, and aapt links against it
     * through -I.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * args[0] must be the project root; every other path is resolved under it, and without an
     * argument this throws before doing anything.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path generated = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(generated);
        // Computed before the archive loop because rewrite needs it for each freshly extracted res
        // directory.
        Set<String> frameworkAttrs = frameworkAttrs();

        // The command starts with the app's own manifest and res directory. Each library's res
        // directory is appended as another -S inside the loop, and the output options are added
        // only after the loop.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--custom-package", APP_PACKAGE,
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Keyed by library package. Several archives can declare the same package, so each key
        // holds a list of R.txt files, and the TreeMap writes packages in sorted order.
        Map<String, List<Path>> symbolsByPackage = new TreeMap<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorted so that the extraction order, the -S order and which copy of a same-named
            // class survives in target/classes are the same on every run.
            aars = s.sorted().toList();
        }
        for (Path aar : aars) {
            // Each archive gets its own directory, e.g. target/aars/core-1.2.aar becomes
            // target/aar/core-1.2.
            Path dir = target.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
            // The .done marker is written only after unzip and rewrite both finish. An interrupted
            // run therefore extracts that archive again, while a completed one is neither
            // extracted nor rewritten a second time.
            if (!Files.exists(dir.resolve(".done"))) {
                // The stream is closed by unzip's ZipInputStream.
                unzip(Files.newInputStream(aar), dir);
                if (Files.isDirectory(dir.resolve("res"))) {
                    rewrite(dir.resolve("res"), frameworkAttrs);
                }
                Files.writeString(dir.resolve(".done"), "");
            }
            // Collects classes.jar plus any jars under libs; a missing classes.jar is skipped by
            // the existence check below.
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    // All jars land in the one classes directory, so a class present in two
                    // archives keeps the copy from the later archive in sorted order.
                    unzip(Files.newInputStream(jar), classes);
                }
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                aapt.add("-S");
                aapt.add(dir.resolve("res").toString());
            }
            // Takes the first package="..." attribute in the manifest text; a missing manifest
            // makes readString throw and stops the build.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                    .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // A library gets its own R only if its manifest names a package, it ships an R.txt,
            // and that package differs from the app's. The app's R is written by aapt itself
            // through -J.
            if (m.find() && Files.exists(dir.resolve("R.txt")) && !m.group(1).equals(APP_PACKAGE)) {
                symbolsByPackage.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(dir.resolve("R.txt"));
            }
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            // The assets directory is passed with -A only when it exists.
            aapt.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        // These options follow every -S. -I links against the framework, -J is where aapt writes
        // the app R.java, --output-text-symbols puts R.txt in target, and -F names the resource
        // package that the test config points to.
        aapt.addAll(List.of("-I", FRAMEWORK, "-J", generated.toString(),
                "--output-text-symbols", target.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO shows aapt's messages in the build output. A non-zero exit stops here, before
        // the next step reads an R.txt that could be stale or missing.
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // The app's R.txt holds the final ids of every merged resource, including those from
        // libraries. Library R classes therefore take their values from it rather than from their
        // own R.txt.
        Symbols app = new Symbols(target.resolve("R.txt"));
        for (Map.Entry<String, List<Path>> e : symbolsByPackage.entrySet()) {
            writeLibraryR(e.getKey(), e.getValue(), app, generated);
        }

        // Written under test-classes at com/android/tools so it is on the test classpath. It names
        // the resource package, manifest and package that aapt used above.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** The attribute names that API 29's framework-res.apk defines. */
    static Set<String> frameworkAttrs() throws Exception {
        // stderr is merged into stdout so that reading one stream cannot stall while the other
        // pipe fills.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // All output is read before waitFor. The exit status is not checked, so a failing dump
        // gives a smaller or empty set.
        String dump = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        Set<String> attrs = new HashSet<>();
        // Every android:attr/name reference in the dump adds name; repeats collapse in the set.
        Matcher m = Pattern.compile("android:attr/(\\w+)").matcher(dump);
        while (m.find()) {
            attrs.add(m.group(1));
        }
        return attrs;
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // normalize resolves .. segments, so an entry such as ../x points outside dir and
                // is skipped by the startsWith test.
                Path out = dir.resolve(entry.getName()).normalize();
                // Directory entries are skipped because createDirectories below makes each file's
                // parents. module-info.class is left out of the extracted classes.
                if (entry.isDirectory() || !out.startsWith(dir) || entry.getName().endsWith("module-info.class")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes. REPLACE_EXISTING lets a rerun or a later
                // archive overwrite an earlier file.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The rewrites of BUILD.md's table, for aapt v1 against API 29. */
    static void rewrite(Path res, Set<String> frameworkAttrs) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.toList();
        }
        // Matches a -vN qualifier followed by another qualifier or the end: values-v31 and
        // values-night-v31 give 31, and values-v21 gives 21.
        Pattern version = Pattern.compile("-v(\\d+)(-|$)");
        List<Path> files = new ArrayList<>();
        for (Path dir : dirs) {
            Matcher m = version.matcher(dir.getFileName().toString());
            // Directories for API levels above 29 are deleted whole. Walking in reverse order
            // removes files before the directories that hold them.
            if (m.find() && Integer.parseInt(m.group(1)) > 29) {
                try (Stream<Path> s = Files.walk(dir)) {
                    s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                }
                continue;
            }
            try (Stream<Path> s = Files.list(dir)) {
                // Only .xml files directly inside each kept directory are rewritten.
                s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add);
            }
        }
        // All macros are collected from every file before any replacement, so a macro defined in
        // one file can be used in another. A name defined twice keeps whichever file was read
        // last.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : files) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) {
                macros.put(m.group(1), m.group(2).trim());
            }
        }
        Pattern macroUse = Pattern.compile("@macro/(\\w+)");
        // Leading whitespace is part of each match, so a removed element leaves no blank line.
        // DOTALL and the lazy .*? let an item body span lines while stopping at its first </item>.
        Pattern androidItem = Pattern.compile("\\s*<item name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
        Pattern androidAttr = Pattern.compile("\\s*<attr name=\"android:(\\w+)\"[^>]*?/>");
        Pattern androidXmlAttr = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");
        for (Path f : files) {
            String text = Files.readString(f);
            String old = text;
            // Each @macro/name becomes the macro's text; an unknown name is left unchanged.
            text = replace(macroUse, text, m -> macros.getOrDefault(m.group(1), m.group()));
            // Directories whose names start with values get the definition rewrites; every other
            // directory gets the @id and attribute rewrites in the else branch.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                text = macro.matcher(text).replaceAll("");
                // <id name="x"/> becomes <item type="id" name="x"/>, and a closing </id> becomes
                // </item>.
                text = text.replaceAll("<id name=", "<item type=\"id\" name=").replaceAll("</id>", "</item>");
                // A dimen ending in % becomes a fraction item, e.g. <dimen name="w">50%</dimen>
                // becomes <item type="dimen" format="fraction" name="w">50%</item>.
                text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // Drops the format attribute from references to android: attributes, whether it
                // comes before or after name.
                text = text.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                        .replaceAll("(<attr name=\"android:\\w+\")\\s+format=\"[^\"]*\"", "$1");
                // Style items and styleable entries that name an android: attribute the framework
                // lacks are removed; known ones stay exactly as matched.
                text = replace(androidItem, text, m -> frameworkAttrs.contains(m.group(1)) ? m.group() : "");
                text = replace(androidAttr, text, m -> frameworkAttrs.contains(m.group(1)) ? m.group() : "");
            } else {
                // Turns a plain @id/ reference into @+id/, so aapt creates the id when no values
                // file declares it.
                text = text.replace("\"@id/", "\"@+id/");
                // An android:name="..." attribute is removed when name is not among the
                // framework's attributes.
                text = replace(androidXmlAttr, text, m -> frameworkAttrs.contains(m.group(1)) ? m.group() : "");
            }
            // Files whose text did not change are not written back.
            if (!text.equals(old)) {
                Files.writeString(f, text);
            }
        }
    }

    /**
     * Builds the result from each match's replacement text. quoteReplacement makes $ and backslash
     * in that text literal, so a macro value like $1 is copied as is rather than read as a group
     * reference.
     */
    static String replace(Pattern p, String text, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The symbols of one R.txt: "type/name" to value, and each styleable's attribute names in order. */
    static final class Symbols {
        /**
         * Keys are type/name, e.g. attr/colorAccent or styleable/Foo_bar, and values are the raw
         * text after the name.
         */
        final Map<String, String> values = new HashMap<>();
        /**
         * Insertion-ordered, so each styleable's attribute names keep the order of its index lines
         * in R.txt.
         */
        final Map<String, List<String>> styleables = new LinkedHashMap<>();
        /**
         * Holds the raw ids inside each styleable's int[] braces, indexed by the numbers on its
         * index lines.
         */
        final Map<String, String[]> arrays = new HashMap<>();

        Symbols(Path file) throws IOException {
            String current = null;
            for (String line : Files.readAllLines(file)) {
                // A limit of 4 keeps an int[] body such as { 0x1, 0x2 } whole in parts[3]; shorter
                // lines are skipped.
                String[] parts = line.split(" ", 4);
                if (parts.length < 4) {
                    continue;
                }
                if (parts[0].equals("int[]")) {
                    // An int[] line opens a styleable, and the index lines after it attach to that
                    // current one. R.txt must therefore list each int[] before its entries.
                    current = parts[2];
                    styleables.put(current, new ArrayList<>());
                    // Strips braces and whitespace: { 0x01010034, 0x7f010002 } gives two ids,
                    // while { } gives an empty array.
                    String body = parts[3].replaceAll("[{}\\s]", "");
                    arrays.put(current, body.isEmpty() ? new String[0] : body.split(","));
                } else if (parts[1].equals("styleable")) {
                    // Keeps only the suffix after the styleable name and underscore:
                    // Foo_android_text under Foo gives android_text.
                    styleables.get(current).add(parts[2].substring(current.length() + 1));
                    values.put("styleable/" + parts[2], parts[3]);
                } else {
                    values.put(parts[1] + "/" + parts[2], parts[3]);
                }
            }
        }

        /** The id of attribute attr of styleable name in this R.txt, or null. */
        String attrId(String name, String attr) {
            // Tries the app's own styleable first. If Foo_bar has index 1 and Foo's array is
            // {0x01010034,0x7f010002}, the result is 0x7f010002.
            String index = values.get("styleable/" + name + "_" + attr);
            if (index != null && arrays.containsKey(name)) {
                return arrays.get(name)[Integer.parseInt(index)];
            }
            // android_lStar gets a fixed id even when no styleable here lists it.
            if (attr.equals("android_lStar")) {
                return "0x01010647";
            }
            // Otherwise, a framework attribute yields null, and any other attribute falls back to
            // the app's attr/ value, which is itself null when absent.
            return attr.startsWith("android_") ? null : values.get("attr/" + attr);
        }
    }

    /** One R for a library package: that library's symbols, with the ids that the app's R.txt gave them. */
    static void writeLibraryR(String pkg, List<Path> files, Symbols app, Path generated) throws IOException {
        // Maps each type name to the body of its inner class; the TreeMap emits inner classes
        // sorted by type.
        Map<String, StringBuilder> types = new TreeMap<>();
        // Shared across all R.txt files of this package, so a symbol or styleable that appears in
        // two of them is written once, from the first file.
        Set<String> seen = new HashSet<>();
        for (Path file : files) {
            Symbols lib = new Symbols(file);
            for (Map.Entry<String, String> e : lib.values.entrySet()) {
                String[] key = e.getKey().split("/", 2);
                // Styleable index entries are skipped here; they are regenerated below once each
                // array is sorted.
                if (key[0].equals("styleable") || !seen.add(e.getKey())) {
                    continue;
                }
                // A resource that the app's R.txt lacks gets 0.
                types.computeIfAbsent(key[0], k -> new StringBuilder()).append("    public static int ").append(key[1])
                        .append(" = ").append(app.values.getOrDefault(e.getKey(), "0")).append(";\n");
            }
            for (Map.Entry<String, List<String>> e : lib.styleables.entrySet()) {
                if (!seen.add("styleable[]/" + e.getKey())) {
                    continue;
                }
                List<String[]> attrs = new ArrayList<>();
                for (String attr : e.getValue()) {
                    // Ids come from the app's R.txt; an attribute it cannot resolve gets 0, which
                    // sorts first.
                    String id = app.attrId(e.getKey(), attr);
                    attrs.add(new String[] {attr, id == null ? "0" : id});
                }
                // Sorted by numeric id (Long.decode reads 0x hex), then index fields are numbered
                // by position. For example, bar 0x7f010005 and android_text 0x01010014 give
                // {0x01010014,0x7f010005}, with Foo_android_text = 0 and Foo_bar = 1.
                attrs.sort(Comparator.comparingLong(a -> Long.decode(a[1])));
                StringBuilder sb = types.computeIfAbsent("styleable", k -> new StringBuilder());
                sb.append("    public static int[] ").append(e.getKey()).append(" = {");
                for (int i = 0; i < attrs.size(); i++) {
                    sb.append(i == 0 ? "" : ",").append(attrs.get(i)[1]);
                }
                sb.append("};\n");
                for (int i = 0; i < attrs.size(); i++) {
                    sb.append("    public static int ").append(e.getKey()).append("_").append(attrs.get(i)[0])
                            .append(" = ").append(i).append(";\n");
                }
            }
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet()) {
            out.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        }
        // The package becomes the directory path, e.g. a.b.c writes generated/a/b/c/R.java.
        Path file = generated.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.append("}\n"));
    }
}
