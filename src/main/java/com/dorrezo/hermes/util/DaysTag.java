/*
 * Holds one package-private tag equal to this class's simple name.
 */
package com.dorrezo.hermes.util;

public final class DaysTag {
    static final String tag = DaysTag.class.getSimpleName();
}
