/*
 * Drives two aapt package runs and then rewrites what they produce. main gathers the resource
 * directories: the app's own, a generated ids directory and each unpacked AAR's res. It runs aapt
 * once with -P to learn every defined name, turns that list and the given R sources into pins
 * through pins(), and runs aapt again to write target/resources.ap_ and R sources into target/gen.
 * swapApk then patches the binary resource table and compiled XML in that archive, and a regex
 * pass patches target/gen. swap() is the single id mapping all three rewrites share.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Builds the app's resource package with Debian's aapt, keeping the ids of the given R classes.
 * Run by Maven (pom.xml): java build/AaptBuild.java BASEDIR TARGET FRAMEWORK_RES [PACKAGES]
 * PACKAGES (':'-joined) are the stand-ins' packages in stubs/ that get an R class too; their
 * resources are in stubs/res.
 *
 * 1. Unzips each AAR of target/aars, mends what aapt 1 can't read in their res/, and puts their
 *    classes into target/classes.
 * 2. Runs aapt once to list every resource that is defined, then pins each one that a given R
 *    class names to its given id (target/public/values/public.xml), and runs aapt again.
 * 3. aapt wants attr as type 0x01 while the given ids have anim there and attr at 0x04: the
 *    pins swap the two, and this tool swaps them back in resources.arsc, in every compiled XML
 *    and in the generated R classes.
 */
public class AaptBuild {

    /**
     * main takes only the first match in an AAR's AndroidManifest.xml as that library's package.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    private static final Pattern ID_USE = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
    /**
     * An attr declaration on an android: attribute whose format comes before its name; mendForAapt
     * replaces the match with a plain <attr name="android:, which drops the format.
     */
    private static final Pattern ANDROID_ATTR = Pattern.compile("<attr format=\"[^\"]*\" name=\"android:");
    /**
     * One line of the file aapt's -P option writes; the id must be lowercase hex, and group 2
     * keeps the real name, dots included.
     */
    private static final Pattern PUBLIC = Pattern.compile("<public type=\"(\\w+)\" name=\"([^\"]+)\" id=\"0x([0-9a-f]+)\"");
    /**
     * Picks the nested class name from a line such as public static final class attr; pins filters
     * out the outer R.
     */
    private static final Pattern R_CLASS = Pattern.compile("class (\\w+)");
    /**
     * An int field with a decimal or 0x literal, final or not; int[] fields never match, because
     * the name must follow "int " directly.
     */
    private static final Pattern R_FIELD = Pattern.compile("public static (?:final )?int (\\w+)\\s*=\\s*(0[xX][0-9a-fA-F]+|\\d+)\\s*;");
    /** The given R classes keep their own ids; aapt makes the others. */
    private static final Set<String> GIVEN_R = Set.of("androidx.recyclerview", "androidx.lifecycle.runtime");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        String framework = args[2];
        Path res = base.resolve("src/main/res");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");

        // resDirs is the -S order handed to aapt and ends up as src/main/res, stubs/res,
        // target/public, target/ids, then every AAR's res in sorted file name order.
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // The TreeSet drops repeated id names and keeps them sorted, so an id used by several
        // files is declared once and ids.xml comes out the same each run.
        Set<String> ids = new TreeSet<>();
        for (Path own : List.of(res, base.resolve("stubs/res"))) {
            if (Files.isDirectory(own)) {
                resDirs.add(own.toString());
                collectIds(own, ids);
            }
        }
        // Index just past the own directories; target/ids and later target/public are inserted
        // here, each in front of the previous insert.
        int ownDirs = resDirs.size();
        // A blank fourth argument adds no packages; a value such as a.b:c.d adds two.
        if (args.length > 3 && !args[3].isBlank()) {
            packages.addAll(List.of(args[3].split(":")));
        }
        List<Path> aars;
        // Sorted so AARs unpack and pass their res dirs in the same order every run; a missing
        // target/aars directory makes Files.list throw.
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString();
            // Strips the four characters of ".aar", so foo-1.0.aar unpacks into
            // target/aars/foo-1.0.
            Path dir = target.resolve("aars").resolve(name.substring(0, name.length() - 4));
            unzip(Files.newInputStream(aar), dir, false);
            Path aarRes = dir.resolve("res");
            if (Files.isDirectory(aarRes)) {
                mendForAapt(aarRes);
                collectIds(aarRes, ids);
                resDirs.add(aarRes.toString());
            }
            Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // A package is added to --extra-packages only when its AAR has a res directory and it
            // is not in GIVEN_R, whose ids come from the R sources under src/main/java instead.
            if (m.find() && !GIVEN_R.contains(m.group(1)) && Files.isDirectory(aarRes)) {
                packages.add(m.group(1));
            }
            // classes.jar plus every jar in libs/ is merged into target/classes; when several jars
            // hold the same class, the copy written last stays.
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    unzip(Files.newInputStream(jar), target.resolve("classes"), true);
                }
            }
        }
        // Every referenced id name becomes an <item type="id">, so aapt finds a definition for
        // each one even where no file declares it.
        StringBuilder idsXml = new StringBuilder("<resources>\n");
        for (String id : ids) {
            idsXml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        write(target.resolve("ids/values/ids.xml"), idsXml.append("</resources>\n").toString());
        // Inserted after the own directories and ahead of every AAR directory.
        resDirs.add(ownDirs, target.resolve("ids").toString());

        List<String> common = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            common.addAll(List.of("-A", assets.toString()));
        }

        Path names = target.resolve("resource-names.xml");
        // The first run only writes the -P list of every resource; it builds no package, and pins
        // reads nothing from it but names.
        List<String> first = new ArrayList<>(common);
        first.addAll(List.of("-P", names.toString()));
        resDirs.forEach(d -> first.addAll(List.of("-S", d)));
        run(first);

        // The pins form a values directory of their own, inserted at ownDirs so it comes before
        // target/ids.
        write(target.resolve("public/values/public.xml"), pins(base, Files.readString(names)));
        resDirs.add(ownDirs, target.resolve("public").toString());

        Path gen = target.resolve("gen");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        List<String> second = new ArrayList<>(common);
        // -m with -J writes R sources into package folders under target/gen, --non-constant-id
        // leaves their fields non-final, and --extra-packages asks aapt for an R source in each
        // collected package too.
        second.addAll(List.of("-m", "--non-constant-id", "-F", apk.toString(), "-J", gen.toString(),
                "--extra-packages", String.join(":", packages)));
        resDirs.forEach(d -> second.addAll(List.of("-S", d)));
        run(second);

        // Must run after the second aapt run has written resources.ap_; the R sources are swapped
        // below so that both use the same ids.
        swapApk(apk);
        Path own = gen.resolve("cn/drabevex/earthquake/R.java");
        // Deleted before the walk, so the swap pass below never rewrites this file.
        Files.deleteIfExists(own);
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path p : s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
                // Any lowercase literal 0x7f01xxxx or 0x7f04xxxx has its type byte flipped exactly
                // as swap() does: 0x7f010023 becomes 0x7f040023, and the reverse.
                Matcher m = Pattern.compile("0x7f0([14])([0-9a-f]{4})").matcher(Files.readString(p));
                StringBuilder out = new StringBuilder();
                while (m.find()) {
                    m.appendReplacement(out, "0x7f0" + (m.group(1).equals("1") ? "4" : "1") + m.group(2));
                }
                m.appendTail(out);
                write(p, out.toString());
            }
        }
    }

    /** public.xml for every defined resource that a given R class names, anim and attr swapped. */
    private static String pins(Path base, String defined) throws IOException {
        // Keys use the R field spelling, with dots as underscores, and map to aapt's real name:
        // style/Theme_Foo maps to Theme.Foo, so R fields can be matched back to defined resources.
        Map<String, String> realNames = new HashMap<>();
        Matcher d = PUBLIC.matcher(defined);
        while (d.find()) {
            realNames.put(d.group(1) + "/" + d.group(2).replace('.', '_'), d.group(2));
        }
        Map<String, Integer> given = new HashMap<>();
        List<Path> rFiles;
        // Every R.java or R.<number>.java under src/main/java is read, in sorted path order.
        try (Stream<Path> s = Files.walk(base.resolve("src/main/java"))) {
            rFiles = s.filter(p -> p.getFileName().toString().matches("R(\\.\\d+)?\\.java"))
                    .sorted(Comparator.naturalOrder()).collect(Collectors.toList());
        }
        for (Path r : rFiles) {
            String type = null;
            for (String line : Files.readAllLines(r)) {
                Matcher c = R_CLASS.matcher(line);
                // type stays set until the next nested class line, so int fields before the first
                // nested class are ignored.
                if (c.find() && !c.group(1).equals("R")) {
                    type = c.group(1);
                }
                Matcher f = R_FIELD.matcher(line);
                // Everything under styleable is skipped, so none of its fields is ever pinned.
                if (type != null && !type.equals("styleable") && f.find()) {
                    String key = type + "/" + f.group(1);
                    // Long.decode takes both the 0x and the decimal form; lowercasing first turns
                    // "0X7F040012" into 0x7f040012, which decodes to the same id.
                    int id = (int) Long.decode(f.group(2).toLowerCase()).longValue();
                    Integer old = given.putIfAbsent(key, id);
                    // The same type/name may appear in several given R files only with one id; a
                    // second, different id stops the build.
                    if (old != null && old != id) {
                        throw new IllegalStateException(key + " has two ids in the given R classes");
                    }
                }
            }
        }
        StringBuilder xml = new StringBuilder("<resources>\n");
        // Sorted by key so public.xml has the same order every run. A given name that aapt did not
        // list is dropped. Each written id goes through swap(), so a given attr/foo at 0x7f040012
        // is pinned at 0x7f010012, the slot where aapt wants attr.
        given.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> {
            String real = realNames.get(e.getKey());
            if (real != null) {
                xml.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n",
                        e.getKey().substring(0, e.getKey().indexOf('/')), real, swap(e.getValue())));
            }
        });
        return xml.append("</resources>\n").toString();
    }

    private static void collectIds(Path res, Set<String> ids) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = ID_USE.matcher(Files.readString(p));
                while (m.find()) {
                    ids.add(m.group(1));
                }
            }
        }
    }

    /** What aapt 1 can't read in newer AARs: &lt;id name=&gt; and a format on android: attrs. */
    private static void mendForAapt(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(p);
                // Two text rewrites: <id name= becomes <item type="id" name=, and the format
                // before the name of an android: attr is removed; a file is written back only when
                // something changed.
                String mended = ANDROID_ATTR.matcher(text.replace("<id name=", "<item type=\"id\" name="))
                        .replaceAll("<attr name=\"android:");
                if (!mended.equals(text)) {
                    write(p, mended);
                }
            }
        }
    }

    private static void unzip(InputStream in, Path dir, boolean classesOnly) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // With classesOnly, every entry but .class files is skipped; directory entries
                // never produce files.
                if (e.isDirectory() || (classesOnly && !e.getName().endsWith(".class"))) {
                    continue;
                }
                // An entry whose normalized path would land outside dir, such as ../x, is skipped
                // rather than written.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Existing files are overwritten, so a later archive replaces an earlier one's
                // file at the same path.
                Files.write(out, zip.readAllBytes());
            }
        }
    }

    private static void run(List<String> command) throws IOException, InterruptedException {
        // aapt's output goes to this process's console; any nonzero exit stops the build, with the
        // full command in the message.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }
    }

    private static void write(Path p, String text) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Exchanges type 0x01 and 0x04 inside package 0x7f and keeps the entry index: 0x7f010005 gives
     * 0x7f040005, 0x7f040005 gives 0x7f010005, and 0x7f020003 or 0x01010000 come back unchanged.
     * Applying it twice restores the id.
     */
    private static int swap(int id) {
        int type = id >>> 16;
        if (type == 0x7f01 || type == 0x7f04) {
            return (type == 0x7f01 ? 0x7f040000 : 0x7f010000) | (id & 0xffff);
        }
        return id;
    }

    private static void swapValue(ByteBuffer b, int value) {
        // value points at an 8-byte Res_value, with its data type at +3 and its data at +4. Only
        // types 1, 2, 7 and 8, the reference and attribute kinds of that format, are rewritten, so
        // a plain integer or color that equals 0x7f01xxxx is left alone.
        int dataType = b.get(value + 3) & 0xff;
        if (dataType == 1 || dataType == 2 || dataType == 7 || dataType == 8) {
            b.putInt(value + 4, swap(b.getInt(value + 4)));
        }
    }

    private static void swapApk(Path apk) throws IOException {
        // Entries are copied into a temporary archive beside the apk, which then replaces the apk;
        // the original is not touched until that final move.
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        try (ZipFile zip = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                byte[] data = zip.getInputStream(e).readAllBytes();
                // The buffer wraps data, so swapTable and swapXml change the very bytes written
                // out below.
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) {
                    swapTable(b);
                } else if (data.length > 8 && b.getShort(0) == 0x0003 && b.getShort(2) == 8) {
                    swapXml(b);
                }
                ZipEntry copy = new ZipEntry(e.getName());
                copy.setMethod(e.getMethod());
                // ZipOutputStream needs the size, compressed size and CRC before a STORED entry is
                // written; deflated entries are simply compressed anew.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static void swapTable(ByteBuffer b) {
        // Walks the top-level chunks of resources.arsc from just past the table header, stepping
        // by each chunk's size at +4; only package chunks (0x0200) are opened.
        for (int pos = b.getShort(2) & 0xffff; pos < b.limit(); pos += b.getInt(pos + 4)) {
            if (b.getShort(pos) != 0x0200) {
                continue;
            }
            int end = pos + b.getInt(pos + 4);
            // The package header holds the offset of its type string pool at +268, right after the
            // 4-byte id and the 256-byte name.
            int typeStrings = pos + b.getInt(pos + 268);
            for (int c = pos + (b.getShort(pos + 2) & 0xffff); c < end; c += b.getInt(c + 4)) {
                int type = b.getShort(c) & 0xffff;
                int header = b.getShort(c + 2) & 0xffff;
                // In the type string pool the offsets of strings 0 and 3, the names of type ids 1
                // and 4, are exchanged, so the type names follow the swapped ids.
                if (type == 0x0001 && c == typeStrings) {
                    int first = b.getInt(c + header);
                    b.putInt(c + header, b.getInt(c + header + 12));
                    b.putInt(c + header + 12, first);
                } else if (type == 0x0202 || type == 0x0201) {
                    int id = b.get(c + 8) & 0xff;
                    b.put(c + 8, (byte) (id == 1 ? 4 : id == 4 ? 1 : id));
                }
                if (type == 0x0201) {
                    // entryCount is at +12 and entriesStart at +16; the per-entry offset array
                    // begins right after the chunk header.
                    int count = b.getInt(c + 12);
                    int entries = c + b.getInt(c + 16);
                    for (int i = 0; i < count; i++) {
                        int offset = b.getInt(c + header + 4 * i);
                        // An offset of -1 means this configuration has no entry at this index.
                        if (offset == -1) {
                            continue;
                        }
                        int entry = entries + offset;
                        int size = b.getShort(entry) & 0xffff;
                        // Flag bit 1 clear marks a simple entry, whose single value follows the
                        // entry header at entry + size.
                        if ((b.getShort(entry + 2) & 1) == 0) {
                            swapValue(b, entry + size);
                            continue;
                        }
                        // In a map entry the parent id at +8 is swapped, and so is each item's
                        // name (an attr id) and its value. Items are 12 bytes each, a 4-byte name
                        // then an 8-byte value, starting at entry + size.
                        b.putInt(entry + 8, swap(b.getInt(entry + 8)));
                        for (int k = 0, n = b.getInt(entry + 12); k < n; k++) {
                            int map = entry + size + 12 * k;
                            b.putInt(map, swap(b.getInt(map)));
                            swapValue(b, map + 4);
                        }
                    }
                }
            }
        }
    }

    private static void swapXml(ByteBuffer b) {
        // Chunks of a compiled XML file start after its 8-byte header and step by the size at +4.
        for (int c = 8; c < b.limit(); c += b.getInt(c + 4)) {
            int type = b.getShort(c) & 0xffff;
            int header = b.getShort(c + 2) & 0xffff;
            // The resource map (0x0180) is nothing but 4-byte attr ids after its header, so every
            // one of them is swapped.
            if (type == 0x0180) {
                for (int p = c + header; p < c + b.getInt(c + 4); p += 4) {
                    b.putInt(p, swap(b.getInt(p)));
                }
            } else if (type == 0x0102) {
                // For a start element (0x0102) the extension follows the header. attributeStart
                // (+8) is relative to that extension, attributeSize (+10) is the stride and
                // attributeCount (+12) the count. Each attribute's typed value sits 12 bytes in,
                // after its namespace, name and raw value.
                int ext = c + header;
                int start = ext + (b.getShort(ext + 8) & 0xffff);
                int size = b.getShort(ext + 10) & 0xffff;
                for (int i = 0, n = b.getShort(ext + 12) & 0xffff; i < n; i++) {
                    swapValue(b, start + i * size + 12);
                }
            }
        }
    }
}
