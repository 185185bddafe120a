/*
 * Reads a RemoteWipe element into a composite holding one Status code. The last Status child is
 * kept, and children with other names are ignored.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class RemoteWipePolicy extends CompositeElement implements ProvisionDefaults {
    public final StatusCode status;

    /**
     * Public, unlike the constructors of the other shown composites, so callers can build one
     * directly, for example with StatusCode.SUCCESS; status may be null.
     */
    public RemoteWipePolicy(StatusCode status) {
        this.status = status;
        addChild(status);
    }

    public static RemoteWipePolicy read(Element tag) {
        StatusCode status = null;
        for (int i = 0, n = tag.getChildCount(); i < n; i++) {
            final Element child = (Element) tag.getChild(i);
            final String childType = child.getName();
            // StatusCode.read throws NumberFormatException on non-numeric text, so such a child
            // ends this read without a result.
            status = childType.equals("Status") ? StatusCode.read(child) : status;
        }
        return new RemoteWipePolicy(status);
    }

    /** {@inheritDoc} */
    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    /** {@inheritDoc} */
    @Override
    public String getPolicyName() {
        return "RemoteWipe";
    }
}
