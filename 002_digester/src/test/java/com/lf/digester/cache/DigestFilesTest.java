/*
 * Round-trips each digest file layout. The writers produce GNU and BSD files per target, a
 * CHECKSUMS file per directory and an XML summary; the checkers read them back into DigestEntry
 * lists, whose algorithm, digest, file, size, timestamp and intermediate parts are compared with
 * what was written. The check helper takes the file type and the expected algorithms from the
 * digest file's path, so each test supplies only a path and a list to fill. Damaged inputs must
 * end with status 2 and leave the list empty. The last test repeats the XML round trip over VFS
 * URLs through DigestWriter and DigestVerifier.
 */
package com.lf.digester.cache;

import static com.lf.digester.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.config.Settings;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.cache.model.DigestResult;
import com.lf.digester.cache.model.FileResult;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Digest files written by DigestFileWriter and DigestWriter and read back by DigestFileChecker and
 * DigestVerifier. Expected digests were computed with md5sum and sha256sum.
 */
class DigestFilesTest {

    /**
     * Reference digests, reused by DigestCacheTest; entry decodes the hex to bytes so both forms
     * agree.
     */
    static final String MD5_HELLO = "b1946ac92492d2347c6235b4d2611184";        // printf 'hello\n' | md5sum
    static final String SHA256_HELLO = "5891b5b522d5df086d0ff0b110fbd9d21bb4fc7163af34d08286a2e846f6be03";
    static final String MD5_WORLD = "591785b794601e212b260e25925636fd";        // printf 'world\n' | md5sum
    static final String MD5_HEL = "46356afe55fa3cea9cbe73ad442cad47";          // printf 'hel' | md5sum

    @TempDir
    File dir;

    /**
     * Makes an entry for a local file with the digest held both as bytes and as hex. The remaining
     * arguments have the same fixed values for every entry built here.
     */
    static DigestEntry entry(File file, String algorithm, String hex) {
        return new DigestEntry(file, null, algorithm, Hex.decode(hex), hex, 0L, 1, "", null, -1L, -1L);
    }

    /** Reads a digest file as the cache does: the expected algorithm and type from its name */
    static FileResult check(File digestFile, Vector entries) {
        Settings settings = new Settings();
        // UrlTypeDetector is called twice on the same path with fresh Settings: once for the type
        // argument and once for the expected digests. The Hashtable starts empty on every call.
        return DigestFileChecker.checkFile(digestFile, entries, new Hashtable(), com.lf.digester.check.UrlTypeDetector
                .detectFileType(digestFile.getPath(), settings), false, null, com.lf.digester.check.UrlTypeDetector
                .detectDigests(digestFile.getPath(), settings), true, true, true, ".asc .sig", true, "read");
    }

    @Test
    void gnuAndBsdFilesPerTargetAreWrittenAndReadBack() throws Exception {
        File x = write(dir, "x.bin", "hello\n");
        Vector digests = new Vector();
        digests.add(entry(x, "MD5", MD5_HELLO));
        digests.add(entry(x, "SHA-256", SHA256_HELLO));
        Vector results = new Vector();
        // Both entries are passed to each writer, yet each file below holds a single line: MD5 in
        // the GNU file, SHA-256 in the BSD one.
        DigestFileWriter.writeDigestFile(x, digests, results, "MD5", ".md5", false, true, null, false, "written");
        DigestFileWriter.writeBsdDigestFile(x, digests, results, "SHA-256", ".sha256", false, true, null, false, "written");
        // GNU line: hex, a space, an asterisk and the name. BSD line: algorithm, the name in
        // parentheses, then '=' and the hex.
        assertEquals(MD5_HELLO + " *x.bin\n", Files.readString(new File(dir, "x.bin.md5").toPath()));
        assertEquals("SHA-256 (x.bin) = " + SHA256_HELLO + "\n", Files.readString(new File(dir, "x.bin.sha256").toPath()));

        Vector read = new Vector();
        FileResult gnu = check(new File(dir, "x.bin.md5"), read);
        // A GNU file per target reads as type 1 with status 1; the BSD file reads as type 3.
        assertEquals(1, gnu.getFileType());
        assertEquals(1, gnu.getStatus());
        FileResult bsd = check(new File(dir, "x.bin.sha256"), read);
        assertEquals(3, bsd.getFileType());
        // Both checks append to one list, so the MD5 entry from the first read sits at index 0 and
        // the SHA-256 entry at index 1, and each resolves back to x.
        assertEquals(2, read.size());
        assertEquals("MD5", ((DigestEntry) read.get(0)).getAlgorithm());
        assertEquals(MD5_HELLO, ((DigestEntry) read.get(0)).getHexDigest());
        assertEquals(x, ((DigestEntry) read.get(0)).getFile());
        assertEquals("SHA-256", ((DigestEntry) read.get(1)).getAlgorithm());
    }

    @Test
    void filesPerDirectoryAndXmlAreWrittenAndReadBack() throws Exception {
        File x = write(dir, "x.bin", "hello\n");
        File y = write(dir, "y.bin", "world\n");
        Vector digests = new Vector();
        digests.add(entry(x, "MD5", MD5_HELLO));
        digests.add(entry(y, "MD5", MD5_WORLD));
        DigestEntry withPart = (DigestEntry) digests.get(0);
        // Position 3 with the MD5 of 'hel', the first three bytes of x, so the part can be checked
        // after the XML read.
        withPart.addPart(new PartialDigest("MD5", 3, Hex.decode(MD5_HEL), MD5_HEL));
        Vector files = new Vector(java.util.List.of(x, y));
        Vector algorithms = new Vector(java.util.List.of("MD5"));
        Vector results = new Vector();
        // One CHECKSUMS.md5 for both targets, one line each, in the order of the files list.
        DigestFileWriter.writeChecksumFiles(dir, files, digests, results, algorithms, new Vector(java.util.List.of(".md5")),
                false, "CHECKSUMS", null, false, "written");
        assertEquals(MD5_HELLO + " *x.bin\n" + MD5_WORLD + " *y.bin\n",
                Files.readString(new File(dir, "CHECKSUMS.md5").toPath()));
        // The comment carries an ampersand and the URL template a ${target:relpath} placeholder,
        // so the XML must show escaping and substitution. Digests are written in base64 here.
        DigestFileWriter.writeSummaryToFile(dir, files, digests, results, false, "summary", ".digest", false, "base64",
                "Release A&B", null, false, "http://example.com/${target:relpath}", false, false, false, false, false, "written", null);
        String xml = Files.readString(new File(dir, "summary.digest").toPath());
        assertTrue(xml.contains("<comment>Release A&amp;B</comment>"), xml);
        assertTrue(xml.contains("<url>http://example.com/x.bin</url>"), xml);
        assertTrue(xml.contains("sZRqySSS0jR8YjW00mERhA=="), xml);  // base64 of the MD5

        Vector read = new Vector();
        FileResult gnu = check(new File(dir, "CHECKSUMS.md5"), read);
        // The per-directory GNU file reads as type 2. read is cleared before the next check so the
        // summary's entries start again at index 0.
        assertEquals(2, gnu.getFileType());
        assertEquals(2, read.size());
        read.clear();
        FileResult summary = check(new File(dir, "summary.digest"), read);
        // The XML summary reads as type 8 with status 1. It restores size 6 (the length of
        // "hello\n"), the timestamp and the part at position 3.
        assertEquals(8, summary.getFileType());
        assertEquals(1, summary.getStatus());
        assertEquals(2, read.size());
        DigestEntry first = (DigestEntry) read.get(0);
        assertEquals(x, first.getFile());
        assertEquals(MD5_HELLO, first.getHexDigest());
        assertEquals(6L, first.getSize());
        // Compared after dividing by 1000, so only the whole seconds must agree.
        assertEquals(x.lastModified() / 1000, first.getTimestamp() / 1000);
        assertEquals(3L, ((PartialDigest) first.getParts().get(0)).getPosition());
        assertEquals(MD5_HEL, ((PartialDigest) first.getParts().get(0)).getHexDigest());
    }

    @Test
    void damagedFilesFailAndAddNoEntries() throws Exception {
        write(dir, "x.bin", "hello\n");
        // Five kinds of damage: GNU and BSD lines mixed in one file, a hex digest too short for
        // MD5, an unknown algorithm name, XML without a version, and text that is not XML.
        File mixed = write(dir, "mixed.md5", MD5_HELLO + " *x.bin\nMD5 (x.bin) = " + MD5_HELLO + "\n");
        File badHex = write(dir, "bad.md5", "abc  x.bin\n");
        File badAlgorithm = write(dir, "bad2.md5", "FOO (x.bin) = ab\n");
        File noVersion = write(dir, "bad.digest", "<summary><target relpath=\"x.bin\"/></summary>");
        File notXml = write(dir, "bad2.digest", "not xml");
        for (File damaged : new File[] { mixed, badHex, badAlgorithm, noVersion, notXml }) {
            Vector read = new Vector();
            FileResult result = check(damaged, read);
            assertEquals(2, result.getStatus(), damaged.getName());
            assertEquals(0, read.size(), damaged.getName());
        }
        // The result text for the versionless XML ends by naming the version it found, which is
        // null.
        assertTrue(check(noVersion, new Vector()).toString().endsWith("Unsupported XML version (null))"));
        // A file holding only a blank line gets type 100.
        assertEquals(100, check(write(dir, "empty.md5", "\n"), new Vector()).getFileType());
    }

    @Test
    void xmlFilesOfUrlsAreWrittenAndReadBack() throws Exception {
        write(dir, "x.bin", "hello\n");
        write(dir, "y.bin", "world\n");
        // The same XML round trip over URLs. Entries carry a FileObject where the local tests
        // carry a File, the summary is written into the folder URL, and verifyUrl reads it back.
        FileObject folder = VFS.getManager().resolveFile(dir.toURI().toString());
        FileObject x = folder.resolveFile("x.bin");
        FileObject y = folder.resolveFile("y.bin");
        Vector digests = new Vector();
        digests.add(new DigestEntry(null, x, "MD5", Hex.decode(MD5_HELLO), MD5_HELLO, 0L, 1, "", null, -1L, -1L));
        digests.add(new DigestEntry(null, y, "MD5", Hex.decode(MD5_WORLD), MD5_WORLD, 0L, 1, "", null, -1L, -1L));
        Vector results = new Vector();
        DigestWriter.writeSummaryFiles(folder, new Vector(java.util.List.of(x, y)), digests, results, false, "summary", ".digest",
                false, "hex", "", null, false, null, false, false, false, false, false, "written", null, null);
        Vector read = new Vector();
        DigestResult xml = DigestVerifier.verifyUrl(folder.resolveFile("summary.digest"), read, new Hashtable(), 1, false,
                null, null, true, true, null, -1L, true, ".asc .sig", true, "read");
        // Type 8 with status 1 as for local files; the second entry's target resolves to y's URI.
        assertEquals(8, xml.getUrlType());
        assertEquals(1, xml.getStatus());
        assertEquals(2, read.size());
        assertEquals(MD5_WORLD, ((DigestEntry) read.get(1)).getHexDigest());
        assertEquals(y.getName().getURI(), ((DigestEntry) read.get(1)).getTargetFile().getName().getURI());
    }
}
