// Stand-in for the maker's PGP library: the keys kept by the program (see PGPKeyStore).
package com.lf.commons.pgp;

import com.didisoft.pgp.KeyPairInformation;

public interface KeyRepository extends PgpKeyRing {

    /** All keys (the filter is not used: null) */
    KeyPairInformation[] listPublicKeys(Object filter);

    /** The key pair with the formatted key id, or null if its secret key is not kept */
    KeyPairInformation findPrivateKey(String keyId);
}
