/*
 * Reads an UnapprovedInROMApplicationList element into a composite that keeps one ApplicationName
 * policy, found by scanning the children by name.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import org.kxml2.kdom.Element;

public final class UnapprovedInRomApplicationListPolicy extends CompositeElement implements ProvisionDefaults {
    /**
     * Null when no ApplicationName child was present; the same reference is also the composite's
     * only child.
     */
    public final ApplicationNamePolicy applicationName;

    private UnapprovedInRomApplicationListPolicy(ApplicationNamePolicy applicationName) {
        this.applicationName = applicationName;
        addChild(applicationName);
    }

    public static UnapprovedInRomApplicationListPolicy read(Element tag) {
        ApplicationNamePolicy applicationName = null;
        for (int i = 0, n = tag.getChildCount(); i < n; i++) {
            final Element child = (Element) tag.getChild(i);
            final String childType = child.getName();
            // Each ApplicationName child overwrites the one before, so a list with names A then B
            // keeps only B; children with other names are ignored.
            applicationName = childType.equals("ApplicationName") ? ApplicationNamePolicy.read(child) : applicationName;
        }
        return new UnapprovedInRomApplicationListPolicy(applicationName);
    }

    /** {@inheritDoc} */
    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    /** {@inheritDoc} */
    @Override
    public String getPolicyName() {
        // Spelled with ROM in capitals, matching the name that EASProvisionDoc.read compares for
        // this policy, while the class name uses Rom.
        return "UnapprovedInROMApplicationList";
    }
}
