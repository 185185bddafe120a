/*
 * Shows one S/MIME, EML or bounced (message/rfc822) mail item that another screen opens by intent.
 * onCreate reads the row id, folder kind and NDR/EML flags from the intent, binds the views and
 * fills the header from the messages content provider. onResume opens the intent's content or file
 * URI and hands the stream to a background MessageLoadTask; package helpers then call displayBody,
 * which renders the HTML, stores a plain-text copy for ordinary items and keeps the attachments
 * that the forward action passes to Composer. The row id, folder kind and the isNdr/isEml/noItemId
 * flags are shared by the header, menu and body steps, so parseIntent must run before bindViews
 * and populateHeader.
 */
package com.dorrezo.hermes.smime;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.ui.mail.Composer;
import com.dorrezo.hermes.ui.mail.GestureFilterWebView;
import com.dorrezo.hermes.ui.mail.HtmlTextConverter;
import com.dorrezo.hermes.util.Messages;
import com.dorrezo.hermes.util.ProviderUtils;
import com.dorrezo.hermes.viewer.model.AttachmentList;
import com.dorrezo.hermes.viewer.model.MessageData;
import com.dorrezo.hermes.viewer.ui.AttachmentItem;
import com.dorrezo.hermes.viewer.ui.BodyView;
import com.dorrezo.hermes.viewer.ui.MessageInfoAdapter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

/**
 * View and drawable fields are assigned only in bindViews, which onCreate skips when parseIntent
 * fails, so they stay null in that case.
 */
public class SMimeViewActivity extends LockActivity {
    static final String logTag = SMimeViewActivity.class.getSimpleName();

    /**
     * Set in onResume to whether the account's protocol version compares at or above
     * ProtocolVersion.MIN_VERSION.
     */
    private boolean                     meetsMinVersion = false; // default to false, override later

    private TextView                 subjectView;
    private TextView                 dateView;
    private TextView                 fromView;
    private ImageView            messageIconView;
    private ImageView             flagStatusIcon;
    private ImageView             importanceIcon;

    private ImageView             attachmentIcon;
    private ImageView             signIcon;
    private ImageView             encryptIcon;

    /**
     * Loaded once in bindViews and swapped into flagStatusIcon and importanceIcon by
     * populateHeader according to the row's values.
     */
    private Drawable                 priorityHighIcon;
    private Drawable                 priorityLowIcon;
    private Drawable                 flagIcon;
    private Drawable                 flagCompleteIcon;

    private BodyView                bodyView;
    private LinearLayout           headerLayout;
    /**
     * isDetailShown treats child 0 as the detail state; flipDetail moves between the children with
     * animations that are set for one transition only.
     */
    private ViewSwitcher    detailSwitcher;
    private Animation             pushDownAnimation;
    private Animation             pushUpAnimation;

    private ListView                infoListView;
    private ImageView              dividerIcon;

    /**
     * Shown in onResume while the load task runs; onPause dismisses it through
     * dismissLoadingDialog.
     */
    private ProgressDialog      loadingDialog;

    /**
     * Created in bindViews for itemRowId, then given the from/to/cc strings by populateHeader.
     */
    MessageInfoAdapter     infoAdapter;

    private GestureFilterWebView webView;
    boolean                        initialized = false;

    DateFormat         dateFormat;
    DateFormat         timeFormat;

    /**
     * Created in bindViews; an AsyncTask can execute only once, so onResume starts it only while
     * its status is still PENDING.
     */
    private MessageLoadTask  loadTask;

    /**
     * True when the intent carries no ItemRowId extra; onPrepareOptionsMenu then adds no reply or
     * forward items.
     */
    private boolean                noItemId;
    private Long                   folderRowId;
    /**
     * onCreate sets -1 before parsing the intent; queryMessage returns null for -1, so the header
     * keeps its defaults.
     */
    Long                      itemRowId;

    /**
     * Filled by displayBody when the message has attachments; the forward action sends their file
     * paths to Composer.
     */
    private AttachmentList      attachments;

    // So that we know what type of folder we're viewing
    private int folderKind;

    /**
     * Last path segment of the opened URI; displayBody shows it as the subject when the message
     * has none.
     */
    private String     fileName;

    /**
     * isNdr is set for the NDR action with a message/rfc822 type and isEml for the EML action;
     * either one suppresses the reply menu and the plain-text body update.
     */
    boolean isNdr;
    private boolean isEml;

    NativeSMIME          nativeSmime = new NativeSMIME();

    private AlertDialog dialog;

    /**
     * Holds the last value passed to showErrorCode.
     */
    int lastErrorCode; // for debug.
    /**
     * Cleared by dismissAlertDialog only after a showing dialog has been dismissed.
     */
    AlertDialog my_alertDialog;
    /**
     * Set in onCreate when SignatureInfo finds signed data for this row.
     */
    boolean hasSignatureCert;
    /**
     * Boxed; onCreate sets it to false before displayBody or populateHeader unboxes it.
     */
    Boolean hasSignature;

    // Accessors used by the helper classes of this package.
    static void access$400(SMimeViewActivity activity, MessageData messageData) {
        activity.displayBody(messageData);
    }

    static void access$500(SMimeViewActivity activity, File signedDataFile) {
        activity.saveSignatureCert(signedDataFile);
    }

    /**
     * Passing true returns the switcher to the detail child, false advances to the next one.
     */
    static void access$700(SMimeViewActivity activity, boolean aShown) {
        activity.flipDetail(aShown);
    }

    /**
     * Loads a whole file into memory and returns it as a byte stream; checked I/O exceptions
     * escape through sneakyThrow even though the method declares none.
     */
    static ByteArrayInputStream readFileToStream(String argFile) {
    	try {
    		FileInputStream fis = new FileInputStream(argFile);
    		DataInputStream dis = new DataInputStream(fis);
    		try {
    			// The buffer size comes from available(), the remaining byte count of the file
    			// stream; readFully throws EOFException if fewer bytes arrive, and an empty file
    			// gives an empty stream.
    			int  i = dis.available();
    			byte[]  b = new byte[i];
    			dis.readFully(b);
    			return new ByteArrayInputStream(b);
    		} finally {
    			// The data stream is closed in finally so the file handle is released on success
    			// and on failure.
    			dis.close();
    		}
    	} catch (Throwable t) {
    		// Checked I/O exceptions are passed on unchanged.
    		throw sneakyThrow(t);
    	}
    }//readFileToStream()

    /**
     * Assigned to this activity in onCreate.
     */
    Context context;
    /**
     * Loaded only when parseIntent succeeds.
     */
    private SharedPreferences preferences;


    public void postToUiThread(SMimeViewActivity argSMimeViewActivity) {
        // The runnable is built with this activity but posted on the argument's UI thread, so a
        // worker thread can trigger the missing-certificate dialog.
        argSMimeViewActivity.runOnUiThread( new MissingCertDialogRunnable(this));
    } // postToUiThread()


    /**
     * A dialog that exists but is not showing is neither dismissed nor cleared.
     */
    public void dismissAlertDialog() {
        if (my_alertDialog != null) {
            if (my_alertDialog.isShowing() )
            {
                my_alertDialog.dismiss();
                my_alertDialog = null;
            }
        }
    } // dismissAlertDialog()


    /**
     * Every code is logged and recorded in lastErrorCode, but only -6 produces a message for the
     * user; other codes end silently.
     */
    final void showErrorCode(Context argContext, int errValue) {
        Log.e(logTag,  "SMIME_ERR_Print errValue:" + errValue);
        lastErrorCode = errValue;

        switch (errValue) {
            case -6: // the signature does not match the content
                Toast.makeText(argContext, R.string.smime_signature_invalid, Toast.LENGTH_LONG).show();
            break;

            default:
            break;

        } // switch
    } // showErrorCode()


    /**
     * Reads the certificate text from the file beside the signed data, e.g. /data/msg1 gives
     * /data/msg1.pem, stores it in the signature_cert column of the current row, then deletes the
     * .pem file.
     */
    private  void saveSignatureCert(File signedDataFile) {
         String fname = signedDataFile.getAbsolutePath() + ".pem";
         File  pemFile = new File(fname);
         // A missing file is only logged; the method goes on and readCertificate is still called
         // with the missing file.
         if (!pemFile.exists() ) {
           Log.w(logTag, "Not exist signedDataFile:" +pemFile.getAbsolutePath() );
         } // if
         // The update targets a single row through an "_id IN (...)" clause built from itemRowId.
         StringBuilder where = new StringBuilder();
         long[] itemRowIds = new long[] { itemRowId };

         where.append("_id");
         where.append(" IN (");
         HermesUtils.appendPrimitiveLongs(where, itemRowIds);
         where.append(")");

         String pemData = SignatureInfo.readCertificate( pemFile );
         ContentValues cv = new ContentValues();

         // When readCertificate returns null, the row is left unchanged.
         if (pemData != null) {
            cv.put("signature_cert", pemData);
            getContentResolver().update(
                    Messages.messagesUri,
                    cv,
                    where.toString(),
                    null);
         }
        // The .pem file is deleted whether or not a certificate was stored.
        pemFile.delete();
    } // saveSignatureCert()


    // custom methods
    private void displayBody(MessageData messageData ) {

        // Loads the decoded body as HTML with mailto: as the base URL; package helpers reach this
        // method through access$400 once the load task has parsed the message.
        this.webView.loadDataWithBaseURL("mailto:", messageData.getBody(), "text/html", "utf-8", null);
        // The file name is used only when the message has no subject and populateHeader did not
        // already set one from the provider.
        if (messageData.getSubject()  == null  && this.subjectView.getText().length() == 0) {
            this.subjectView.setText(fileName);
        } // if

        // For ordinary items a plain-text copy of the body is written back for the row; if
        // conversion throws, a toast is shown and an empty string is stored.
        if (!isNdr  && !isEml) {
            String bodyPlain = "";

            try {
                bodyPlain = HtmlTextConverter.toPlainText(this, messageData.getBody());
            } catch (RuntimeException e) {
                Toast.makeText(this, getString(R.string.error_body_loading), Toast.LENGTH_SHORT).show();
            } // try-catch

            long[] itemRowIds = new long[] { itemRowId };

            SyncControllerService.updateItemBody(getApplicationContext(), itemRowIds, bodyPlain);
         } // if

        // When the message has no attachments, the attachments field keeps its earlier value.
        if (messageData.hasAttachments()) {
            Log.e( logTag, "hasAttachment");
            this.attachments            = messageData.getAttachments();
        } // if
        this.attachmentIcon.setVisibility(
                messageData.hasAttachments() ? View.VISIBLE : View.GONE);
        // A new listener is registered on every call.
        messageData.addListener(new AttachmentListListener(this));

        // The sign icon is only ever made visible here, never hidden.
        if (hasSignature) this.signIcon.setVisibility(View.VISIBLE);
    } // displayBody()



    /**
     * Joins the locale's date format and time format with one space.
     */
    private String formatDate(Date date) {
        return new StringBuffer()
                  .append(dateFormat.format(date))
                  .append(" ")
                  .append(timeFormat.format(date))
                  .toString();
    } // formatDate()


    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing() )  loadingDialog.dismiss();
        }
    } // dismissLoadingDialog()


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields are reset before parseIntent so the flags and the -1 row sentinel hold when the
        // intent lacks extras.
        this.initPlaceholder();
        context = this;
        dialog = null;
        hasSignature = false;
        hasSignatureCert = false;
        lastErrorCode=0;
        isNdr        = false;
        isEml      = false;
        itemRowId = -1L;
        my_alertDialog = null;
        this.setContentView(R.layout.eml_main);

        // On failure only a toast is shown; the activity stays open with no views bound.
        if (!parseIntent(this.getIntent())) {
                Toast.makeText(this, R.string.could_not_open_file,
                        Toast.LENGTH_SHORT).show();
        } else {
            this.bindViews();
            this.populateHeader();

            // A signed-data file for this row marks that a signature certificate is available.
            if (SignatureInfo.getSignedDataFile(this, itemRowId.longValue()) != null)  {
                this.hasSignatureCert = true;
            } // if

            preferences = PreferenceManager.getDefaultSharedPreferences(this);

        } // if
    } // onCreate()


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu.NONE is group 0, so the items added below are removed and re-added on each prepare
        // instead of being duplicated.
        menu.removeGroup(0);

        // No reply/forward actions for ndr || eml || noItem
        if (!isNdr  && !isEml && !noItemId) {
            // Folder kind 6 gets no reply or forward items.
            if (6 != folderKind) {
                menu.add(Menu.NONE, MenuConstants.MENU_REPLY, 0, R.string.menu_reply)
                    .setIcon(R.drawable.ic_menu_reply);
                menu.add(Menu.NONE, MenuConstants.MENU_REPLY_ALL, 0, R.string.menu_reply_all)
                    .setIcon(R.drawable.ic_menu_reply_all);
                menu.add(Menu.NONE, MenuConstants.MENU_FORWARD, 0, R.string.menu_forward)
                    .setIcon(R.drawable.ic_menu_forward);
            } // if
            return super.onPrepareOptionsMenu(menu);
        } else {
            return super.onPrepareOptionsMenu(menu);
        } // if
    } // onPrepareOptionsMenu()


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    } // onCreateOptionsMenu()


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // handleMenuItem returns true for every item id, including ids it does not handle.
        super.onMenuItemSelected(featureId, item);
        return handleMenuItem(item);
    } // onMenuItemSelected()


    /**
     * Each action re-queries the current row, builds a Composer intent from its columns and starts
     * it; the cursor is closed once after the switch.
     */
    public boolean handleMenuItem(MenuItem item) {
        Cursor cursor = null;

        switch (item.getItemId()) {
            case MenuConstants.MENU_REPLY:
                 cursor = queryMessage();

                 if ((cursor != null) && cursor.moveToFirst() && !cursor.isBeforeFirst() ) {
                     Intent intent = new Intent(this, Composer.class);
                     intent.setAction(Composer.REPLY_ACTION);
                     intent.putExtra("original_rid", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                     intent.putExtra("Subject", cursor.getString(cursor.getColumnIndex("subject")));

                     long rid = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                     // The reply address prefers reply_to and falls back to from_message; the To
                     // extra is omitted when both are empty.
                     String fromAddress = getFromAddress(rid);

                     if (fromAddress != null && fromAddress.length() > 0) intent.putExtra("To", fromAddress);
                     startActivity(intent);
                 } // if

            break;

            case MenuConstants.MENU_REPLY_ALL:
                 cursor = queryMessage();

                 if ((cursor != null) && cursor.moveToFirst() && !cursor.isBeforeFirst() ) {
                     Intent intent = new Intent(this, Composer.class);
                     intent.setAction(Composer.REPLY_ALL_ACTION);
                     // Reply-all copies to_message and cc unchanged and puts the reply address in
                     // the From extra.
                     intent.putExtra("To", cursor.getString(
                            cursor.getColumnIndexOrThrow("to_message")));
                     long rid = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                     intent.putExtra("From", getFromAddress(rid));
                     intent.putExtra("Cc", cursor.getString(cursor.getColumnIndexOrThrow("cc")));
                     intent.putExtra("Subject", cursor.getString(
                            cursor.getColumnIndexOrThrow("subject")));
                     intent.putExtra("original_rid", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                     startActivity(intent);
                 } // if

            break;

            case MenuConstants.MENU_FORWARD:
                 cursor = queryMessage();

                 if ((cursor != null) && cursor.moveToFirst() && !cursor.isBeforeFirst() ) {
                     Intent intent = new Intent(this, Composer.class);
                     intent.setAction( Composer.ENCRYPTED_FORWARD_ACTION );
                     intent.putExtra("Subject", cursor.getString(
                             cursor.getColumnIndexOrThrow("subject")));
                     intent.putExtra("original_rid", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                     intent.putExtra("importance", cursor.getString(
                             cursor.getColumnIndexOrThrow("importance")));

                     // Paths are each followed by "#attach#", e.g. a and b give
                     // "a#attach#b#attach#"; the extra is left out when no attachments were
                     // loaded.
                     StringBuffer fileNames = new StringBuffer(2048);
                     if (attachments != null) {
                         for (int i = 0; i < attachments.size(); i++) {
                             fileNames.append( attachments.get(i).filePath);
                             fileNames.append("#attach#");
                         } // for
                         intent.putExtra("attachment", fileNames.toString());
                     } // if
                     startActivity(intent);
                } // if
            break;

        } // switch

        if (cursor != null) {
            cursor.close();
        } // if

        return true;
    } // handleMenuItem()


    /**
     * Returns null for row ids of zero or less, a missing row, or a row where both columns are
     * null; otherwise reply_to when it is non-empty, else from_message.
     */
    private String getFromAddress(long aRowId) {
        String fromAddress = null;
        if (aRowId > 0) {
            final Uri messageUri = ContentUris.withAppendedId(
                    Messages.messagesUri, aRowId);
            final Cursor cursor =
                    getContentResolver().query(messageUri, new String[] {
                            "from_message", "reply_to", }, null,
                            null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        fromAddress = cursor.getString(cursor.getColumnIndexOrThrow("reply_to"));
                        if ((fromAddress == null) || (fromAddress.length() <= 0)) {
                            fromAddress = cursor.getString(
                                  cursor.getColumnIndexOrThrow( "from_message"));
                        }
                    } // if
                } finally {
                    cursor.close();
                }
            } // if
        } // if

        return fromAddress;
    } // getFromAddress()


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // After a delete request returns OK, the returned data goes back to this activity's caller
        // with action SMIME_MSG_MOVE and the viewer finishes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.ACTIVITY_REQUEST_DELETE:
                    data.setAction("SMIME_MSG_MOVE");
                    setResult(RESULT_OK, data);
                    finish();
                break;
            } // switch
        } // if
    } // onActivityResult()


    /**
     * Usages:
     * handleMenuItem()
     * populateHeader()
     */
    private Cursor queryMessage() {
        // Returns null when itemRowId is -1; otherwise the caller owns the cursor and must close
        // it.
        Cursor cursor = null;
        if (itemRowId != -1L) {
            cursor = getContentResolver().query(Messages.messagesUri, new String[] {
                    "_id",
                    "folder_type",
                    "display_from",
                    "display_to",
                    "to_message",
                    "from_message",
                    "cc",
                    "bcc",
                    "subject",
                    "body_truncated",
                    "body_type",
                    "date_received",
                    "importance",
                    "info_bits",
                    "sync_dirty",
                    "message_type",
                    "read",
                    "flag_status",
                    "mime_size",
                    "folder_rowid", }, "_id" + "=" + itemRowId, null, null);
        } // if
        return cursor;
    } // queryMessage()


    private void initPlaceholder() {
    } // initPlaceholder()

    /**
     * Relies on bindViews having run, since headerLayout is dereferenced without a null check.
     */
    public void exitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (bodyView != null) bodyView.leaveFullscreen();
        headerLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Mirrors exitFullscreen: it sets the window's fullscreen flag, switches the body view and
     * hides the header.
     */
    public void enterFullscreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (bodyView != null) bodyView.enterFullscreen();
        headerLayout.setVisibility(View.GONE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves fullscreen and is consumed only when the detail child is showing and the
        // body is fullscreen; every other case goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0
                && isDetailShown()) {

            if (!bodyView.isFullscreen()) {
                return super.onKeyDown(keyCode, event);
            } else {
                exitFullscreen();
                return true;
            }
        } else  {
            return super.onKeyDown(keyCode, event);
        } // if

    } // onKeyDown()


    /**
     * Accepts the SMIME view, SMIME-by-EML and NDR actions; it returns false only for the NDR
     * action with a type other than message/rfc822, so an unknown action still returns true with
     * default fields.
     */
    private boolean parseIntent(Intent intent) {

        noItemId = false;
        if ( (intent.getAction() != null) &&
             (intent.getAction().equals(Constants.SMIME_VIEW_ACTION)  || intent.getAction().equals(Constants.SMIME_BY_EML_VIEW_ACTION))) {
            // Any type containing "pkcs" is accepted, e.g. application/pkcs7-mime.
            if (((intent.getType() != null)) && (intent.getType().indexOf("pkcs") >= 0 ) ) {
                if (intent.getAction().equals(Constants.SMIME_BY_EML_VIEW_ACTION))
                    isEml = true;
                else
                    isNdr        = false;

                Log.d(logTag, "intent.getType():" + intent.getType() );
                String itemRowIdStr = intent.getStringExtra(Constants.ITEM_ROWID);
                if (itemRowIdStr != null) {
                        // Long.valueOf throws NumberFormatException for a non-numeric extra; it is
                        // not caught here.
                        itemRowId = Long.valueOf(itemRowIdStr);
                } else {
                    noItemId = true;
                } // if

                String folderKindStr = intent.getStringExtra(Constants.FOLDER_KIND);
                if (folderKindStr != null) {
                    // Without the extra, folderKind keeps its default of 0.
                    folderKind = Integer.valueOf(folderKindStr);
                } // if
            } // if
        } else if ( (intent.getAction() != null) && intent.getAction().equals(Constants.SMIME_NDR_VIEW_ACTION) ) {
               if (( intent.getType() != null ) && Constants.MESSAGE_RFC822.equals(intent.getType())) {
                    isNdr        = true;
               } else {
                    return false;
               } // if

               String itemRowIdStr = intent.getStringExtra(Constants.ITEM_ROWID);
               if (itemRowIdStr != null) {
                    itemRowId = Long.valueOf(itemRowIdStr);
               } else {
                    noItemId = true;
               } // if 

               String folderKindStr = intent.getStringExtra(Constants.FOLDER_KIND);
               if (folderKindStr != null) {
                  folderKind = Integer.valueOf(folderKindStr);
               } // if
        } // if

        return true;
    } // parseIntent()


    public void toggleFullscreen() {
        // Chooses the mode from the body view's current fullscreen state.
        if (!bodyView.isFullscreen()) {
            enterFullscreen();
        } else {
            exitFullscreen();
        } // if
    } // toggleFullscreen()


    final boolean isDetailShown() {
        // Child 0 of the switcher is treated as the detail view.
        return detailSwitcher.getDisplayedChild() == 0;
    } // isDetailShown()


    void flipDetail(boolean aShown) {
        if (aShown) {
            detailSwitcher.setOutAnimation(pushUpAnimation);
            detailSwitcher.showPrevious();
            dividerIcon.setImageResource(R.drawable.ic_spread);
        } else {
            dividerIcon.setImageResource(R.drawable.ic_folding);
            detailSwitcher.setInAnimation(pushDownAnimation);
            detailSwitcher.showNext();
        } // if
        // Animations are cleared after each transition so a later flip animates only if it sets
        // its own.
        detailSwitcher.setInAnimation(null);
        detailSwitcher.setOutAnimation(null);
    } // flipDetail()


    /**
     * Must run after setContentView and parseIntent, because the info adapter is built with
     * itemRowId.
     */
    private void bindViews() {
        this.webView = (GestureFilterWebView) findViewById(R.id.web_view);
        this.bodyView = (BodyView) findViewById(R.id.body_view);

        this.headerLayout = (LinearLayout) findViewById(R.id.detail_header_layout);
        this.detailSwitcher = (ViewSwitcher) findViewById(R.id.detailview_switcher);

        this.pushDownAnimation = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
        this.pushUpAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_out);

        this.flagStatusIcon = (ImageView) findViewById(R.id.is_flag);
        this.importanceIcon = (ImageView) findViewById(R.id.importance);
        this.infoListView = (ListView) findViewById(R.id.message_info_listview);

        this.dividerIcon = (ImageView) findViewById(R.id.divider);
        Resources resources = this.getResources();
        this.priorityHighIcon = resources.getDrawable(R.drawable.ic_mail_list_priority_high);
        this.priorityLowIcon = resources.getDrawable(R.drawable.ic_mail_list_priority_low);

        this.flagIcon = resources.getDrawable(R.drawable.ic_mail_list_flag);
        this.flagCompleteIcon = resources.getDrawable(R.drawable.ic_mail_list_flag_complete);
        // The body view is linked to the web view with a listener for view-mode changes.
        this.bodyView.attach(new ViewModeChangeListener(this), this.webView);

        this.headerLayout.setOnClickListener(new ToggleClickListener(this));

        final DateFormat dateFormat = android.text.format.DateFormat
                .getDateFormat(this);
        this.dateFormat = dateFormat;

        final DateFormat timeFormat = android.text.format.DateFormat
                .getTimeFormat(this);
        this.timeFormat = timeFormat;

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(true);

        // Created once per activity; onResume executes it only while it is still pending.
        loadTask = new MessageLoadTask(this);
        webView.setVerticalScrollBarEnabled(true);

        webView.setWebViewClient(new DetailWebViewClient(this));

        final WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setBlockNetworkImage(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The body view's controls are added at the bottom centre of the body view.
        this.bodyView.addView(this.bodyView.getControlsView(), params);
        settings.setSavePassword(false);

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        // The scale is stored as a string with default "100"; a non-numeric value makes
        // Integer.valueOf throw.
        Integer viewer_scale = Integer.valueOf(shared.getString("viewer_scale", "100"));

        webView.setInitialScale( (int) ErrorMessages.toWebViewScale(viewer_scale.intValue()));

        this.messageIconView = (ImageView) findViewById(R.id.message_icon);

        this.subjectView = (TextView) findViewById(R.id.subject);

        this.dateView = (TextView) findViewById(R.id.date);
        this.fromView = (TextView) findViewById(R.id.from);

        this.attachmentIcon = (ImageView) findViewById(R.id.is_attachment);

        this.signIcon = (ImageView) findViewById(R.id.is_sign);

        this.encryptIcon = (ImageView) findViewById(R.id.is_encrypt);

        // The adapter is tied to the current row id and later gets the header addresses from
        // populateHeader.
        this.infoAdapter = new MessageInfoAdapter(this, itemRowId.longValue());
        infoListView.setAdapter(this.infoAdapter);
        infoListView.setOnItemClickListener(new AttachmentItemClickListener(this));
    } // bindViews()



    /**
     * Without a row the defaults stay: importance 1, flag 0, message type 0 and the current time
     * as the date.
     */
    private void populateHeader() {
        Cursor cursor = null;
        Date date = null;
        String sender = null;
        String subject = null;
        String to = null;
        String cc = null;
        int importance = 1;
        int flagStatus = 0;
        int  messageType = 0;

        date = new Date();
        cursor = queryMessage();
        try {
            if ((cursor != null) && cursor.moveToFirst()) {
                sender = cursor.getString(cursor
                        .getColumnIndexOrThrow("from_message"));
                subject = cursor.getString(cursor
                        .getColumnIndexOrThrow("subject"));
                to = cursor.getString(cursor
                        .getColumnIndexOrThrow("to_message"));
                cc = cursor.getString(cursor
                        .getColumnIndexOrThrow("cc"));
                importance = cursor.getInt(cursor
                        .getColumnIndexOrThrow("importance"));
                flagStatus = cursor.getInt(
                        cursor.getColumnIndexOrThrow("flag_status"));
                messageType = cursor.getInt(
                        cursor.getColumnIndexOrThrow("message_type"));
                date.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("date_received")));
                // Remembers the row's folder_rowid field.
                folderRowId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_rowid"));
            } // if
        } finally {
            if (cursor != null) {
              cursor.close();
            } // if
        } // try-finally

        // A null subject leaves the subject view as it is, which lets displayBody fall back to the
        // file name.
        if (subject != null) {
            this.subjectView.setText( subject);
            this.subjectView.setSelected(true);
        } //  if

        //Now we set a bunch of fields in the header, either from the message
        //or from the defaults above
        if (sender != null) {
            this.fromView.setText(sender );
            this.dateView.setText(formatDate(date) );
        } // if

        // Flag status 1 shows the complete icon, 2 the flag icon, and any other value hides it.
        switch (flagStatus) {
            case 1: {
                this.flagStatusIcon.setVisibility(View.VISIBLE);
                this.flagStatusIcon.setImageDrawable(flagCompleteIcon);
            } break;

            case 2: {
                this.flagStatusIcon.setVisibility(View.VISIBLE);
                this.flagStatusIcon.setImageDrawable(flagIcon);
            } break;

            default: {
                this.flagStatusIcon.setVisibility(View.GONE);
            } break;

        } // switch

        // Importance 1 hides the icon, 2 shows the high drawable and 0 the low one; any other
        // value shows the icon without setting a drawable.
        if (importance == 1) {
            this.importanceIcon.setVisibility(View.GONE);
        } else {
            if (importance == 2) {
                this.importanceIcon.setImageDrawable(priorityHighIcon);
            } else if (importance == 0) {
                this.importanceIcon.setImageDrawable(priorityLowIcon);
            } // if
            this.importanceIcon.setVisibility(View.VISIBLE);
        } // if

        infoAdapter.setFrom(sender);
        infoAdapter.setTo(to);
        infoAdapter.setCc(cc);

        Log.d(logTag, "messageType:" + messageType);

        // Both icons are hidden first; message type 3 shows only the sign icon, and type 2 shows
        // the encrypt icon plus the sign icon when hasSignature is set.
        this.signIcon.setVisibility( View.GONE );
        this.encryptIcon.setVisibility( View.GONE );

        // Folder kind 4 replaces the message icon.
        if (folderKind == 4) {
           messageIconView.setImageResource(R.drawable.ic_list_mail_delete_read);
        } // if

        if  (messageType == 3) {
           this.signIcon.setVisibility( View.VISIBLE );
        } else if  (messageType == 2) {
           this.encryptIcon.setVisibility(View.VISIBLE);
           if (this.hasSignature) {
              this.signIcon.setVisibility( View.VISIBLE );
           } // if
        } // if

    } // populateHeader()


    public void openAttachment(final AttachmentItem attachment) {
        // Opening runs in a background task keyed by the attachment's file path, with
        // AttachmentOpener as the work.
        HermesUtils.startBackgroundTask (
                getApplicationContext(),
                attachment.filePath,
                new AttachmentOpener(this, attachment),
                null);
    } // openAttachment()


    @Override
    protected void onPause() {
      // Dismissing here keeps the progress dialog from outliving the visible activity.
      dismissLoadingDialog();
      super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every resume: the account check comes first, then the content is opened again.
        super.onResume();
        final Intent intent = getIntent();

        if (intent != null) {

            try {
                this.meetsMinVersion = (AccountProvider.getInstance(this)
                        .getProtocolVersion()
                        .compareTo(ProtocolVersion.MIN_VERSION) >= 0) ? true
                        : false;
            } catch (final AccountNotFoundException e) {

                // Start the wizard unless the caller asked not to.
                if ( (intent != null) ? !intent.getBooleanExtra("DON_MOVE_WIZARD",
                      false) : true) {
                    ProviderUtils.startWizardUi(this);
                } // if
                finish();
                return;
            } // try-catch


            InputStream isInputStream = null;
            final Uri contentUri = intent.getData();

            try {

                if (ContentResolver.SCHEME_CONTENT.equals(contentUri.getScheme())) {

                    // For content URIs the name is the part after the last "/", e.g.
                    // "docs/mail.p7m" gives "mail.p7m".
                    isInputStream = getContentResolver().openInputStream(contentUri);
                    String[] path = contentUri.getLastPathSegment().split("/");
                    this.fileName = path[path.length-1];

                } else if (ContentResolver.SCHEME_FILE.equals(contentUri.getScheme())) {

                    // For file URIs the stream reads the local file directly; other schemes leave
                    // the stream null and nothing loads.
                    final String contentFilePath = contentUri.getPath();
                    final File contentFile = new File(contentFilePath);
                    this.fileName = contentFile.getName();
                    isInputStream = new FileInputStream(contentFile);
                    } // if

                    // Only the first resume starts the load; later resumes close the stream they
                    // just opened.
                    if (isLoadPending() && isInputStream != null) {
                      this.loadingDialog.setMessage(getString (R.string.loading_messages));
                      this.loadingDialog.show();
                      this.loadTask.execute(isInputStream);
                  } else if (isInputStream != null) {
                      try {
                          isInputStream.close();
                      } catch (final IOException e) {
                          Log.w(logTag, "close failed", e);
                      } // try-catch
                  } // if

            } catch (final FileNotFoundException e) {
                // A missing file ends the viewer after a short toast.
                Toast.makeText(this, R.string.could_not_open_file,
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                finish();
            } // try-catch

            // The cookie sync manager is started after the load has been set up.
            CookieSyncManager.getInstance().startSync();
        } // if
    } // onResume()


    private boolean isLoadPending() {
        // True only before the task's first execute.
        return ((this.loadTask != null) && (this.loadTask.getStatus() == AsyncTask.Status.PENDING));
    } // isLoadPending()


    @Override
    protected void onDestroy() {
        if (this.loadTask != null) {
            // Cancels with interruption so a running load stops when the activity is destroyed.
            this.loadTask.cancel(true);
            this.loadTask = null;
        } // if

        super.onDestroy();
    } // onDestroy()


    // Applies the configured text and background colors to the loaded page.
    final void applyWebColors() {
        // Reads the configured colors as ints, defaulting to -1 for the background and -16777216
        // for the text.
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);

        int backgroundColor = settings.getInt(
                "webview_background_color",
                -1);

        int textColor = settings.getInt(
                "webview_text_color",
                -16777216);
        // The hex form drops its first two digits, e.g. -1 gives "ffffffff" and then "#ffffff",
        // and -16777216 gives "ff000000" and then "#000000".
        final String htmlTagBG = "#" + Integer.toHexString(backgroundColor).substring(2);
        final String htmlTagText = "#" + Integer.toHexString(textColor).substring(2);

        this.webView.setBackgroundColor(backgroundColor);

        // The script is injected only when either color differs from its default, and it styles
        // only the first body, div and table elements of the page.
        if (backgroundColor != -1
                || textColor != -16777216) {

            this.webView.loadUrl("javascript:(function() { " +
                    "document.getElementsByTagName('body')[0].style.color = '"
                    + htmlTagText + "'; " +
                    "document.getElementsByTagName('body')[0].style.backgroundColor = '"
                    + htmlTagBG + "'; " +
                    "document.getElementsByTagName('div')[0].style.color = '"
                    + htmlTagText + "'; " +
                    "document.getElementsByTagName('div')[0].style.backgroundColor = '"
                    + htmlTagBG + "'; " +
                    "document.getElementsByTagName('table')[0].style.color = '"
                    + htmlTagText + "'; " +
                    "document.getElementsByTagName('table')[0].style.backgroundColor = '"
                    + htmlTagBG + "'; " +
                    "})()");
            // Forces a redraw after the script has changed the page colors.
            this.webView.invalidate();
        } // if
    } // applyWebColors()


    /**
     * Relies on erasure: the cast to T is not checked, so a checked exception leaves without being
     * declared; the RuntimeException return type lets callers write "throw sneakyThrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    } // sneakyThrow()


    /**
     * Item ids that handleMenuItem switches on.
     */
    private static interface MenuConstants {
        public static final int MENU_REPLY       = 5;
        public static final int MENU_REPLY_ALL     = 6;
        public static final int MENU_FORWARD     = 9;

    } // MenuConstants


    /**
     * Intent actions, the MIME type and extra keys read by parseIntent; the row id and folder kind
     * extras arrive as strings.
     */
    private static interface Constants {
        public static final int ACTIVITY_REQUEST_DELETE = 1;
        public static final String MESSAGE_RFC822 = "message/rfc822";
        final static String SMIME_VIEW_ACTION = "com.dorrezo.hermes.intent.action.SMIME_VIEW";
        final static String SMIME_BY_EML_VIEW_ACTION = "com.dorrezo.hermes.intent.action.SMIME_BY_EML_VIEW";
        final static String SMIME_NDR_VIEW_ACTION = "com.dorrezo.hermes.intent.action.SMIME_NDR_VIEW";
        final static String ITEM_ROWID = "ItemRowId";
        final static String FOLDER_KIND = "FolderKind";

    } // Constants

} // smimeviewactivity
