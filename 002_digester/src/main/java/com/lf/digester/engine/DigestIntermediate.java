package com.lf.digester.engine;

/**
 * An intermediate digest as the synchronization compares it; implemented by PartialDigest.
 */
public interface DigestIntermediate {

    /**
     * The bytes the synchronization compares for this intermediate.
     */
    byte[] getDigest();
}
