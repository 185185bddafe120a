/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dorrezo.hermes.key.licensing;

class EmptyPlaceholder {

}
