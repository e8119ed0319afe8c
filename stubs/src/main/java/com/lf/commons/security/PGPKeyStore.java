// Stand-in for the maker's security library: the PGP key store of the program, over BouncyCastle.
// It keeps public keys and key pairs (with their passphrases), finds them by formatted key id or
// user id, creates, imports, exports and deletes keys, and is kept as a unit ("<unit>:keys", the
// armored key rings, and "<unit>:passphrase.<key id>"). Signing is licensed: the program tells the
// store how to ask its licence.
package com.lf.commons.security;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.action.KeyActions;
import com.lf.commons.config.Settings;
import com.lf.commons.pgp.KeyManager;
import com.lf.commons.pgp.KeyRing;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.settings.SettingsManager;
import com.lf.commons.settings.SettingsReceiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;

public class PGPKeyStore implements KeyManager, KeyRing, SettingsReceiver {

    private static BooleanSupplier licenseCheck = () -> false;

    private final List<PGPPublicKeyRing> publicRings = new ArrayList<>();
    private final List<PGPSecretKeyRing> secretRings = new ArrayList<>();
    private final Hashtable<String, String> passphrases = new Hashtable<>();
    private final KeyActions actions = new KeyActions(this);

    /** For some operations a licence key is required: true only while the program's licence is valid */
    public static boolean isPGPEnabled() {
        return licenseCheck.getAsBoolean();
    }

    /** How the program's licence is asked */
    public static void setLicenseCheck(BooleanSupplier check) {
        licenseCheck = check;
    }

    public void configureUnit(String unitName, Settings settings) {
        try {
            String keys = (String) settings.read(unitName + ":keys", String.class);
            if (keys != null) loadArmoredText(keys);
            for (String key : settings.getKeys()) {
                if (key.startsWith(unitName + ":passphrase.")) {
                    passphrases.put(key.substring(unitName.length() + 12), (String) settings.read(key, String.class));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("PGP keys cannot be read: " + e.getMessage(), e);
        }
    }

    public void storeUnit(String unitName, Settings settings) {
        try {
            settings.setValue(unitName + ":keys", toArmoredText());
            for (String keyId : passphrases.keySet()) settings.setValue(unitName + ":passphrase." + keyId, passphrases.get(keyId));
        } catch (IOException e) {
            throw new IllegalStateException("PGP keys cannot be written: " + e.getMessage(), e);
        }
    }

    public void unitRegistered(SettingsManager manager, String unitName) {
    }

    public void unitUnregistered(SettingsManager manager, String unitName) {
    }

    /** The formatted key id used throughout the program */
    public static String formatKeyId(long keyId) {
        return PgpKeyUtils.formatKeyId(keyId);
    }

    /** The key with the formatted key id (with its secret key if kept), or null */
    public synchronized KeyPairInformation findKey(String keyId) {
        for (KeyPairInformation key : listPublicKeys(null)) {
            if (formatKeyId(key.getKeyID()).equals(keyId)) return key;
        }
        return null;
    }

    /** The key with the formatted key id or the user id, or null */
    public synchronized KeyPairInformation findKeyPair(String keyIdOrUserId) {
        for (KeyPairInformation key : listPublicKeys(null)) {
            if (formatKeyId(key.getKeyID()).equals(keyIdOrUserId) || List.of(key.getUserIDs()).contains(keyIdOrUserId)) return key;
        }
        return null;
    }

    public synchronized KeyPairInformation findPrivateKey(String keyId) {
        KeyPairInformation key = findKey(keyId);
        return (key != null && key.getSecretKey() != null) ? key : null;
    }

    public synchronized KeyPairInformation[] listPublicKeys(Object filter) {
        List<KeyPairInformation> keys = new ArrayList<>();
        for (PGPPublicKeyRing ring : publicRings) {
            PGPPublicKey key = ring.getPublicKey();
            keys.add(new KeyPairInformation(key, secretKeyOf(key.getKeyID())));
        }
        return keys.toArray(new KeyPairInformation[0]);
    }

    public synchronized KeyPairInformation[] listKeyPairs(Object filter) {
        List<KeyPairInformation> keys = new ArrayList<>();
        for (KeyPairInformation key : listPublicKeys(filter)) {
            if (key.getSecretKey() != null) keys.add(key);
        }
        return keys.toArray(new KeyPairInformation[0]);
    }

    /** The passphrase of the key pair with the formatted key id, or null */
    public String getPassphrase(String keyId) {
        return passphrases.get(keyId);
    }

    public KeyActions getKeyActions() {
        return actions;
    }

    private org.bouncycastle.openpgp.PGPSecretKey secretKeyOf(long keyId) {
        for (PGPSecretKeyRing ring : secretRings) {
            if (ring.getSecretKey().getKeyID() == keyId) return ring.getSecretKey();
        }
        return null;
    }

    /** Creates an RSA key pair for the user id, protected by the passphrase, and keeps it */
    public synchronized KeyPairInformation createKeyPair(String userId, String passphrase) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            PGPKeyPair pair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
            PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);
            PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, pair, userId, sha1, null,
                    null, new JcaPGPContentSignerBuilder(pair.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256),
                    new JcePBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_256, sha1).build(passphrase.toCharArray()));
            publicRings.add(rings.generatePublicKeyRing());
            secretRings.add(rings.generateSecretKeyRing());
            passphrases.put(formatKeyId(pair.getKeyID()), passphrase);
            return findKey(formatKeyId(pair.getKeyID()));
        } catch (Exception e) {
            throw new IllegalStateException("Key pair not created: " + e.getMessage(), e);
        }
    }

    /** Keeps the keys (armored or binary public and secret key rings) read from the stream */
    public synchronized void importKeys(InputStream in) throws IOException {
        JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(in));
        for (Object object = factory.nextObject(); object != null; object = factory.nextObject()) {
            if (object instanceof PGPPublicKeyRing) {
                PGPPublicKeyRing ring = (PGPPublicKeyRing) object;
                deleteRings(ring.getPublicKey().getKeyID(), true, false);
                publicRings.add(ring);
            } else if (object instanceof PGPSecretKeyRing) {
                PGPSecretKeyRing ring = (PGPSecretKeyRing) object;
                deleteRings(ring.getSecretKey().getKeyID(), false, true);
                secretRings.add(ring);
                if (findKey(formatKeyId(ring.getSecretKey().getKeyID())) == null) {
                    List<PGPPublicKey> keys = new ArrayList<>();
                    for (Iterator<PGPPublicKey> i = ring.getPublicKeys(); i.hasNext();) keys.add(i.next());
                    publicRings.add(new PGPPublicKeyRing(keys));
                }
            }
        }
    }

    /** Writes the public keys of the given keys as armored text */
    public synchronized void exportKeys(KeyPairInformation[] keys, OutputStream out) throws IOException {
        ArmoredOutputStream armor = new ArmoredOutputStream(out);
        for (KeyPairInformation key : keys) {
            for (PGPPublicKeyRing ring : publicRings) {
                if (ring.getPublicKey().getKeyID() == key.getKeyID()) ring.encode(armor);
            }
        }
        armor.close();
    }

    public synchronized void deleteKey(long keyId) {
        deleteRings(keyId, true, true);
        passphrases.remove(formatKeyId(keyId));
    }

    private void deleteRings(long keyId, boolean publicKeys, boolean secretKeys) {
        if (publicKeys) publicRings.removeIf(ring -> ring.getPublicKey().getKeyID() == keyId);
        if (secretKeys) secretRings.removeIf(ring -> ring.getSecretKey().getKeyID() == keyId);
    }

    /** All keys (public and secret key rings) as armored text */
    public synchronized String toArmoredText() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ArmoredOutputStream armor = new ArmoredOutputStream(bytes);
        for (PGPPublicKeyRing ring : publicRings) ring.encode(armor);
        for (PGPSecretKeyRing ring : secretRings) ring.encode(armor);
        armor.close();
        return bytes.toString(StandardCharsets.US_ASCII);
    }

    /** Replaces the keys by those of armored text written by toArmoredText */
    public synchronized void loadArmoredText(String text) throws IOException {
        publicRings.clear();
        secretRings.clear();
        importKeys(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)));
    }
}
