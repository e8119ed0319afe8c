// Stand-in for a commercial PGP library: the public key (and, for a key pair, the secret key) of one
// PGP key, over BouncyCastle.
package com.didisoft.pgp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.openpgp.PGPPublicKey;

public class KeyPairInformation {

    private final PGPPublicKey publicKey;

    public KeyPairInformation(PGPPublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public long getKeyID() {
        return publicKey.getKeyID();
    }

    /** The user ids of the key, each "Name <email>" */
    public String[] getUserIDs() {
        List<String> ids = new ArrayList<>();
        for (Iterator<String> i = publicKey.getUserIDs(); i.hasNext();) ids.add(i.next());
        return ids.toArray(new String[0]);
    }
}
