package com.lf.digester.cache;

import com.lf.digester.engine.DigestIntermediate;

/**
 * An intermediate digest of a file: the digest of its first <code>position</code> bytes, as
 * written to and read from the XML digest file (attribute <code>pos</code>).
 */
public class PartialDigest implements SubDigest, DigestIntermediate {

    private final String algorithm;
    private final long position;
    private final byte[] digest;
    private final String digestText;

    public PartialDigest( final String algorithm, final long position, final byte[] digest, final String digestText ) {
        this.algorithm = algorithm;
        this.position = position;
        this.digest = digest;
        this.digestText = digestText;
    }

    public String getAlgorithm() { return algorithm; }

    public long getPosition() { return position; }

    /**
     * Both getters return the stored array itself, not a copy.
     */
    public byte[] getDigestBytes() { return digest; }

    public byte[] getDigest() { return digest; }

    public String getDigestText() { return digestText; }

    /**
     * The text is returned as given to the constructor.
     */
    public String getHexDigest() { return digestText; }
}
