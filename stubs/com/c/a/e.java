// Stand-in for the key-store/cipher library used by util/SecureStorage: e, the cipher modes a_2
// can run in (only the one SecureStorage names).
package com.c.a;

public enum e {
    /** AES in GCM mode with a random 12-byte IV and a 128-bit tag. */
    b("AES/GCM/NoPadding", 12);

    final String transformation;
    final int ivLength;

    e(String transformation, int ivLength) {
        this.transformation = transformation;
        this.ivLength = ivLength;
    }
}
