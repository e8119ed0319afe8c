// Stand-in for the maker's util library: turns a digest text into its bytes, hands on to BouncyCastle.
package com.lf.commons.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.bcpg.ArmoredInputStream;
import org.bouncycastle.util.encoders.Hex;

public class ByteConverter {

    /** Hex text to bytes; an ASCII-armored PGP block to the binary data it holds */
    public static byte[] toBytes(String text) {
        if (text.startsWith("-----BEGIN PGP")) {
            try (ArmoredInputStream in = new ArmoredInputStream(
                    new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)))) {
                return in.readAllBytes();
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return Hex.decode(text);
    }
}
