/*
 * Reads an ApprovedApplicationList element into a composite that holds a single Hash policy, found
 * by scanning the children for the name Hash.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import org.kxml2.kdom.Element;

public final class ApprovedApplicationListPolicy extends CompositeElement implements ProvisionDefaults {
    /**
     * Null when no Hash child exists; the same reference is also the composite's only child.
     */
    public final HashPolicy hash;

    private ApprovedApplicationListPolicy(HashPolicy hash) {
        this.hash = hash;
        addChild(hash);
    }

    public static ApprovedApplicationListPolicy read(Element tag) {
        HashPolicy hash = null;
        for (int i = 0, n = tag.getChildCount(); i < n; i++) {
            // Every child must be an Element; a text child makes this cast throw
            // ClassCastException.
            final Element child = (Element) tag.getChild(i);
            final String childType = child.getName();
            // Each Hash child replaces the previous one, so with several Hash children only the
            // last survives; children with other names leave hash unchanged.
            hash = childType.equals("Hash") ? HashPolicy.read(child) : hash;
        }
        return new ApprovedApplicationListPolicy(hash);
    }

    /** {@inheritDoc} */
    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    /** {@inheritDoc} */
    @Override
    public String getPolicyName() {
        return "ApprovedApplicationList";
    }
}
