package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.eas.model.settings.OofEnabled;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

/**
 * One OofMessage: the audience it applies to (exactly one of the three AppliesTo parts), whether
 * the reply is enabled for it, the reply text and its body type.
 */
public final class OofMessage extends CompositeElement implements SettingsElement {
    public final AppliesToInternal internalAudience;
    public final AppliesToExternalKnown externalKnownAudience;
    public final AppliesToExternalUnknown externalUnknownAudience;
    public final OofEnabled enabledFlag;
    public final ReplyMessage text;
    public final BodyType bodyType;

    public OofMessage(
	    AppliesToInternal internalAudience,
	    AppliesToExternalKnown externalKnownAudience,
	    AppliesToExternalUnknown externalUnknownAudience,
	    OofEnabled enabled,
	    ReplyMessage text,
	    BodyType bodyType
	    ) {
	this.internalAudience = internalAudience; addChild(internalAudience);
	this.externalKnownAudience = externalKnownAudience; addChild(externalKnownAudience);
	this.externalUnknownAudience = externalUnknownAudience; addChild(externalUnknownAudience);
	this.enabledFlag = enabled; addChild(enabled);
	this.text = text; addChild(text);
	this.bodyType = bodyType; addChild(bodyType);
    }

    /** Unknown children are skipped; a repeated child keeps the last one. */
    public static OofMessage parse(Element node) {
	AppliesToInternal internal = null;
	AppliesToExternalKnown externalKnown = null;
	AppliesToExternalUnknown externalUnknown = null;
	OofEnabled enabled = null;
	ReplyMessage text = null;
	BodyType bodyType = null;

	for (int i = 0, c = node.getChildCount(); i < c; i++) {
	    if (!(node.getChild(i) instanceof Element))
		continue;
	    Element partNode = (Element)node.getChild(i);
	    String name = partNode.getName();

	    if (name.equals("AppliesToInternal"))
		internal = new AppliesToInternal();
	    else if (name.equals("AppliesToExternalKnown"))
		externalKnown = new AppliesToExternalKnown();
	    else if (name.equals("AppliesToExternalUnknown"))
		externalUnknown = new AppliesToExternalUnknown();
	    else if (name.equals("Enabled"))
		enabled = OofEnabled.parse(partNode);
	    else if (name.equals("ReplyMessage"))
		text = ReplyMessage.parse(partNode);
	    else if (name.equals("BodyType"))
		bodyType = BodyType.parse(partNode);
	}

	return new OofMessage(internal, externalKnown, externalUnknown, enabled, text, bodyType);
    }

    @Override
    public Namespace getNamespace() { return namespace; }

    @Override
    public String getName() { return "OofMessage"; }
}
