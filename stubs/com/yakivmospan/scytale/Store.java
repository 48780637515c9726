// Stand-in for the key-store/cipher library used by util/SecureStorage: a key store. The device
// key store is absent under Robolectric, so this one makes one AES-256 key per alias and keeps it
// Base64-encoded in the app's SharedPreferences. The password arguments are not used.
package com.yakivmospan.scytale;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Store {
    private final SharedPreferences preferences;

    public Store(Context context) {
        preferences = context.getSharedPreferences("scytale.keys", Context.MODE_PRIVATE);
    }

    /** Whether a key is kept under the alias. */
    public boolean hasKey(String alias) {
        return preferences.contains(alias);
    }

    /** Makes a new key and keeps it under the alias. */
    public void generateSymmetricKey(String alias, char[] password) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            preferences.edit().putString(alias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The key kept under the alias, or null when there is none. */
    public SecretKey getSymmetricKey(String alias, char[] password) {
        String encoded = preferences.getString(alias, null);
        if (encoded == null) return null;
        return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
    }
}
