/*
 * Prepares the build tree before compiling. main runs unpack on each AAR folder, which fills
 * BUILDDIR/aar and the exploded class folders and, for main AARs only, collects res/ folders and
 * packages for aapt. main then rebuilds classes/ and test-classes/, syncs the source copy through
 * copyTree, and runs aapt last. copyTree adds each destination it writes or keeps to a shared
 * wanted set, so main can delete every file under sources that this run did not produce. The .done
 * markers make each AAR unpack only once per class folder across builds, while the class folders
 * are wiped and refilled on every run.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources): java .build/Prepare.java BASEDIR BUILDDIR EXCLUDELIST
 * 1. unpacks the AARs that copy-dependencies put in BUILDDIR/aars/{main,test}: res/, R.txt and the manifest
 *    into BUILDDIR/aar/NAME, the classes (classes.jar, libs/*.jar) exploded into aar-classes/ or aar-test-classes/,
 *    which are copied into classes/ and test-classes/ anew each build;
 * 2. copies src/main/java and stubs/ into BUILDDIR/sources, less the paths in EXCLUDELIST;
 * 3. runs aapt once: R.java for the app's packages and each AAR package with resources, and BUILDDIR/app.ap_
 *    (androidx res/ clashes with the support libraries' and is left out; their R classes are still made).
 */
public class Prepare {
    /**
     * Passed to aapt with -I, so references to android: resources resolve against the framework
     * package.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Positional arguments; fewer than three throws before anything is touched.
        Path base = Paths.get(args[0]), build = Paths.get(args[1]), excludeList = Paths.get(args[2]);
        List<Path> resDirs = new ArrayList<>();
        // A TreeSet keeps the --extra-packages list sorted and free of duplicates, so it comes out
        // the same every run.
        Set<String> packages = new TreeSet<>();
        unpack(build.resolve("aars/main"), build, build.resolve("aar-classes"), resDirs, packages);
        // Null lists tell unpack to stop after extracting, so test AARs add no res/ folders or R
        // packages to aapt.
        unpack(build.resolve("aars/test"), build, build.resolve("aar-test-classes"), null, null);
        // Every build starts from the AARs' classes alone, so no class of a file left out stays behind.
        for (String dir : new String[]{"kotlin-classes", "classes", "test-classes"}) delete(build.resolve(dir));
        // Nothing is pruned here, so the wanted set is only a throwaway.
        copyTree(build.resolve("aar-classes"), build.resolve("classes"), Collections.emptySet(), new HashSet<>());
        copyTree(build.resolve("aar-test-classes"), build.resolve("test-classes"), Collections.emptySet(), new HashSet<>());

        Path sources = build.resolve("sources");
        Set<String> excluded = new HashSet<>();
        if (Files.exists(excludeList))
            for (String line : Files.readAllLines(excludeList)) {
                line = line.trim();
                // Entries are paths relative to src/main/java with forward slashes, as copyTree
                // builds them, e.g. "com/x/Foo.java".
                if (!line.isEmpty() && !line.startsWith("#")) excluded.add(line);
            }
        Set<Path> wanted = new HashSet<>();
        copyTree(base.resolve("src/main/java"), sources, excluded, wanted);
        // Stubs come second, so a stub at the same relative path replaces the main source unless
        // its time and size already match.
        copyTree(base.resolve("stubs"), sources, Collections.emptySet(), wanted);
        try (Stream<Path> files = Files.walk(sources)) {
            // This also deletes the R.java files from the last aapt run; aapt writes them again
            // below.
            for (Path p : files.filter(Files::isRegularFile).collect(Collectors.toList()))
                if (!wanted.contains(p)) Files.delete(p);
        }

        // -f overwrites old output, -m makes package folders under -J, and --auto-add-overlay lets
        // the later -S folders add resources the app's res lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", sources.toString(), "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        // The R class is generated in com.fenvolia.common, and the same R class is also written
        // into each extra package.
        cmd.addAll(Arrays.asList("-I", FRAMEWORK_RES, "--custom-package", "com.fenvolia.common",
                "--extra-packages", "com.fenvolia.autoshortcutbase:" + String.join(":", packages),
                "-F", build.resolve("app.ap_").toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // Output goes to the build log through inheritIO, and a nonzero exit fails the build with
        // the full command.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    static void unpack(Path aars, Path build, Path classes, List<Path> resDirs, Set<String> packages) throws IOException {
        if (!Files.isDirectory(aars)) return;
        Files.createDirectories(classes);
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(aars, "*.aar")) {
            for (Path aar : stream) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = build.resolve("aar").resolve(name);
                // The marker is named after the class folder, e.g. ".done-aar-classes", so an AAR
                // in both main and test is unpacked once for each.
                Path done = dir.resolve(".done-" + classes.getFileName());
                if (!Files.exists(done)) {
                    try (ZipFile zip = new ZipFile(aar.toFile())) {
                        for (ZipEntry e : Collections.list(zip.entries())) {
                            if (e.isDirectory()) continue;
                            String n = e.getName();
                            // Every jar inside the AAR is exploded, not only classes.jar.
                            if (n.endsWith(".jar")) {
                                try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                                    explode(jar, classes);
                                }
                            } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                                Path out = dir.resolve(n);
                                Files.createDirectories(out.getParent());
                                try (InputStream in = zip.getInputStream(e)) {
                                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                                }
                            }
                        }
                    }
                    // Needed when the AAR held no res/, R.txt or manifest, since createFile
                    // requires the folder to exist.
                    Files.createDirectories(dir);
                    Files.createFile(done);
                }
                if (resDirs == null) continue;
                Path rTxt = dir.resolve("R.txt");
                // The package comes from the first package="..." attribute in the manifest; if
                // there is none, pkg stays empty and no R class is made.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml"))));
                String pkg = m.find() ? m.group(1) : "";
                if (Files.isDirectory(dir.resolve("res")) && !pkg.startsWith("androidx.")) resDirs.add(dir.resolve("res"));
                // An empty R.txt means the library has no resources, so it gets no R class.
                if (Files.exists(rTxt) && Files.size(rTxt) > 0 && !pkg.isEmpty()) packages.add(pkg);
            }
        }
    }

    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path p : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void explode(ZipInputStream jar, Path classes) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // META-INF is skipped so that manifests and signatures from different jars don't pile
            // up in the class folder.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Copies the current entry up to its end; when two jars hold the same class, the later
            // one overwrites it.
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void copyTree(Path from, Path to, Set<String> excluded, Set<Path> wanted) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Forward slashes let exclusion entries match on every platform.
                String rel = from.relativize(p).toString().replace(File.separatorChar, '/');
                if (excluded.contains(rel)) continue;
                Path out = to.resolve(rel);
                // The file is added before the up-to-date check, so unchanged files count as
                // wanted and survive the prune.
                wanted.add(out);
                // The time can match because COPY_ATTRIBUTES below carries the source's
                // modification time over to the copy.
                if (Files.exists(out) && Files.getLastModifiedTime(out).equals(Files.getLastModifiedTime(p))
                        && Files.size(out) == Files.size(p)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }
}
