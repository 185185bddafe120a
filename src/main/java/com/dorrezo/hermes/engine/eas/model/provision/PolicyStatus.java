package com.dorrezo.hermes.engine.eas.model.provision;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The Status of one Provision Policy: 1 success, 2 no policy for this client, 3 unknown policy
 * type, 4 corrupted policy data, 5 wrong policy key. In a request, status 1 acknowledges the
 * policy (DEVICE = SUCCESS). An unknown code is logged and kept.
 */
public final class PolicyStatus extends CodedStatus {

	public static final PolicyStatus SUCCESS = new PolicyStatus(1, "Success.");
	public static final PolicyStatus DEVICE = SUCCESS;
	public static final PolicyStatus NO_POLICY = new PolicyStatus(2, "There is no policy for this client.");
	public static final PolicyStatus UNKNOWN_TYPE = new PolicyStatus(3, "Unknown PolicyType value.");
	public static final PolicyStatus CORRUPTED = new PolicyStatus(4, "The policy data on the server is corrupted.");
	public static final PolicyStatus WRONG_KEY = new PolicyStatus(5, "The client is acknowledging the wrong policy key.");

	private PolicyStatus(int code, String description) {
		super(code, description);
	}

	public static PolicyStatus fromCode(int code) {
		for (PolicyStatus s : new PolicyStatus[] { SUCCESS, NO_POLICY, UNKNOWN_TYPE, CORRUPTED, WRONG_KEY }) {
			if (s.getCode() == code) {
				return s;
			}
		}
		System.err.println("Unknown Status: " + code);
		return new PolicyStatus(code, "Unknown status.");
	}

	/** Non-numeric text throws NumberFormatException. */
	public static PolicyStatus parse(org.kxml2.kdom.Element node) {
		return fromCode(Integer.parseInt(textOf(node).trim()));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PROVISION;
	}

	@Override
	public String getName() {
		return "Status";
	}
}
