/*
 * Wraps the text of an ApplicationName element as a string policy, taking the first child's text
 * as the value.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

public final class ApplicationNamePolicy extends StringElement implements ProvisionDefaults {
    /**
     * Package-private, so code outside this package gets instances only through read.
     */
    ApplicationNamePolicy(String name) {
        super(name);
    }

    /**
     * Never returns null: when tag.getChildCount() is zero, the value is the empty string.
     */
    public static ApplicationNamePolicy read(Element tag) {
        // Children after the first are ignored, and a first child that is not text makes the
        // String cast throw ClassCastException.
        return new ApplicationNamePolicy(tag.getChildCount() > 0 ? (String) tag.getChild(0) : "");
    }

    /** {@inheritDoc} */
    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    /** {@inheritDoc} */
    @Override
    public String getPolicyName() {
        return "ApplicationName";
    }
}
