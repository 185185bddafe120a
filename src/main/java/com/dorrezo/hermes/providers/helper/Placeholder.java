/*
 * Declares an empty class, visible only within this package, with no members.
 */
package com.dorrezo.hermes.providers.helper;

class Placeholder {
}
