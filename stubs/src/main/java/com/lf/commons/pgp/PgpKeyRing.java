// Stand-in for the maker's PGP library: the keys that digest files are signed with.
package com.lf.commons.pgp;

import com.didisoft.pgp.KeyPairInformation;

public interface PgpKeyRing {

    /** The key with the given formatted key id or user id, or null */
    KeyPairInformation findKeyPair(String keyIdOrUserId);
}
