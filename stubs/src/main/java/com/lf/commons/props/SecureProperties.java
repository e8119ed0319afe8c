// Stand-in for the maker's properties library: properties that are written to a file with their
// values encrypted (AES-GCM, with a key derived from the application's and the user's password)
// in Java properties text, and read back the same way.
package com.lf.commons.props;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureProperties extends Properties {

    private String password;
    private String comment;
    private String encoding = "ISO-8859-1";

    public void setPasswords(String applicationPassword, String userPassword) {
        password = applicationPassword + "\u0000" + userPassword;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** Only "UNCOMPRESSED" is written */
    public void setCompression(String compression) {
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** The file is always Java properties text */
    public void setCompatible(boolean compatible) {
    }

    public synchronized void load(File file) throws IOException {
        Properties text = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            text.load(in);
        }
        for (String key : text.stringPropertyNames()) setProperty(key, crypt(Cipher.DECRYPT_MODE, text.getProperty(key)));
    }

    public synchronized void store(File file) throws IOException {
        Properties text = new Properties();
        for (String key : stringPropertyNames()) text.setProperty(key, crypt(Cipher.ENCRYPT_MODE, getProperty(key)));
        try (OutputStream out = new FileOutputStream(file)) {
            text.store(out, comment);
        }
    }

    private String crypt(int mode, String value) throws IOException {
        if (password == null) return value;
        try {
            byte[] salt = "secure-properties".getBytes(StandardCharsets.US_ASCII);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 128)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
                byte[] data = cipher.doFinal(value.getBytes(encoding));
                return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + data.length).put(iv).put(data).array());
            }
            byte[] data = Base64.getDecoder().decode(value);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), encoding);
        } catch (Exception e) {
            throw new IOException("Cannot read or write the secure properties: " + e.getMessage(), e);
        }
    }
}
