package com.dorrezo.hermes.engine.eas.model.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;
import com.dorrezo.hermes.engine.protocol.elements.settings.DevicePassword;
import com.dorrezo.hermes.engine.protocol.elements.settings.UserInformation;

/**
 * The Settings command document. A request carries an Oof Get/Set, or DeviceInformation with a
 * UserInformation Get. A response carries the overall Status ({@link #oofSettings}), the Oof part
 * ({@link #attachmentsUri}), and the DevicePassword, DeviceInformation and UserInformation parts.
 */
public final class Settings extends RequestElement {

	public final SettingsStatus oofSettings;
	public final Oof attachmentsUri;
	public final DevicePassword devicePassword;
	public final DeviceInformation deviceInformation;
	public final UserInformation userInformation;

	private Settings(SettingsStatus status, Oof oof, DevicePassword devicePassword,
			DeviceInformation deviceInformation, UserInformation userInformation) {
		this.oofSettings = status;
		addChild(status);
		this.attachmentsUri = oof;
		addChild(oof);
		this.devicePassword = devicePassword;
		addChild(devicePassword);
		this.deviceInformation = deviceInformation;
		addChild(deviceInformation);
		this.userInformation = userInformation;
		addChild(userInformation);
	}

	public Settings(Oof oof) {
		this(null, oof, null, null, null);
	}

	public Settings(DeviceInformation deviceInformation, UserInformation userInformation) {
		this(null, null, null, deviceInformation, userInformation);
	}

	/** A DevicePassword Set (the recovery password). */
	public Settings(DevicePassword devicePassword) {
		this(null, null, devicePassword, null, null);
	}

	/** Unknown children are skipped; a repeated child keeps the last one. */
	public static Settings parse(org.kxml2.kdom.Element node) {
		SettingsStatus status = null;
		Oof oof = null;
		DevicePassword devicePassword = null;
		DeviceInformation deviceInformation = null;
		UserInformation userInformation = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Status")) {
				status = SettingsStatus.parse(child);
			} else if (name.equals("Oof")) {
				oof = Oof.parse(child);
			} else if (name.equals("DevicePassword")) {
				devicePassword = DevicePassword.parse(child);
			} else if (name.equals("DeviceInformation")) {
				deviceInformation = DeviceInformation.parse(child);
			} else if (name.equals("UserInformation")) {
				userInformation = UserInformation.parse(child);
			}
		}
		return new Settings(status, oof, devicePassword, deviceInformation, userInformation);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.SETTINGS;
	}

	@Override
	public String getName() {
		return "Settings";
	}
}
