/*
 * Mutable holder grouping a label with a key and value, all public strings.
 */
package com.dorrezo.hermes.engine;

class KeyValueHolder {
    public String label;
    public String key;
    public String value;
}
