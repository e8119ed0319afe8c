/*
 * Builds target files and digest files in a temporary folder, then asks which scanned targets have
 * a stored digest for MD5. DigestCache does this for local files and DigestCollection for VFS
 * URLs. The first test also shows that the subdirectory flag decides whether sub/CHECKSUMS.md5 is
 * collected. The second shows that a non-digest text file in the folder adds no entry.
 */
package com.lf.digester.cache;

import static com.lf.digester.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.config.Settings;
import com.lf.digester.cache.model.DigestEntry;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DigestCache and DigestCollection collect the digest files under a directory and pick the
 * entries that match the scanned files.
 */
class DigestCacheTest {

    @TempDir
    File dir;

    @Test
    void cacheSelectsTheEntriesOfScannedFilesInSubdirectories() throws Exception {
        File x = write(dir, "x.bin", "hello\n");
        File y = write(dir, "sub/y.bin", "world\n");
        File z = write(dir, "sub/z.bin", "other\n");
        write(dir, "x.bin.md5", DigestFilesTest.MD5_HELLO + " *x.bin\n");
        write(dir, "sub/CHECKSUMS.md5", DigestFilesTest.MD5_WORLD + " *y.bin\n");
        write(dir, "x.bin.sha256", "SHA-256 (x.bin) = " + DigestFilesTest.SHA256_HELLO + "\n");
        DigestCache cache = new DigestCache(new Vector(List.of(dir)), true, new int[] { 1, 2, 3, 4 }, false,
                new Settings(), null, null, "read");
        Vector matches = cache.selectMatching(new Vector(List.of(x, y, z)), new Vector(List.of("MD5")),
                false, false, false, false, false, false, true, false);
        // z has no digest file, so only x and y match. The comparison with an ordered list also
        // checks that the scanned order is kept.
        assertEquals(List.of(x, y), matches);
        // Only one entry comes back for x, although x.bin.sha256 lies beside x.bin.md5.
        Vector forX = cache.getDigestsFor(x);
        assertEquals(1, forX.size());
        assertEquals(DigestFilesTest.MD5_HELLO, ((DigestEntry) forX.get(0)).getHexDigest());
        // with subdirectories left out, y's digest file is not found
        DigestCache flat = new DigestCache(new Vector(List.of(dir)), false, new int[] { 1, 2 }, false,
                new Settings(), null, null, "read");
        assertEquals(List.of(x), flat.selectMatching(new Vector(List.of(x, y)), new Vector(List.of("MD5")),
                false, false, false, false, false, false, true, false));
    }

    @Test
    void collectionSelectsTheEntriesOfScannedUrls() throws Exception {
        write(dir, "x.bin", "hello\n");
        write(dir, "y.bin", "world\n");
        write(dir, "x.bin.md5", DigestFilesTest.MD5_HELLO + " *x.bin\n");
        write(dir, "other.txt", "not a digest file\n");
        FileObject folder = VFS.getManager().resolveFile(dir.toURI().toString());
        FileObject x = folder.resolveFile("x.bin");
        FileObject y = folder.resolveFile("y.bin");
        // no reporter: the collection runs without one
        DigestCollection collection = new DigestCollection(new Vector(List.of(folder)), true, new int[] { 1 }, false,
                new Settings(), null, null, null, -1L, "read");
        Vector matches = collection.collectMatching(new Vector(List.of(x, y)), new Vector(List.of("MD5")),
                false, false, false, false, false, false, false, false);
        // y has no digest file and other.txt yields nothing, so only x's URL matches; URLs are
        // compared by URI string.
        assertEquals(1, matches.size());
        assertEquals(x.getName().getURI(), ((FileObject) matches.get(0)).getName().getURI());
        // A second resolve of the same path still finds the entry stored for x.
        assertTrue(collection.getDigestsFor(folder.resolveFile("x.bin")).size() == 1);
    }
}
