// Stand-in for a commercial PGP library: the public key and, for a key pair, the secret key of one
// PGP key, over BouncyCastle.
package com.didisoft.pgp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class KeyPairInformation {

    private final PGPPublicKey publicKey;
    private final PGPSecretKey secretKey;

    public KeyPairInformation(PGPPublicKey publicKey, PGPSecretKey secretKey) {
        this.publicKey = publicKey;
        this.secretKey = secretKey;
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

    public PGPPublicKey getPublicKey() {
        return publicKey;
    }

    /** The secret key, or null for a public key only */
    public PGPSecretKey getSecretKey() {
        return secretKey;
    }
}
