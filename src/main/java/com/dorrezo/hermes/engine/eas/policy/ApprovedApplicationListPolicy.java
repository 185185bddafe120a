package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.eas.element.Namespace;
import com.dorrezo.hermes.engine.eas.element.CompositeElement;
import org.b.b.b;

/**
 * Holds one Hash child in a public final field, which is also added as the only child.
 */
public final class ApprovedApplicationListPolicy extends CompositeElement implements ProvisionDefaults {
    public final HashPolicy hash;

    private ApprovedApplicationListPolicy(HashPolicy hash) {
        this.hash = hash;
        addChild(hash);
    }

    /**
     * Only children whose c() equals "Hash" are read. A later one replaces an earlier one, and
     * with none the field is null.
     */
    public static ApprovedApplicationListPolicy read(b tag) {
        HashPolicy hash = null;
        for (int i = 0, n = tag.e(); i < n; i++) {
            final b child = (b) tag.f(i);
            final String childType = child.c();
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
