package com.dorrezo.hermes.engine.protocol.element.autodiscover;

/** One Server of an Autodiscover response: its Type (e.g. "MobileSync"), Url and Name. */
public final class UserSetting {

	public String type;
	public String url;
	public String name;

	static UserSetting parse(org.kxml2.kdom.Element server) {
		UserSetting s = new UserSetting();
		for (int i = 0; i < server.getChildCount(); i++) {
			if (!(server.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) server.getChild(i);
			String text = child.getChildCount() > 0 && child.getChild(0) instanceof String ? (String) child.getChild(0) : "";
			if (child.getName().equals("Type")) {
				s.type = text;
			} else if (child.getName().equals("Url")) {
				s.url = text;
			} else if (child.getName().equals("Name")) {
				s.name = text;
			}
		}
		return s;
	}
}
