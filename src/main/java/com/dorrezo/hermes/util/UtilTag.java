/*
 * Holds one package-private tag whose value is DaysTag's simple name.
 */
package com.dorrezo.hermes.util;

public class UtilTag {
    static final String tag = DaysTag.class.getSimpleName();
}
