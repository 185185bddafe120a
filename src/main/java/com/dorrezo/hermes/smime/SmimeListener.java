package com.dorrezo.hermes.smime;

/**
 * Receives the user's choice when not every recipient of an encrypted message has a certificate
 * (see SmimeNotifier). The argument is the number of recipient certificates written to the cache.
 */
public interface SmimeListener {

	public abstract void onSendNormalMail(int recipientCertCount);

	public abstract void onSendSMimeMail(int recipientCertCount);

	public abstract void onSmimeCancel(int recipientCertCount);
}
