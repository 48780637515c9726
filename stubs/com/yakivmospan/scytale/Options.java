// Stand-in for the key-store/cipher library used by util/SecureStorage: the cipher transformation
// Crypto runs with (only the one SecureStorage names).
package com.yakivmospan.scytale;

public final class Options {
    /** AES in GCM mode; Crypto puts a random 12-byte IV before the cipher text. */
    public static final String TRANSFORMATION_SYMMETRIC = "AES/GCM/NoPadding";

    private Options() {
    }
}
