// Stand-in for the key-store/cipher library used by util/SecureStorage: a text cipher. encrypt()
// encrypts with a fresh random 12-byte IV and returns Base64 of IV + cipher text; decrypt() reverses
// it. It runs Options.TRANSFORMATION_SYMMETRIC (AES/GCM), the only transformation the app names.
package com.yakivmospan.scytale;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class Crypto {
    private static final int IV_LENGTH = 12;
    private final String transformation;
    private final SecureRandom random = new SecureRandom();

    public Crypto(String transformation) {
        this.transformation = transformation;
    }

    /** Encrypts the text with the key. */
    public String encrypt(String text, SecretKey key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Decrypts text that encrypt() made with the same key. */
    public String decrypt(String text, SecretKey key) throws GeneralSecurityException {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
