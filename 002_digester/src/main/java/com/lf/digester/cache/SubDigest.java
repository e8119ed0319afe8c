package com.lf.digester.cache;

/**
 * An intermediate digest as the URL writer reads it; implemented by PartialDigest.
 */
public interface SubDigest {

    String getAlgorithm();

    /**
     * The number of leading bytes the digest covers.
     */
    long getPosition();

    byte[] getDigest();

    String getHexDigest();
}
