/*
 * Loads a message body in two steps on the handler's thread. A message with what 100 carries a
 * message id and a force flag; handleMessage turns it into an asynchronous query with token 200 on
 * that message's row. The reply comes back as a 200 message, which the superclass dispatches to
 * onQueryComplete. onQueryComplete checks the row against the list selection and re-requests when
 * they differ. Otherwise it starts a BodyLinkifyTask with the decrypted body and marks the message
 * read.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.provision.SecureStorage;
import com.dorrezo.hermes.util.Messages;

/**
 * The {@code AsyncQueryHandler} used to retrieve body content for a message.
 */
class MailBodyQueryHandler extends AsyncQueryHandler {
    /** The owning {@code MailDetailView}. */
    final MailDetailView view;
    
    /**
     * Instantiates a new {@code MailBodyQueryHandler} instance. 
     * @param view the {@code MailDetailView} owning this handler
     * @param resolver the {@code ContentResolver} instance to use
     */
    public MailBodyQueryHandler(MailDetailView view, ContentResolver resolver) {
        super(resolver);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // Ignore requests while a body query result (200) or another load
        // request (100) is still queued.

        if (!hasMessages(200) && !hasMessages(100)) {
            switch ( msg.what ) {
            case 100:
                if (!view.activity.isFinishing()) {
                    // arg1 holds the message id and arg2 equal to 1 forces a reload, as sent by
                    // obtainMessage(100, id, 1) further down.
                    long goToMessage = msg.arg1;
                    boolean forceReload = (msg.arg2 == 1);

                    // Skip a message whose body is already shown, unless a
                    // reload is forced.
                    Long mRunningID = (Long) view.bodyView.getTag();
                    if ((mRunningID != null)
                            && (mRunningID == goToMessage)) {
                        if (!forceReload) {
                            return;
                        }
                    }

                    Uri content = ContentUris.withAppendedId(
                            Messages.messagesUri, goToMessage);
                    
                    // The cookie is the requested id as a Long, read back in onQueryComplete's
                    // error path.
                    startQuery(200, new Long(goToMessage), content, new String[] { 
                            "_id", "body", "body_type", "body_truncated", "read", "message_type", "smime_flags" },
                            null, null, null);
                    // Returning here keeps the 100 message from reaching the superclass, which
                    // only handles its own worker replies.
                    return;
                }
                break;
            default:
                break;
            }
            // Only messages that carry AsyncQueryHandler.WorkerArgs, such as the 200 query reply,
            // are passed on to the superclass. A 100 request that arrives while the activity is
            // finishing ends here.
            if ((AsyncQueryHandler.WorkerArgs) msg.obj != null) {
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // A result that arrives after the activity began finishing is just closed. A null cursor
        // is ignored by both branches.
        if ((cursor != null) && view.activity.isFinishing()) {
            cursor.close();
            return;
        }
        if ((cursor != null) && !view.activity.isFinishing()) {
            try {
                if (view.messageList != null) {
                    long selectedItemId = view.messageList.getSelectedItemId();
                    if (cursor.moveToFirst()) {
                        BodyView webview = view.bodyView;
                       
                        long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
                        // Example: if the query was for message 12 but the user has since selected
                        // 15, a forced request for 15 is sent and this result is dropped.
                        if (selectedItemId != messageId) {
                            // Another message got selected meanwhile: load that one.
                            obtainMessage(100, (int) selectedItemId, 1).sendToTarget();
                        } else {

                            // The body is rebuilt only while the loading indicator shows or
                            // another message is loaded. markRead still runs in both cases.
                            if (webview.isLoadingShown() || webview.getLoadedId() != messageId) {
                                view.setLoadingState(200);
                                view.resetBody();
                                view.bodyTask = new BodyLinkifyTask(view);
                                
                                MailBodyLoadParams params = new MailBodyLoadParams();
                                params.bodyType = cursor.getInt(cursor.getColumnIndex("body_type"));
                                params.messageId = messageId;
                                params.body = SecureStorage.decryptIfEnabled(cursor.getString(cursor.getColumnIndexOrThrow("body")));
                                // getColumnIndexOrThrow makes a missing body, body_truncated or
                                // read column throw into the catch below.
                                params.truncated = (1 == cursor.getInt(cursor.getColumnIndexOrThrow("body_truncated")));
                                params.unread = (0 == cursor.getInt(cursor.getColumnIndexOrThrow("read")));
                                view.bodyTask.execute(new MailBodyLoadParams[] { params } );
                            }
                            
                            view.markRead(messageId);
                        }
                    }
                }
            } catch (Exception e) {
                // Loading failed: reload the current selection, or show an
                // empty body with an error message.
                Long goToMessage = (cookie != null) ? (Long) cookie : -1;
                
                if (view.messageList != null) {
                    long selectedItemId = view.messageList.getSelectedItemId();
                    view.resetBody();
                    // Example: a failure for cookie 12 while 15 is selected sends a forced 100
                    // request for 15. A failure for 15 itself, or with no cookie (-1), shows the
                    // empty body and the toast.
                    if ((goToMessage != -1) && (goToMessage != selectedItemId)) {
                        obtainMessage(100, (int) selectedItemId,
                                1).sendToTarget();
                    } else {
                        view.bodyView.loadData(2, goToMessage, "", true, false);
                        Toast.makeText(view.activity, 
                                view.activity.getString(R.string.error_body_loading),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } finally {
                // The finally closes the cursor on every path through the non-null, not-finishing
                // branch, including after a 100 re-request.
                cursor.close();
            }
        }
    }
}
