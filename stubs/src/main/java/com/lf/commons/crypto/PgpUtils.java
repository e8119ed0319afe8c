// Stand-in for the maker's crypto library: reads and writes PGP signatures, hands on to BouncyCastle.
package com.lf.commons.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.didisoft.pgp.KeyPairInformation;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;

public class PgpUtils {

    private static final String BEGIN = "-----BEGIN PGP SIGNATURE-----";
    private static final String END = "-----END PGP SIGNATURE-----";

    /** The ASCII-armored signature blocks in a text, each ending in a line break; empty if none */
    public static Vector readSignatureBlocks(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Vector blocks = new Vector();
        int start = text.indexOf(BEGIN);
        while (start >= 0) {
            int end = text.indexOf(END, start);
            if (end < 0) break;
            blocks.addElement(text.substring(start, end + END.length()) + "\n");
            start = text.indexOf(BEGIN, end);
        }
        return blocks;
    }

    /** The binary signatures in a stream; empty if it holds none */
    public static PGPSignature[] readSignatures(InputStream in) {
        List<PGPSignature> signatures = new ArrayList<>();
        try {
            JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(in));
            for (Object object = factory.nextObject(); object != null; object = factory.nextObject()) {
                if (!(object instanceof PGPSignatureList)) return new PGPSignature[0];
                for (PGPSignature signature : (PGPSignatureList) object) signatures.add(signature);
            }
        } catch (Exception e) {
            return new PGPSignature[0];
        }
        return signatures.toArray(new PGPSignature[0]);
    }

    /** The bytes of a signature, ASCII-armored (with the version header, if given) or binary */
    public static byte[] encode(PGPSignature signature, boolean armored, String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream out = bytes;
        if (armored) {
            ArmoredOutputStream armor = new ArmoredOutputStream(bytes);
            armor.setHeader(ArmoredOutputStream.VERSION_HDR, (version == null || version.isEmpty()) ? null : version);
            out = armor;
        }
        signature.encode(out);
        out.close();
        return bytes.toByteArray();
    }

    /** A detached binary signature of the data, made with the key pair (SHA-256) */
    public static PGPSignature sign(InputStream data, KeyPairInformation key, String passphrase) throws Exception {
        PGPPrivateKey privateKey = key.getSecretKey().extractPrivateKey(
                new JcePBESecretKeyDecryptorBuilder().build((passphrase != null) ? passphrase.toCharArray() : new char[0]));
        PGPSignatureGenerator generator = new PGPSignatureGenerator(
                new JcaPGPContentSignerBuilder(key.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256));
        generator.init(PGPSignature.BINARY_DOCUMENT, privateKey);
        byte[] buffer = new byte[65536];
        for (int read = data.read(buffer); read >= 0; read = data.read(buffer)) generator.update(buffer, 0, read);
        return generator.generate();
    }

    /** True if the signature is the key's signature of the data */
    public static boolean verify(InputStream data, PGPSignature signature, KeyPairInformation key) throws Exception {
        signature.init(new JcaPGPContentVerifierBuilderProvider(), key.getPublicKey());
        byte[] buffer = new byte[65536];
        for (int read = data.read(buffer); read >= 0; read = data.read(buffer)) signature.update(buffer, 0, read);
        return signature.verify();
    }
}
