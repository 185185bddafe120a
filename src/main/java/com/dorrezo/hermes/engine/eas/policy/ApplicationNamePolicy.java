package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.eas.element.Namespace;
import com.dorrezo.hermes.engine.eas.element.StringElement;
import org.b.b.b;

/**
 * String policy whose constructor is package-private, so outside code gets instances only through
 * read.
 */
public final class ApplicationNamePolicy extends StringElement implements ProvisionDefaults {
    ApplicationNamePolicy(String name) {
        super(name);
    }

    /**
     * Never returns null: when tag.e() is zero, the value is the empty string.
     */
    public static ApplicationNamePolicy read(b tag) {
        return new ApplicationNamePolicy(tag.e() > 0 ? (String) tag.f(0) : "");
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
