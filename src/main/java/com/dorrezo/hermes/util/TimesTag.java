/*
 * Holds one package-private tag equal to this class's simple name.
 */
package com.dorrezo.hermes.util;

public final class TimesTag {
    static final String tag = TimesTag.class.getSimpleName();
}
