/*
 * Turns the text of an AllowBluetooth element into one of three shared coded values. read takes
 * the first child's text and passes it to parse. parse converts it with Integer.parseInt and
 * passes the integer to fromCode, which maps 0, 1 or 2 through a switch.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class AllowBluetoothPolicy extends CodedStatus implements ProvisionDefaults {
    /**
     * fromCode returns these instances instead of building new ones, so every parsed code of 0, 1
     * or 2 yields one of these three objects.
     */
    public static final AllowBluetoothPolicy DISABLE = new AllowBluetoothPolicy(0, "disable Bluetooth");
    public static final AllowBluetoothPolicy DISABLE_EXCEPT_HANDS_FREE = new AllowBluetoothPolicy(1, "disable Bluetooth, but allow hands-free profile");
    public static final AllowBluetoothPolicy ALLOW = new AllowBluetoothPolicy(2, "allow Bluetooth");

    private AllowBluetoothPolicy(int code, String description) {
        super(code, description);
    }

    /**
     * A code outside 0 to 2, such as 3, is printed to standard error and gives null rather than an
     * exception.
     */
    private static AllowBluetoothPolicy fromCode(int code) {
        AllowBluetoothPolicy policy;
        switch (code) {
            case 0:
                policy = DISABLE;
                break;
            case 1:
                policy = DISABLE_EXCEPT_HANDS_FREE;
                break;
            case 2:
                policy = ALLOW;
                break;
            default:
                System.err.println("Unknown AllowBluetooth: " + code);
                policy = null;
                break;
        }
        return policy;
    }

    /**
     * Non-numeric text, including the "" that read passes when tag.getChildCount() is zero, throws
     * NumberFormatException to the caller instead of returning null.
     */
    static AllowBluetoothPolicy parse(String value) {
        return fromCode(Integer.parseInt(value));
    }

    /**
     * Only the first child is read, and it is cast to String, so a first child that is an element
     * rather than text makes the cast throw ClassCastException.
     */
    public static AllowBluetoothPolicy read(Element tag) {
        return parse(tag.getChildCount() > 0 ? (String) tag.getChild(0) : "");
    }

    /** {@inheritDoc} */
    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    /** {@inheritDoc} */
    @Override
    public String getPolicyName() {
        return "AllowBluetooth";
    }
}
