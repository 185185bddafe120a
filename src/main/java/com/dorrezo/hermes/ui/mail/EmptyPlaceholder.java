/*
 * Declares a package-private class with no fields or methods.
 */
package com.dorrezo.hermes.ui.mail;

class EmptyPlaceholder {
}
