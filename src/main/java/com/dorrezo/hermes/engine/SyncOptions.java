/*
 * Holds send options read once from the active account: whether to save in Sent, and whether the
 * protocol version reaches the smart-reply minimum. If no account exists, both stay false.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

import java.util.UUID;

class SyncOptions {
    private boolean saveInSent = false;
    private boolean smartReplyEnabled = false;

    private static long messageCounter = 0;

    public SyncOptions() {
    }

    public SyncOptions(Context context) {
        try {
            AccountProvider provider = AccountProvider.getInstance(context);
            saveInSent = provider.getBooleanValue("save_in_sent");
            smartReplyEnabled = (provider.getProtocolVersion().compareTo(ProtocolVersion.MIN_SMART_REPLY)
                    >= 0);
        } catch (AccountNotFoundException anf) {
        }
    }

    public boolean isSaveInSent() {
        return saveInSent;
    }

    public boolean isSmartReplyEnabled() {
        return smartReplyEnabled;
    }

    public String generateMessageId() {
        StringBuffer msgId = new StringBuffer();
        msgId.append(UUID.randomUUID().toString());
        msgId.append("-");
        // The suffix cycles from 0 to 998: after 998 is appended, the counter becomes 999 and is
        // reset to 0.
        msgId.append(messageCounter++);
        if (messageCounter == 999) {
            messageCounter = 0;
        }
        return msgId.toString();

    }
}
