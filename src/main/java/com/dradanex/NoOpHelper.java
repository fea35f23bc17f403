/*
 * Offers a static reset call that does no work.
 */
package com.dradanex;

public abstract class NoOpHelper {
    public static void reset() {
    }
}
