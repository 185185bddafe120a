/*
 * An empty class with no fields, methods or constructors of its own.
 */
package com.dorrezo.hermes.ui.mail;

class DummyHolder {
}
