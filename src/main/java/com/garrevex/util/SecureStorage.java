package com.garrevex.util;

import android.content.Context;

import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import javax.crypto.SecretKey;

/**
 * Process-wide instance that encrypts strings with one secret key kept in storage under the
 * "MoneyEarned" alias.
 */
public class SecureStorage {
    private static SecureStorage instance;
    private Store storage = null; //Storage to save the secret key to
    private Crypto cipher = null; //Cipher for the encrypt and decrypt functions

    private SecureStorage(Context context) {
        storage = new Store(context); //Instantiate storage

        //Check if the key is stored in storage already, if not generate a new one
        if (!storage.hasKey("MoneyEarned")) {
            storage.generateSymmetricKey("MoneyEarned", null);
        }

        //Instantiate the cipher
        cipher = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
    }

    public static SecureStorage getInstance(Context context) {
        // Not synchronized, and only the first caller's context builds the instance; later
        // contexts are ignored.
        if (instance == null)
            instance = new SecureStorage(context);

        return instance;
    }

    private SecretKey getKey() {
        if (!storage.hasKey("MoneyEarned")) {
            storage.generateSymmetricKey("MoneyEarned", null);
        }
        return storage.getSymmetricKey("MoneyEarned", null);
    }

    //Encrypt/Decrypt functions
    public String encrypt(String s) {
        return cipher.encrypt(s, getKey());
    }

    public String decrypt(String s) {
        // Every decrypt failure becomes the empty string, which AppPreferences reads as "return
        // the stored text unchanged".
        try {
            return cipher.decrypt(s, getKey());
        } catch (Exception e) {
            return "";
        }
    }
}
