package com.lf.digester.cache.model;

import com.lf.digester.cache.PartialDigest;

import java.io.File;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

/**
 * One digest read from or written to a digest file: the digested file (or URL), its algorithm
 * ("PGPSIG" for a PGP signature), the digest as bytes and as text (hex, or the armored signature),
 * the intermediate digests, the signing key, and the size and modification time that an XML file
 * recorded (-1 when unknown). Entries are compared by identity.
 */
public class DigestEntry {

    private final File file;
    private final FileObject url;
    private final String algorithm;
    private final byte[] digest;
    private final String digestText;
    private final long position;
    /**
     * Trust is the only field that can change after construction, through setTrust.
     */
    private int trust;
    private final String keyId;
    private final String keyUrl;
    private final long size;
    private final long timestamp;
    /**
     * Every parts accessor below returns this same Vector, so a change through one shows in all.
     * It starts empty and grows only through addPart.
     */
    private final Vector parts = new Vector(0);

    public DigestEntry( final File file, final FileObject url, final String algorithm, final byte[] digest
            , final String digestText, final long position, final int trust, final String keyId
            , final String keyUrl, final long size, final long timestamp ) {
        this.file = file;
        this.url = url;
        this.algorithm = algorithm;
        this.digest = digest;
        this.digestText = digestText;
        this.position = position;
        this.trust = trust;
        this.keyId = keyId;
        this.keyUrl = keyUrl;
        this.size = size;
        this.timestamp = timestamp;
    }

    /** The digested local file, or null for a URL */
    public File getFile() { return file; }

    /** The digested URL, or null for a local file */
    public FileObject getTargetFile() { return url; }

    /**
     * This returns the same object as getTargetFile, getReference and getDigestUrl: the digested
     * URL, or null for a local file.
     */
    public FileObject getTarget() { return url; }

    public FileObject getReference() { return url; }

    /**
     * This returns the digested file, the same as getFile, not the file that holds the digest.
     */
    public File getDigestFile() { return file; }

    public FileObject getDigestUrl() { return url; }

    public String getAlgorithm() { return algorithm; }

    /**
     * This returns the stored array itself, so a caller that writes into it changes the entry.
     */
    public byte[] getDigest() { return digest; }

    public byte[] getDigestBytes() { return digest; }

    /** The hex text of the digest, or the armored text of a PGP signature */
    public String getHexDigest() { return digestText; }

    public String getDigestText() { return digestText; }

    /**
     * Only the exact, case-sensitive text "PGPSIG" counts; "pgpsig" gives false.
     */
    public boolean isPgpSignature() { return "PGPSIG".equals( algorithm ); }

    public long getPosition() { return position; }

    /** The intermediate digests (PartialDigest), empty when there are none */
    public Vector getPartialDigests() { return parts; }

    public Vector getSubDigests() { return parts; }

    public Vector getParts() { return parts; }

    public Vector getComponents() { return parts; }

    public Vector getXmlEntries() { return parts; }

    public Vector getEntries() { return parts; }

    public Vector getIntermediates() { return parts; }

    public void addPart( final PartialDigest part ) { parts.addElement( part ); }

    /** The id or user id of the key that made a PGP signature */
    public String getKeyId() { return keyId; }

    public String getKeyUserId() { return keyId; }

    public String getKeyUrl() { return keyUrl; }

    /**
     * Size and timestamp are -1 unless an XML digest file recorded them.
     */
    public long getSize() { return size; }

    public long getTimestamp() { return timestamp; }

    public int getTrust() { return trust; }

    public void setTrust( final int trust ) { this.trust = trust; }
}
