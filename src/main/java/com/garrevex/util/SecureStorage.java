package com.garrevex.util;

import android.content.Context;

import javax.crypto.SecretKey;

/**
 * Process-wide instance that encrypts strings with one secret key kept in storage under the
 * "MoneyEarned" alias.
 */
public class SecureStorage {
    private static SecureStorage instance;
    private com.c.a.f storage = null; //Storage to save the secret key to
    private com.c.a.a_2 cipher = null; //Cipher for the encrypt and decrypt functions

    private SecureStorage(Context context) {
        storage = new com.c.a.f(context); //Instantiate storage

        //Check if the key is stored in storage already, if not generate a new one
        if (!storage.a("MoneyEarned")) {
            storage.a("MoneyEarned", null);
        }

        //Instantiate the cipher
        cipher = new com.c.a.a_2(com.c.a.e.b);
    }

    public static SecureStorage getInstance(Context context) {
        // Not synchronized, and only the first caller's context builds the instance; later
        // contexts are ignored.
        if (instance == null)
            instance = new SecureStorage(context);

        return instance;
    }

    private SecretKey getKey() {
        if (!storage.a("MoneyEarned")) {
            storage.a("MoneyEarned", null);
        }
        return storage.b("MoneyEarned", null);
    }

    //Encrypt/Decrypt functions
    public String encrypt(String s) {
        return cipher.a(s, getKey());
    }

    public String decrypt(String s) {
        // Every decrypt failure becomes the empty string, which AppPreferences reads as "return
        // the stored text unchanged".
        try {
            return cipher.b(s, getKey());
        } catch (Exception e) {
            return "";
        }
    }
}
