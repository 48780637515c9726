// Stand-in for the key-store/cipher library used by util/SecureStorage: a_2, a text cipher. a()
// encrypts with a fresh random IV and returns Base64 of IV + cipher text; b() reverses it.
package com.c.a;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class a_2 {
    private final e mode;
    private final SecureRandom random = new SecureRandom();

    public a_2(e mode) {
        this.mode = mode;
    }

    /** Encrypts the text with the key. */
    public String a(String text, SecretKey key) {
        try {
            byte[] iv = new byte[mode.ivLength];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(mode.transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Decrypts text that a() made with the same key. */
    public String b(String text, SecretKey key) throws GeneralSecurityException {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(mode.transformation);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, mode.ivLength));
        byte[] plain = cipher.doFinal(data, mode.ivLength, data.length - mode.ivLength);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
