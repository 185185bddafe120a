/*
 * Sends one stored message identified by rowId. It reads the recipients, subject, body and
 * importance from the messages provider, gathers the rest through MailContract, and queues the
 * message into the outbox folder. When there is no network or provisioning is pending, it only
 * enqueues a send command. Otherwise it sends at once, broadcasting SEND_MAIL_STARTED and then
 * either DONE, deleting the row and announcing folder changes, or FAILED, which enqueues a retry
 * or shows a warning. Exceptions are logged, and the message is enqueued again unless a send
 * result was already returned.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.Messages;

final class SendMailTask implements Runnable {

	final long rowId;

	final Context context;

	SendMailTask(final Context context2, final long rowId2) {
		context = context2;
		rowId = rowId2;
	}

	@Override
	public void run() {
		final ContentResolver cr = context.getContentResolver();
		// The column order fixes the indexes used below: 0 to_message, 1 cc, 2 bcc, 3 subject, 4
		// body, 5 importance.
		final Cursor c = cr.query(ContentUris.withAppendedId(
				Messages.messagesUri, rowId), new String[] {
				"to_message", "cc", "bcc", "subject", "body", "importance" },
				null, null, null);
		// A null cursor or a missing row ends the task with nothing queued or broadcast.
		if (c != null) {
			// Becomes true once sendMessageWithAttachments has returned; after that an exception
			// must not enqueue the message again.
			boolean settled = false;
			try {
				if (c.moveToFirst()) {
					final int sendType = MailContract.getSendingType(context,
							rowId);
					final long targetMessageId = MailContract.getOriginalRid(
							context, rowId);
					final ContentValues[] attachments = MailContract
							.getAttachments(context, rowId);
					final boolean smime = MailContract.isSmime(context, rowId);
					final ContentValues extraValues = MailContract
							.getInlineValues(context, rowId);
					final int flags = MailContract.getFlags(context, rowId);
					final int priority = MailContract.getPriority(context, rowId);
					String signature = null;
					String bodyFieldName = null;
					// With no inline values, signature and bodyFieldName stay null when passed to
					// queueSendMessage.
					if (extraValues != null) {
						signature = extraValues
								.getAsString("inline_meta_data");
						bodyFieldName = extraValues
								.getAsString("mimeType");
					}

					MailContract.queueSendMessage(
							context,
							FolderHelper.getOrCreateOutboxFolder(cr),
							rowId,
							sendType,
							targetMessageId,
							c.getString(0),
							c.getString(1),
							c.getString(2),
							c.getString(3),
							c.getString(4),
							attachments,
							smime,
							c.getInt(5),
							-1L,
							signature,
							bodyFieldName,
							flags, priority);

					// The offline and provision-pending cases both enqueue without any SEND_MAIL
					// broadcast.
					if (!HermesUtils.isNetworkConnected(context)) {
						SyncCommandProcessor.enqueueSendCommand(
								context, rowId);
					} else if (HermesUtils.isProvisionPending(context)) {
						SyncCommandProcessor.enqueueSendCommand(
								context, rowId);
					} else {
						// One Intent carries STARTED and the final broadcast; StatusCode 1 is
						// overwritten by the send result before the second send.
						final Intent intent = new Intent();
						intent.putExtra("StatusCode", 1);
						context.sendBroadcast(intent
								.setAction("com.dorrezo.hermes.intent.action.SEND_MAIL_STARTED"));

						final int nStatus = SyncControllerService
								.sendMessageWithAttachments(context,
										rowId);
						settled = true;
						intent.putExtra("StatusCode", nStatus);

						if (nStatus == 1) {
							context.sendBroadcast(intent
									.setAction("com.dorrezo.hermes.intent.action.SEND_MAIL_DONE"));

							// The row is deleted only after a successful send.
							cr.delete(Messages.messagesUri, "_id=" + rowId, null);
							HermesUtils.sendFolderChangeBroadcasts(context);
						} else {
							context.sendBroadcast(intent
									.setAction("com.dorrezo.hermes.intent.action.SEND_MAIL_FAILED"));

							// Send types 1 and 2 failing with 500 are reported instead of queued again.
							if (sendType == 1
									|| sendType == 2) {
								// For example, sendType 1 with status 500 shows a warning built
								// from getErrorMessage(500) and is not queued again, sendType 1
								// with 503 is queued again, and sendType 3 with 500 is queued
								// again.
								if (nStatus == 500) {
									EventLog
											.logError(
													context,
													SyncControllerService.LOG_TAG,
													"SendMail failed..."
															+ nStatus);
									HermesUtils
											.showWarningNotification(
													context,
													context
															.getString(R.string.noti_sending_failed_title),
													HermesUtils
															.getErrorMessage(
																	context,
																	nStatus));
								} else {
									SyncCommandProcessor
											.enqueueSendCommand(
													context,
													rowId);
								}
							} else {
								SyncCommandProcessor
										.enqueueSendCommand(
												context,
												rowId);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception is logged. If the send attempt did not finish, the message is
				// queued for another attempt. The cursor is still closed in finally.
				Log.e(SyncControllerService.LOG_TAG,
						"Unknown exceptions", e);
				if (!settled) {
					try {
						// A failure while enqueuing is only logged and is not retried here.
						SyncCommandProcessor.enqueueSendCommand(context, rowId);
					} catch (Exception e2) {
						Log.e(SyncControllerService.LOG_TAG,
								"Unknown exceptions", e2);
					}
				}
			} finally {
				c.close();
			}
		}
	}
}
