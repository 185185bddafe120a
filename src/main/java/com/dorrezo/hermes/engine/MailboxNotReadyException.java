/*
 * Checked exception with a fixed message, signalling that the mailbox is not ready.
 */
package com.dorrezo.hermes.engine;

public class MailboxNotReadyException extends Exception
{
  public MailboxNotReadyException()
  {
    super("The mailbox is not ready");
  }
}
