// Stand-in for the maker's crypto library: the message-digest algorithms, from BouncyCastle.
package com.lf.commons.crypto.digest;

import java.security.MessageDigest;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Algorithms {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    /** True if a digest of this name can be computed */
    public static boolean isSupported(String algorithm) {
        try {
            MessageDigest.getInstance(algorithm, PROVIDER);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A new digest of the named algorithm */
    public static MessageDigest getInstance(String algorithm) throws Exception {
        return MessageDigest.getInstance(algorithm, PROVIDER);
    }
}
