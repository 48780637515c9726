/*
 * Holds one shared Boolean switch, ENABLED, which is fixed at false.
 */
package com.garrevex;

public final class Flags {

    public static final Boolean ENABLED = false;
}
