package com.jalsafen.perksdk;

/**
 * Holds bIsProd apart from URLConstants: assigning URLConstants.bIsProd initializes only this class,
 * so a value set before any URL is first read takes effect.
 */
public class URLMode {

    /**
     * Must be set before any field of URLConstants is first read, or the prod hosts stay in effect.
     */
    public static boolean bIsProd = true;
}
