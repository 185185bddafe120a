package com.dorrezo.hermes.engine;

import java.util.ArrayList;

/**
 * The ResolveRecipients result for one address: status, address, certificate count and the
 * resolved entries (MessageInfo).
 */
public final class RecipientCert {

    int status;

    String email;

    int count;

    final ArrayList messages = new ArrayList();

    public int getStatus() {
        return status;
    }

    public String getAddress() {
        return email;
    }

    public ArrayList getCertList() {
        return messages;
    }
}
