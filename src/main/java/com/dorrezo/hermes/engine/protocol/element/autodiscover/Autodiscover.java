package com.dorrezo.hermes.engine.protocol.element.autodiscover;

import java.util.ArrayList;
import java.util.List;

/** An Autodiscover response: the Servers listed under Response/Action/Settings. */
public final class Autodiscover {

	public final UserSetting[] userSettings;

	private Autodiscover(UserSetting[] userSettings) {
		this.userSettings = userSettings;
	}

	public static Autodiscover parse(org.kxml2.kdom.Element root) {
		List<UserSetting> servers = new ArrayList<UserSetting>();
		collect(root, servers);
		return new Autodiscover(servers.toArray(new UserSetting[servers.size()]));
	}

	private static void collect(org.kxml2.kdom.Element element, List<UserSetting> servers) {
		for (int i = 0; i < element.getChildCount(); i++) {
			if (!(element.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) element.getChild(i);
			if (child.getName().equals("Server")) {
				servers.add(UserSetting.parse(child));
			} else {
				collect(child, servers);
			}
		}
	}
}
