// Stand-in for the maker's PGP library: the keys kept by the program and the actions on them
// (see PGPKeyStore).
package com.lf.commons.pgp;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.action.KeyActions;

public interface KeyManager extends KeyRepository {

    /** The keys with a secret key (the filter is not used: null) */
    KeyPairInformation[] listKeyPairs(Object filter);

    KeyActions getKeyActions();
}
