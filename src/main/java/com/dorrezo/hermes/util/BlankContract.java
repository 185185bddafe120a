/*
 * Declares no members; it has only a public no-argument constructor.
 */
package com.dorrezo.hermes.util;

public final class BlankContract {

    public BlankContract() {}
}
