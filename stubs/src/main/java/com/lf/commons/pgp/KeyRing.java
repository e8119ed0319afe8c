// Stand-in for the maker's PGP library: the keys and passphrases the command line signs with
// (see PGPKeyStore).
package com.lf.commons.pgp;

import com.lf.commons.security.PGPKeyStore;

public interface KeyRing extends PgpKeyRing {

    /** The passphrase of the key pair with the formatted key id, or null */
    String getPassphrase(String keyId);

    /** True if keys may be used for signing: the licence check of PGPKeyStore */
    static boolean isAvailable() {
        return PGPKeyStore.isPGPEnabled();
    }
}
