/*
 * Holds a package-private tag set to this class's simple name.
 */
package com.dorrezo.hermes.util;

public final class TagHolder {
    static final String TAG;
    static {
        TAG=TagHolder.class.getSimpleName();
    }
}
