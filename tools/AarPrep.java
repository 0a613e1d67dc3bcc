/*
 * Prepares the test build from the AARs Maven copied, in steps that main runs in order. First it
 * unpacks the jars of every main and test AAR into the class folders. Next it runs aapt, but only
 * when the app's res or manifest is newer than the resource package. It then rewrites
 * Robolectric's test_config.properties and makes the TLS keystores only when the recorded host
 * list differs. The packages gathered by unpack feed aapt's --extra-packages, so unpacking has to
 * come first, and run stops the whole build by throwing on any nonzero exit.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (JDK only, run by Maven in generate-sources as `java AarPrep.java <basedir>`): puts the
 * AARs that Maven copied to target/aars on the class path, makes R with Debian's aapt from the
 * app's res and the AARs' res, tells Robolectric where the resources are, and makes the TLS key of
 * the local push-server stand-in.
 */
public class AarPrep {
    /**
     * The platform resources that aapt links against through -I, so that android: attributes and
     * resources resolve; the path is fixed, so the build needs the file at exactly this place.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] must be the project base directory; with no argument this throws
        // ArrayIndexOutOfBoundsException.
        Path base = Paths.get(args[0]).toAbsolutePath(), target = base.resolve("target");
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res");
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        // list sorts the AARs by path, so the -S order and the package list stay the same for a
        // given set of files; each AAR's classes go to target/classes and its res to
        // target/aar-res/<name>.
        for (Path aar : list(target.resolve("aars/main"))) {
            String name = aar.getFileName().toString().replace(".aar", "");
            packages.add(unpack(aar, target.resolve("classes"), target.resolve("aar-res/" + name)));
            Path r = target.resolve("aar-res/" + name + "/res");
            // Only an AAR that actually carries res adds an -S folder, but every main AAR adds its
            // package, which is the empty string when its manifest had no package attribute.
            if (Files.isDirectory(r)) resDirs.add(r);
        }
        for (Path aar : list(target.resolve("aars/test"))) {
            // Test AARs add classes only, into test-classes; a null resOut makes unpack skip their
            // res.
            unpack(aar, target.resolve("test-classes"), null);
        }

        Path apk = target.resolve("resources.ap_"), gen = target.resolve("generated-sources/r");
        // Regenerates only when resources.ap_ is missing or something under src/main/res or the
        // manifest is newer; for example, a layout saved at t=1000 against an apk stamped 900
        // triggers it, while a changed AAR alone does not.
        if (!Files.exists(apk) || newest(res, manifest) > Files.getLastModifiedTime(apk).toMillis()) {
            // Wiping the folder first keeps the R classes of packages that are no longer listed
            // from lingering.
            deleteTree(gen);
            Files.createDirectories(gen);
            // -m writes R.java under package folders inside gen (-J), -F writes the compiled
            // resources to resources.ap_, and --auto-add-overlay lets the AAR res folders add new
            // resources instead of only overriding existing ones.
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString(),
                    "-S", res.toString()));
            for (Path r : resDirs) {
                cmd.add("-S");
                cmd.add(r.toString());
            }
            cmd.add("--extra-packages");
            // Duplicates are dropped so that each package gets one R, and aapt takes the list
            // colon-separated; for example, two AARs of a.b and one of c.d give "a.b:c.d".
            cmd.add(packages.stream().distinct().collect(Collectors.joining(":")));
            run(cmd);
            // First-commit files already hold these two classes.
            Files.deleteIfExists(gen.resolve("com/quameria/Manifest.java"));
            Files.deleteIfExists(gen.resolve("com/linkedin/android/mobilesdk/R.java"));
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Written on every run under test-classes so that it is on the test class path; it points
        // Robolectric at the source manifest, the aapt output and com.quameria as the package
        // whose R to use.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=com.quameria\n");

        Path tls = target.resolve("stub-tls");
        // The certificate's subject alternative names must cover each host the app reaches through
        // the local server, because HTTPS clients check the certificate against the host they
        // asked for.
        String san = "SAN=dns:fcm.googleapis.com,dns:otp-service.example,dns:mailer.example";
        Path made = tls.resolve("san.txt"); // the hosts the certificate names: one made for others is made anew
        // A missing or different san.txt deletes all three stores and makes them again; san.txt is
        // written last, so if a keytool run fails it keeps its old value or stays absent, and the
        // next build retries.
        if (!Files.exists(made) || !Files.readString(made).equals(san)) {
            for (String f : List.of("fcm.p12", "fcm.cer", "trust.p12")) Files.deleteIfExists(tls.resolve(f));
            Files.createDirectories(tls);
            // keytool is taken from the JDK running this program, not from PATH.
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            String ks = tls.resolve("fcm.p12").toString(), cer = tls.resolve("fcm.cer").toString();
            // Creates an RSA-2048 key pair with a self-signed certificate, valid for 3650 days, in
            // fcm.p12, the keystore the local server loads.
            run(List.of(keytool, "-genkeypair", "-alias", "fcm", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=fcm.googleapis.com", "-ext", san, "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", ks, "-storepass", "changeit"));
            // The certificate is exported alone and imported into trust.p12, giving a store that
            // holds the certificate without its private key.
            run(List.of(keytool, "-exportcert", "-alias", "fcm", "-keystore", ks, "-storepass", "changeit",
                    "-file", cer));
            run(List.of(keytool, "-importcert", "-noprompt", "-alias", "fcm", "-file", cer, "-storetype",
                    "PKCS12", "-keystore", tls.resolve("trust.p12").toString(), "-storepass", "changeit"));
            Files.writeString(made, san);
        }
    }

    /** Merges the AAR's classes.jar and libs/*.jar into classes, its res/ into resOut; returns its package. */
    static String unpack(Path aar, Path classes, Path resOut) throws IOException {
        // Stays empty if the AAR has no AndroidManifest.xml or the manifest has no package
        // attribute.
        String pkg = "";
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            // META-INF is skipped so that each jar's manifest and signature files
                            // do not land in the class folder.
                            if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                            Path out = classes.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            // Files.copy reads from the ZipInputStream only up to the end of the
                            // current entry, so the loop moves on to the next one.
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (resOut != null && n.startsWith("res/") && !e.isDirectory()) {
                    Path out = resOut.resolve(n);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (n.equals("AndroidManifest.xml")) {
                    String xml = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                    // A regex instead of an XML parser: the first package="..." in the text wins,
                    // so <manifest package="a.b"> gives a.b.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                    if (m.find()) pkg = m.group(1);
                }
            }
        }
        return pkg;
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting makes the order independent of the file system's listing; a missing folder
            // just means there are no AARs.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static long newest(Path... roots) throws IOException {
        long t = 0;
        for (Path root : roots) {
            try (Stream<Path> s = Files.walk(root)) {
                // Folders are walked too, so adding or deleting a file also counts, since that
                // changes its folder's time; a root that doesn't exist makes Files.walk throw.
                for (Path p : (Iterable<Path>) s::iterator) t = Math.max(t, Files.getLastModifiedTime(p).toMillis());
            }
        }
        return t;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts each child before its parent, so every folder is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO sends the tool's output to this process's own streams; a nonzero exit aborts
        // with the full command line in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
