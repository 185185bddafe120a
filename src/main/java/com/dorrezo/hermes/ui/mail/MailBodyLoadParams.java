package com.dorrezo.hermes.ui.mail;

/**
 * A message body on its way from the query to the body view.
 */
class MailBodyLoadParams {
	public int bodyType;
	public long messageId;
	public String body;
	public boolean truncated;
	public boolean unread;
	public boolean failed;
}
