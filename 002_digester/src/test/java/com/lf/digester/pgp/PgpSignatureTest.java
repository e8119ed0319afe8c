/*
 * Tests PGP signature checking by the check task inside the test JVM, using a key pair created
 * once in a new PGPKeyStore. The test makes its own signatures with BouncyCastle, either as
 * detached .asc and .sig files or embedded in an XML digest file that the generate task writes,
 * and it exports the public key to key.asc so that the key's URL can be downloaded. The check
 * helper runs CheckRunner with a given key store, so known and unknown keys can be compared. Two
 * tests use the command line instead: one installs a downloaded key for a later check, and one is
 * refused signing.
 */
package com.lf.digester.pgp;

import static com.lf.digester.TestFiles.write;
import static com.lf.digester.TestFiles.settings;
import static com.lf.digester.TestFiles.run;
import static com.lf.digester.TestFiles.cli;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Settings;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.security.PGPKeyStore;
import com.lf.digester.TestFiles.Run;
import com.lf.digester.cache.check.CheckRunner;
import com.lf.digester.cache.generate.GenerateTask;
import com.lf.digester.core.DigesterConfig;
import com.lf.digester.core.MessageBundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.TreeMap;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PGP signatures verified by the check task with the keys of the key store, and signing refused
 * without a licence.
 */
class PgpSignatureTest {

    /**
     * Shared by all tests: created once in createKey, it is used to verify signatures and to
     * export the public key.
     */
    static PGPKeyStore store;
    static KeyPairInformation key;

    @TempDir
    File dir;

    @BeforeAll
    static void createKey() {
        store = new PGPKeyStore();
        // The passphrase given here is the one signature uses to unlock the secret key.
        key = store.createKeyPair("Test Signer <signer@example.com>", "secret");
    }

    /** A signature of the file by the test key, made here over BouncyCastle (the program signs only with a licence) */
    static byte[] signature(File file, boolean armored) throws Exception {
        // A SHA-256 signature, made with the key's own public-key algorithm, over the file's whole
        // content as it is now, so any later change to the file makes it fail.
        PGPSignatureGenerator generator = new PGPSignatureGenerator(
                new JcaPGPContentSignerBuilder(key.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256));
        // BINARY_DOCUMENT signs the raw bytes with no line-ending normalisation.
        generator.init(PGPSignature.BINARY_DOCUMENT, key.getSecretKey().extractPrivateKey(
                new JcePBESecretKeyDecryptorBuilder(new JcaPGPDigestCalculatorProviderBuilder().build()).build("secret".toCharArray())));
        generator.update(Files.readAllBytes(file.toPath()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the armored stream, which writes its footer; when armored is
        // false it closes bytes itself, which has no effect on a ByteArrayOutputStream.
        try (OutputStream out = armored ? new ArmoredOutputStream(bytes) : bytes) {
            generator.generate().encode(out);
        }
        return bytes.toByteArray();
    }

    /** An XML digest file of the file (MD5, written by the generate task) with the test key's signature and key URL */
    File signedXml(File file) throws Exception {
        // The generate task writes file.digest with MD5 only and no signature.
        run(GenerateTask.create(null, new File[] { file }, null, settings("checkBoxMD5", "checkBoxXMLTarget"), null, null, true, false,
                false, new Settings(), null, null, -1, null, new KeyPairInformation[0], new Hashtable(), null, null));
        File xml = new File(file.getPath() + ".digest");
        // Each closing target tag is replaced by the signature element followed by the tag again,
        // so the signature becomes the last child of every target element; keyurl is the file: URI
        // of key.asc.
        String pgpsig = "<pgpsig keyid=\"" + PgpKeyUtils.formatKeyId(key.getKeyID()) + "\" keyurl=\"" + new File(dir, "key.asc").toURI()
                + "\" format=\"ascii\">" + new String(signature(file, true)) + "</pgpsig></target>";
        Files.writeString(xml.toPath(), Files.readString(xml.toPath()).replace("</target>", pgpsig));
        // The public key is exported after the XML is written; it only has to exist when a check
        // downloads it.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "key.asc"))) {
            store.exportKeys(new KeyPairInformation[] { key }, out);
        }
        return xml;
    }

    String check(Settings settings, PGPKeyStore keys, File... files) throws Exception {
        // The key store is passed in, so a test can check with a store other than the shared one.
        return run(CheckRunner.createTask(null, files, settings, null, null, true, false, null, null, null, null, null, null,
                new TreeMap(), -1, false, null, false, keys));
    }

    static Settings checkSettings(String... flags) {
        // The PGP-extension, XML-extension and XML-PGP options are turned on for every check here,
        // whatever flags the test names.
        Settings settings = settings(flags);
        settings.setValue("checkBoxPGPExtension", true);
        settings.setValue("checkBoxXMLExtension", true);
        settings.setValue("checkBoxXMLPGP", true);
        return settings;
    }

    @Test
    void signatureFilesInAsciiAndBinaryVerifyUntilTheFileChanges() throws Exception {
        File x = write(dir, "x.bin", "hello\n");
        // The same file is signed twice, armored as .asc and binary as .sig, so both encodings are
        // read.
        Files.write(new File(dir, "x.bin.asc").toPath(), signature(x, true));
        Files.write(new File(dir, "x.bin.sig").toPath(), signature(x, false));
        String report = check(checkSettings(), store, new File(dir, "x.bin.asc"), new File(dir, "x.bin.sig"));
        // Each signature file counts as one digest checked.
        assertTrue(report.contains("2 digest(s) checked: 2 OK"), report);
        // Same length with one byte changed, so both signatures fail.
        Files.writeString(x.toPath(), "hellO\n");
        report = check(checkSettings(), store, new File(dir, "x.bin.asc"), new File(dir, "x.bin.sig"));
        assertTrue(report.contains("2 digest(s) checked: 0 OK, 2 mismatch(es)"), report);
    }

    @Test
    void signaturesInsideXmlVerifyAndUnknownKeysAreIgnored() throws Exception {
        File xml = signedXml(write(dir, "x.bin", "hello\n"));
        // Two digests are counted here: the MD5 entry and the embedded signature.
        String report = check(checkSettings("checkBoxMD5"), store, xml);
        assertTrue(report.contains("2 digest(s) checked: 2 OK"), report);

        // a key store without the key
        PGPKeyStore empty = new PGPKeyStore();
        // With radioButtonPGPKeyIgnore and a store that lacks the key, the report names an unknown
        // key; checkBoxMD5 is not among the flags this time, and nothing is counted.
        report = check(checkSettings("radioButtonPGPKeyIgnore"), empty, xml);
        assertTrue(report.contains("Unknown PGP key") && report.contains("0 digest(s) checked"), report);
    }

    @Test
    void theCommandLineKeepsAnInstalledKeyForTheNextCheck() throws Exception {
        File xml = signedXml(write(dir, "x.bin", "hello\n"));
        // The child run gets the key through -pgpkeydownload and -pgpkeyinstall, fetching it from
        // the keyurl; only one digest is counted in this run.
        Run install = cli(dir, "-check", "-checkxml", "-checkxmlpgp", "-pgpkeydownload", "-pgpkeyinstall", xml.getPath());
        assertTrue(install.out().contains("1 digest(s) checked: 1 OK"), install.out() + install.err());
        // The second run has neither flag, so it verifies with the key the first run kept.
        Run kept = cli(dir, "-check", "-checkxml", "-checkxmlpgp", xml.getPath());
        assertTrue(kept.out().contains("1 digest(s) checked: 1 OK"), kept.out() + kept.err());
    }

    @Test
    void theCommandLineRefusesToSignWithoutALicence() throws Exception {
        // the key store of the configuration that the command line uses
        File home = new File(dir, "home");
        // This has to be the directory the child JVM uses for its configuration, so that the key
        // created here is the one -pgpkey names.
        File configDir = new File(home, ".digester-1.x.x");
        configDir.mkdirs();
        MessageBundle data = MessageBundle.getInstance();
        DigesterConfig config = new DigesterConfig(configDir, "digester.conf", "keystore", "keystore.conf");
        // With the config set, the bundle's key store is the one config.save writes; the save must
        // succeed for the child to find the key.
        data.setConfig(config);
        data.getKeyStore().createKeyPair("Test Signer <signer@example.com>", "secret");
        // The new store holds a single pair, whose formatted id is passed with -pgpkey.
        String keyId = PgpKeyUtils.formatKeyId(data.getKeyStore().listKeyPairs(null)[0].getKeyID());
        assertTrue(config.save());
        File x = write(dir, "x.bin", "hello\n");
        Run run = cli(dir, "-generate", "-md5", "-pgppertarget", "-pgpkey", keyId, x.getPath());
        assertEquals(1, run.status(), run.out());
        assertTrue(run.err().contains("requires a valid license key"), run.err());
        // Neither the signature nor the MD5 file is written, so the refusal stops the whole run
        // rather than only the signing, unlike the sync template test.
        assertTrue(!new File(dir, "x.bin.asc").exists() && !new File(dir, "x.bin.md5").exists());
    }
}
