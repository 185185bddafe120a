package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** Base of the Settings Status elements that belong to one part (DeviceInformation, DevicePassword). */
public abstract class StatusBase extends CodedStatus implements SettingsElement {

    protected StatusBase(int code, String description) {
	super(code, description);
    }

    @Override
    public Namespace getNamespace() { return namespace; }

    @Override
    public String getName() { return "Status"; }
}
