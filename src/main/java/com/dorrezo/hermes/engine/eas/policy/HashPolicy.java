/*
 * Wraps the text of a Hash element as a string policy; read takes the first child's text as the
 * value.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

public final class HashPolicy extends StringElement implements ProvisionDefaults {
    /**
     * Package-private, so code outside this package gets instances only through read.
     */
    HashPolicy(String name) {
        super(name);
    }

    /**
     * Gives the empty string, never null, when tag.getChildCount() is zero.
     */
    public static HashPolicy read(Element tag) {
        // A first child that is not text makes the String cast throw ClassCastException.
        return new HashPolicy(tag.getChildCount() > 0 ? (String) tag.getChild(0) : "");
    }

    /** {@inheritDoc} */
    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    /** {@inheritDoc} */
    @Override
    public String getPolicyName() {
        return "Hash";
    }
}
