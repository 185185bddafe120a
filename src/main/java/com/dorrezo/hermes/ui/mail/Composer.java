/*
 * Runs the screen for writing, saving and sending one mail message. setupFromIntent picks a
 * prefill step from the launching action: reply, reply-all, forward, encrypted forward, mailto,
 * share, edited draft, meeting reply or meeting response. It then loads any stored draft with its
 * attachments and starts loading the original message. onPause saves the fields as a draft through
 * MailContract.saveMail unless skipSave is set, and remembers the row in draftRid. Sending goes
 * through sendPendingMail, which chooses a send method by action; each packs the fields into an
 * Intent, saves it and starts SyncControllerService. With encryption checked,
 * resolveRecipientCerts starts a certificate lookup, and onRecipientsResolved or onResolveFailed
 * finish it through certCount, failedCerts, unresolved and the notifier callbacks.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.R;
import com.dorrezo.hermes.StorageInfo;
import com.dorrezo.hermes.UnknownActionException;
import com.dorrezo.hermes.engine.AttachmentContract;
import com.dorrezo.hermes.engine.ContactSearchTask;
import com.dorrezo.hermes.engine.ContactUris;
import com.dorrezo.hermes.engine.MailContract;
import com.dorrezo.hermes.engine.MessageInfo;
import com.dorrezo.hermes.engine.RecipientCert;
import com.dorrezo.hermes.engine.ResolveRecipientJob;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.engine.SyncSummary;
import com.dorrezo.hermes.mdm.MdmDataQuery;
import com.dorrezo.hermes.paypal.EmailAddressValidator;
import com.dorrezo.hermes.paypal.util.PayPalUseController;
import com.dorrezo.hermes.smime.NativeSMIME;
import com.dorrezo.hermes.smime.SmimeNotifier;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.RecipientDropdownAdapter;
import com.dorrezo.hermes.ui.calendar.meeting.MeetingResponseSender;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.ProviderUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * One compose session per activity instance. It is its own dismiss listener so that closing the
 * S/MIME-disabled confirm dialog can finish the screen. Its SmimeListener callbacks
 * (onSendNormalMail, onSendSMimeMail, onSmimeCancel) either continue a pending send or drop the
 * certificate cache files it wrote.
 */
public class Composer extends LockActivity implements DialogInterface.OnDismissListener,com.dorrezo.hermes.smime.SmimeListener {

	public static final String TAG = Composer.class.getSimpleName();

	/**
	 * Built from the package name, so every action below reads "<package>.intent.<suffix>". Moving
	 * the class to another package changes all of these strings, and any sender that hard-codes
	 * them stops matching.
	 */
	private static final String INTENT_PREFIX = Composer.class.getPackage().getName() + ".intent";

	/**
	 * setupFromIntent has no branch for this action and handles it with the default
	 * prefillFromSendIntent. saveDraft and sendPendingMail treat it as normal mail.
	 */
	public static final String FEEDBACK_ACTION = INTENT_PREFIX + ".feedback";

	public static final String NORMAL_MESSAGE_ACTION = INTENT_PREFIX + ".normal_message";
	public static final String FORWARD_ACTION = INTENT_PREFIX + ".forward";
	public static final String REPLY_ACTION = INTENT_PREFIX + ".reply";

	public static final String REPLY_ALL_ACTION = INTENT_PREFIX + ".reply_all";
	public static final String EVENT_LOG_ACTION = INTENT_PREFIX + ".event_log";
	public static final String EDIT_MESSAGE_ACTION = INTENT_PREFIX + ".edit_message";
	public static final String MEETING_RESPONSE_ACTION =INTENT_PREFIX + ".meeting_response_message";
	public static final String EVENT_LOG_ATTACH_ACTION =INTENT_PREFIX + ".event_log_attach";

	public static final String ENCRYPTED_FORWARD_ACTION=INTENT_PREFIX + ".encrypted_forward";

	/**
	 * These aliases are the same String objects as the actions above, so equals checks against
	 * either name give the same result.
	 */
	public static final String ACTION_COMPOSE = NORMAL_MESSAGE_ACTION;
	public static final String ACTION_REPLY = REPLY_ACTION;
	public static final String ACTION_REPLY_ALL = REPLY_ALL_ACTION;
	public static final String ACTION_FORWARD = FORWARD_ACTION;
	public static final String ACTION_EDIT_OUTBOX = EDIT_MESSAGE_ACTION;
	public static final String ACTION_MEETING_RESPONSE = MEETING_RESPONSE_ACTION;
	private static final Pattern HTTP_PATTERN = Pattern.compile("(?i)http|https://");

	static final Object LOCK = new Object();

	static boolean sBusy = false;
	EditText fullscreenEdit;
	EditText bodyView;
	private ResourceCursorAdapter recipientAdapter;
	private EmailAddressValidator addressValidator;
	ImageButton addToButton;
	ImageButton addCcButton;
	ImageButton addBccButton;

	private Spinner prioritySpinner;

	private CheckBox signCheck;
	private CheckBox encryptCheck;
	private LinearLayout smimeLayout;

	private Button sendButton;

	/**
	 * Row id returned by the last saveDraft. Once it is positive, saveDraft and the send methods
	 * pass it to MailContract.saveMail instead of the intent's item_rid, so later pauses and the
	 * final send reuse the row the first draft save got.
	 */
	private long draftRid;

	/**
	 * Set by addSelfToBcc. sendPendingMail adds the account address to Bcc only while this is
	 * false; setupFromIntent resets it after showCcBcc may have set it.
	 */
	private boolean selfAdded = false;

	private CharSequence extraText;
	private AlertDialog confirmDialog;

	/**
	 * Outcome of confirmDialog. showSmimeDisabledDialog sets it to BUTTON_NEGATIVE before showing,
	 * and only the OK button or onResume switch it to BUTTON_POSITIVE. onDismiss finishes the
	 * activity for any other value.
	 */
	int dialogResult;

	private AlertDialog mdmDialog;

	LinearLayout attachmentLayout;
	private String replyPrefix;
	private String fwPrefix;
	/**
	 * Raw Vector of AttachmentItem, in the order rows were added to attachmentLayout. The size
	 * limit (totalAttachmentSize), the duplicate check (isAttached) and buildAttachmentValues all
	 * scan it, and a row's delete icon removes its item from here.
	 */
	Vector attachments;

	ImageView originalBar;

	GestureFilterWebView originalBody;

	private RelativeLayout fullscreenLayout;

	private CheckBox attachMsgCheck;
	LinearLayout attachMsgRow;

	private Button showDownButton;
	private Button showUpButton;

	private ImageButton editHtmlButton;

	private ImageButton fullscreenButton;
	private ImageButton defaultScreenButton;
	private boolean skipLicenseCheck;
	/**
	 * One-shot flag read by onPause: when true, the next pause skips the draft save and resets it
	 * to false. It is set by discard, by launching the attachment picker (so leaving for the
	 * picker does not save), after each send, and while the confirm dialog is up.
	 */
	boolean skipSave = false;

	private Dialog attachTypeDialog = null;

	private boolean confirmShown = false;
	private boolean meetingResponse = false;
	/**
	 * Together with attachMsgCheck, this decides whether forward and reply saves use the forward
	 * or reply save actions and append the original message header text, or fall back to the
	 * normal save action.
	 */
	boolean includeOriginal = true;
	/**
	 * Current layout mode as set by setViewMode: 0 is the normal compose form, 1 shows only the
	 * original body, 2 shows only the fullscreen editor. Any nonzero mode strips the options menu,
	 * and the back key returns to mode 0.
	 */
	private int viewMode = 0;
	View.OnFocusChangeListener recipientFocusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				String inputStr = ((EditText) v).getText().toString();
				String[] allInputStr = TextUtils.split(inputStr, ",");
				for (int i = 0; i < allInputStr.length; ++i) {
					String[] tmpStr = TextUtils.split(allInputStr[i].trim(), "<");
					if (tmpStr.length == 1 && allInputStr[i].trim().length() != 0) {
						String str = allInputStr[i] + "<" + allInputStr[i] + ">";
						inputStr = inputStr.replace(allInputStr[i], str);
					}
				}
				((EditText) v).setText(inputStr);
			}
		}
	};

	/**
	 * The focused view is an attachment row, and its tag is that row's delete icon (the last
	 * setTag in addAttachmentView). The icon is visible only while the row has focus.
	 */
	View.OnFocusChangeListener attachFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(final View focusedView, boolean hasFocus) {
			if (hasFocus == true) {
				ImageView bottomImg = (ImageView) focusedView.getTag();
				bottomImg.setVisibility(View.VISIBLE);
			} else {
				ImageView bottomImg = (ImageView) focusedView.getTag();
				bottomImg.setVisibility(View.INVISIBLE);
			}
		}
	};

	private final View.OnClickListener addClick = new ShowSearchSourceListener(this);

	private final View.OnClickListener sendClick = new SendClickListener(this);

	/**
	 * skipSave is set first because finish() leads to onPause, which would otherwise store the
	 * message as a draft. When the screen edits an outbox message, the caller gets RESULT_OK with
	 * discard=true.
	 */
	private final View.OnClickListener discardClick = new View.OnClickListener() {
		public void onClick(View v) {
			skipSave = true;

			if (bodyView.getText().toString().length() == 0) {
				bodyView.setText(" ");
			}
			if (getIntent().getBooleanExtra("is_outbox_message", false)) {
				Intent intent = new Intent();
				intent.putExtra("discard", true);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	};

	/**
	 * Copies the body into the fullscreen editor with the cursor at the end, then switches to mode
	 * 2. Text flows back only through defaultScreenClick; the back key goes through onKeyDown,
	 * which changes the mode without copying.
	 */
	private View.OnClickListener fullscreenClick = new View.OnClickListener() {
		public void onClick(View v) {
			String bodyText = bodyView.getText().toString();
			fullscreenEdit.setText(bodyText);
			fullscreenEdit.setSelection(bodyText.length());
			setViewMode(2);
			fullscreenEdit.requestFocus();
		}
	};

	private View.OnClickListener defaultScreenClick = new View.OnClickListener() {
		public void onClick(View v) {
			bodyView.setText(fullscreenEdit.getText().toString());
			setViewMode(0);
			InputMethodManager ims = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
			ims.hideSoftInputFromWindow(bodyView.getWindowToken(), 0);
		}
	};

	/**
	 * Opens the file_path extra in an external HTML editor. setDataAndType is the call that takes
	 * effect, because Intent.setType clears any data that was set before it. If no activity can
	 * handle the intent, a toast is shown instead.
	 */
	private View.OnClickListener editHtmlClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(getIntent().getStringExtra("file_path")));
			intent.setType("text/html");
			intent.setDataAndType(Uri.parse(getIntent().getStringExtra("file_path")), "text/html");
			try {
				startActivity(intent);

			} catch (ActivityNotFoundException e) {
				String failInfo = getResources().getString(R.string.attachment_open_failed);
				Toast.makeText(Composer.this, failInfo, Toast.LENGTH_LONG).show();

			}
		}
	};

	/**
	 * showDownClick reveals the original message body and swaps the expand button for the collapse
	 * button; showUpClick below does the reverse.
	 */
	private View.OnClickListener showDownClick = new View.OnClickListener() {
		public void onClick(View view) {
			showUpButton.setVisibility(View.VISIBLE);
			showDownButton.setVisibility(View.GONE);
			originalBody.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener showUpClick = new View.OnClickListener() {
		public void onClick(View view) {
			showUpButton.setVisibility(View.GONE);
			showDownButton.setVisibility(View.VISIBLE);
			originalBody.setVisibility(View.GONE);
		}
	};

	/**
	 * registerSearchReceiver registers this in onResume and onPause unregisters it.
	 * searchReceiverRegistered makes sure it is unregistered only after a successful register.
	 */
	private final BroadcastReceiver searchReceiver = new ComposerReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!com.dorrezo.hermes.util.Accounts.hasActiveAccount(getContentResolver())) {
			ProviderUtils.startWizardUi(this);
			this.finish();
			return;
		}
		setupFromIntent();
	}

	/**
	 * initViews must run first because every prefill step writes into the views it looks up. The
	 * lists and the notifier are created before the branch because later steps use them. The flag
	 * stays false only for the three meeting actions, and for those the body cursor is moved to
	 * the start after loading.
	 */
	final void setupFromIntent() {
		boolean action = false;
		initViews();
		initSmimeChecks();
		attachments = new Vector();
		Intent intent = getIntent();
		String Intentaction = intent.getAction();
		skipLicenseCheck = false;
		recipientAddresses = new ArrayList();
		failedCerts = new ArrayList();
		unresolved = new ArrayList();
		smimeNotifier = new SmimeNotifier(this);
		// The existing Javadoc names an ACTION_REPLY, but this branch tests REPLY_ACTION, the same
		// string. prefillReply takes the To field as given rather than computing it from the
		// original sender.
		if (REPLY_ACTION.equals(Intentaction)) {
			/**
			 * Handle ACTION_REPLY by filling in the recipient.
			 */
			prefillReply();
			bodyView.requestFocus();
			action = true;
		} else if (REPLY_ALL_ACTION.equals(Intentaction)) {
			prefillFromExtras();
			bodyView.requestFocus();
			action = true;
		} else if ("com.dorrezo.hermes.intent.action.MEETING_REPLY_ALL".equals(Intentaction)) {
			prefillReplyAll();
			bodyView.requestFocus();
		} else if ("com.dorrezo.hermes.intent.action.MEETING_REPLY".equals(Intentaction)) {
			prefillReply();
			bodyView.requestFocus();
		} else if (MEETING_RESPONSE_ACTION.equals(Intentaction)) {
			prefillTo();
			bodyView.requestFocus();
			meetingResponse = true;
		} else if (FORWARD_ACTION.equals(Intentaction)) {
			action = true;
			prefillForward();
		} else if (ENCRYPTED_FORWARD_ACTION.equals(Intentaction)) {
			prefillEncryptedForward();
			action = true;
		} else if (Intent.ACTION_SENDTO.equals(Intentaction) || Intent.ACTION_VIEW.equals(Intentaction)) {
			handleMailtoIntent();
			subjectView.requestFocus();
			action = true;
		} else if (Intent.ACTION_SEND.equals(Intentaction)) {
			// The boolean from tryAddAttachment is ignored here. A single shared file that is too
			// large only shows the limit dialog, and the recipient extras are still applied.
			tryAddAttachment((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM), 0);
			prefillRecipientExtras();
			action = true;
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(Intentaction)) {
			// Attachments are added in order until tryAddAttachment returns false, meaning the
			// next one would exceed the size limit; later URIs are then dropped. Any exception,
			// including a null extras bundle, is logged, which also skips prefillRecipientExtras.
			Bundle extras = intent.getExtras();
			try {

				if (extras.containsKey(Intent.EXTRA_STREAM)) {
					ArrayList<Parcelable> uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
					if (uris == null) {
						// just keep going
					} else {
						for (Parcelable p : uris) {
							if (!tryAddAttachment((Uri) p, 0)) {
								break;
							}
						}
					}
				}
				prefillRecipientExtras();
			} catch (Exception e) {
				e.printStackTrace();
			}
			action = true;
		} else if (EVENT_LOG_ACTION.equals(Intentaction)) {
			prefillFromSendIntent();
			subjectView.requestFocus();
			action = true;
		} else if (EVENT_LOG_ATTACH_ACTION.equals(Intentaction)) {
			prefillFromSendIntent();
			subjectView.requestFocus();
			this.skipLicenseCheck = true;
			action = true;
		} else {
			// handle other action
			// new action also should be handled in method
			// sendPendingMail( ), saveDraft( )
			prefillFromSendIntent();
			action = true;
		}

		// extraText is read after the branch so that loadItemData can append it to whatever body
		// the prefill step left.
		extraText = getExtraText(getIntent());
		loadItemData();
		startLoadOriginal();
		if (!action) {
			bodyView.setSelection(0);
		}

		selfAdded = false;
		// Cc and Bcc are revealed when a prefill put text in them. showCcBcc may also add the
		// account address to Bcc.
		if (ccView.length() > 0 || bccView.length() > 0)
			showCcBcc();
		// Both progress dialogs exist from the start. showCertProgress and showVerifyProgress
		// later replace them with fresh instances.
		createCertProgress();
		createVerifyProgress();
	}

	private void parseMailto(String mailtoString) {
		int end = mailtoString.indexOf("?");
		int start = "mailto".length() + 1;

		try {
			// Extract the recipient's email address from the mailto URI if there's one.
			String recipient = (end == -1) ? decodeUrl(mailtoString.substring(start)) : decodeUrl(mailtoString.substring(start, end));
			if (!TextUtils.isEmpty(recipient)) {
				toView.append(recipient);
				toView.append(",");
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage() + " while decoding '" + mailtoString + "'");
		}

		// Read params from mailto URI.
		Uri uri = Uri.parse("foo://" + mailtoString);
		String cc = uri.getQueryParameter("cc");
		if (!TextUtils.isEmpty(cc)) {
			ccView.append(cc);
			ccView.append(",");
		}
		String bcc = uri.getQueryParameter("bcc");
		if (!TextUtils.isEmpty(bcc)) {
			bccView.append(bcc);
			bccView.append(",");
		}
		// Read param from mailto URI.
		List<String> subjectList = uri.getQueryParameters("subject");
		// Only the first subject and body values are used. They replace the field text, whereas cc
		// and bcc are appended after any recipient extras already present.
		if (subjectList.size() > 0) {
			subjectView.setText(subjectList.get(0));
		}
		// Read param from mailto URI.
		List<String> bodyList = uri.getQueryParameters("body");
		if (bodyList.size() > 0) {
			bodyView.setText(bodyList.get(0));
		}
	}

	/**
	 * Decodes %XX escapes as UTF-8 and turns '+' into a space. A malformed escape throws
	 * IllegalArgumentException, which parseMailto does not catch but handleMailtoIntent does.
	 */
	private String decodeUrl(String url) throws UnsupportedEncodingException {
		return URLDecoder.decode(url, "UTF-8");
	}

	/**
	 * Builds a reply-all. When the original sender's address, lowercased, equals the account
	 * address, the message came from this account: To and Cc are copied as they were. Otherwise To
	 * becomes the sender, and Cc becomes the original To plus Cc with the sender and the account
	 * removed by buildRecipientList.
	 */
	private void prefillFromExtras() {
		Intent intent = getIntent();
		String intentFrom = intent.getStringExtra("From");
		String intentTo = intent.getStringExtra("To");
		String intentCc = intent.getStringExtra("Cc");

		ContentValues accountValues = com.dorrezo.hermes.util.Accounts.getActiveAccountValues(getContentResolver(), new String[] { "email_address" });

		String accountAddress = null;
		if (accountValues != null) {
			accountAddress = accountValues.getAsString("email_address");
		}

		String replyToAddrStr = null;
		Address[] replyTo = Address.parse(intentFrom);
		if (replyTo.length != 0) {
			replyToAddrStr = replyTo[0].getAddress().toLowerCase();
		}

		if (accountAddress != null && TextUtils.equals(replyToAddrStr, accountAddress)) {
			toView.setText(intentTo);

			if (!TextUtils.isEmpty(intentTo)) {

				toView.append(",");
			}
			ccView.setText(intentCc);

			if (!TextUtils.isEmpty(intentCc)) {

				ccView.append(",");
			}

		} else {
			toView.setText(intentFrom);
			if (intentFrom != null && intentFrom.length() > 0) {
				toView.append(",");
			}

			StringBuffer buff = new StringBuffer();
			if (!TextUtils.isEmpty(intentTo)) {
				buff.append(intentTo);
				buff.append(",");
			}
			if (!TextUtils.isEmpty(intentCc)) {
				buff.append(intentCc);
				buff.append(",");
			}

			String intentToCc = buff.toString();
			// With neither To nor Cc in the original, this returns before the subject is filled
			// in, so the subject stays empty in that case.
			if (TextUtils.isEmpty(intentToCc)) {
				return;
			}
			String ccString = buildRecipientList(intentToCc, replyToAddrStr, accountAddress);
			ccView.setText(ccString);
		}

		try {
			String intentSubject = intent.getStringExtra("Subject");

			StringBuffer subjectBuff = new StringBuffer();
			// Example: with a reply prefix of "Re", the subject "RE: Plans" becomes "Re: Plans",
			// because stripPrefix removes one known prefix before the new one is added.
			subjectBuff.append(replyPrefix).append(": ");
			subjectBuff.append(stripPrefix(intentSubject));
			String rePrefix = subjectBuff.toString();
			subjectView.setText(rePrefix);
		} catch (NullPointerException e) {
			// displaying the subject is nice, but it's not worth crashing for
		}

	}

	private HashMap parseAddressMap(String addressStr) {
		HashMap<String, String> result = new HashMap<String, String>();
		Rfc822Tokenizer tokenizer = new Rfc822Tokenizer();
		int tokenStart;
		if (!TextUtils.isEmpty(addressStr)) {
			int lastPosition = addressStr.length();
			do {
				tokenStart = tokenizer.findTokenStart(addressStr, lastPosition);
				CharSequence token = addressStr.subSequence(tokenStart, tokenizer.findTokenEnd(addressStr, tokenStart));
				Address[] addressSet = Address.parse(token.toString());
				if (addressSet.length != 0) {
					String ad = addressSet[0].getAddress().toLowerCase();
					result.put(ad, token.toString());
				}
				lastPosition = tokenStart;
			} while (lastPosition > 0);
		}

		return result;
	}

	@Override
	protected void onPause() {
		// Drafts are saved only while an account is active, and never for meeting responses. The
		// toast appears on every saved pause, including the one caused by finish() after a discard
		// is declined.
		boolean accountHasActivatedSync = com.dorrezo.hermes.util.Accounts.hasActiveAccount(getContentResolver());
		if (accountHasActivatedSync) {
			if (!skipSave && !meetingResponse) {
				saveDraft();
				Toast.makeText(this, getString(R.string.mail_save_draft), Toast.LENGTH_SHORT).show();
			} else {
				skipSave = false;

			}
		}
		if (attachTypeDialog != null && attachTypeDialog.isShowing()) {
			attachTypeDialog.dismiss();
		}

		// Cancelling the original-body loader and stopping the notifier here keeps background work
		// from touching this activity after it leaves the foreground; onResume does not restart
		// either.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		smimeNotifier.stop();
		if (searchReceiverRegistered) {
			unregisterReceiver(searchReceiver);
			searchReceiverRegistered = false;
		}
		super.onPause();
	}

	private CharSequence getExtraText(Intent intent) {
		return intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if ((confirmDialog == dialog) && (dialogResult != AlertDialog.BUTTON_POSITIVE)) {
			skipSave = true;
			finish();
		}
		confirmShown = false;
	}

	private void showSmimeDisabledDialog() {
		// confirmShown keeps repeated onResume calls from stacking dialogs. skipSave stays true
		// while the dialog is up so a pause in that state saves nothing; the OK handler sets it
		// back to false.
		if (!confirmShown) {

			confirmDialog = new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title).setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.popup_enter_mailview_with_disabled_sync).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialogResult = AlertDialog.BUTTON_POSITIVE;
							skipSave = false;
							dialog.dismiss();
						}
					}).setNegativeButton(android.R.string.cancel, null).create();
			dialogResult = DialogInterface.BUTTON_NEGATIVE;
			confirmDialog.setOnDismissListener(this);
			confirmDialog.show();
			skipSave = true;
			confirmShown = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean enableSmime;

		final boolean accountHasActivatedSync = com.dorrezo.hermes.util.Accounts.hasActiveAccount(this.getContentResolver());
		// The license check is skipped only for EVENT_LOG_ATTACH_ACTION, which sets
		// skipLicenseCheck in setupFromIntent. Finishing here returns before
		// registerSearchReceiver, which is why onPause checks searchReceiverRegistered.
		if (skipLicenseCheck == false && PayPalUseController.verifyLicense(this) == false) {
			finish();
			return;
		}

		registerSearchReceiver();

		if (accountHasActivatedSync == true) {
			// When sync for this folder kind is off, a device-managed account with mail sync
			// status 0 gets the MDM dialog and everything else gets the confirm dialog. When sync
			// is on again and the confirm dialog is still up, it is dismissed as if OK had been
			// pressed, so onDismiss keeps the screen open.
			enableSmime = FolderKinds.isSyncEnabled(getContentResolver(), 2);
			if (enableSmime == false) {
				boolean hasMdmAccount = MdmDataQuery.hasSyncRecord(this);
				if (hasMdmAccount == true && MdmDataQuery.getEmailSyncStatus(this) == 0) {
					showMdmDisableDialog();
				} else {
					showSmimeDisabledDialog();
				}

			} else {
				if (confirmShown) {

					dialogResult = AlertDialog.BUTTON_POSITIVE;
					skipSave = false;
					confirmDialog.dismiss();
				}
			}
			updateSmimeSection();
		} else {
			ProviderUtils.startWizardUi(this);
			finish();
		}
	}

	/**
	 * Both OK and cancel finish the screen. skipSave is not set here, so the onPause that follows
	 * still saves a draft.
	 */
	private void showMdmDisableDialog() {
		mdmDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.mdm_popup_title)).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(getString(R.string.mdm_mail_sync_disable_popup_msg)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						dialog.dismiss();
					}
				}).setCancelable(true).create();

		mdmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		mdmDialog.show();
	}

	/**
	 * Recipient and subject extras are applied first; parseMailto then appends mailto recipients
	 * after them and replaces subject and body if the URI carries them. Any exception from parsing
	 * is swallowed and the form keeps whatever was filled in so far.
	 */
	private void handleMailtoIntent() {
		prefillRecipientExtras();
		try {
			String inputStr;
			if (getIntent().getData() != null) {
				inputStr = getIntent().getData().toString();
				Uri uri = getIntent().getData();
				if (uri != null) {
					String scheme = uri.getScheme();
					if ("mailto".equalsIgnoreCase(scheme)) {
						parseMailto(inputStr);
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Initializes the compose UI from the intent that is used to start Composer.
	 */
	private void prefillFromSendIntent() {
		// Reads the "To", "Subject" and lowercase "body" extras and appends each to its field
		// rather than replacing it.
		Intent i = getIntent();
		if (i != null) {
			String to = i.getStringExtra("To");
			if (to != null) {
				toView.append(to);
			}

			String subject = i.getStringExtra("Subject");
			if (subject != null) {
				subjectView.append(subject);
			}

			String body = i.getStringExtra("body");
			if (body != null) {
				bodyView.append(body);
			}
		}
	}

	/**
	 * Only new messages get a signature (loadItemData calls this when there is no item_rid). The
	 * cursor moves to the start so the user types above the two blank lines and the signature.
	 */
	private void appendSignature() {
		String signature = getSignature();
		if (signature != null && signature.length() > 0) {
			bodyView.append("\n\n");
			bodyView.append(signature);
			bodyView.setSelection(0);
		}
	}

	/**
	 * Prepares the options menu.
	 * 
	 * @param menu
	 *            The options menu in which you place your items.
	 * 
	 * @return You must return true for the menu to be displayed; if you return false it will not be shown.
	 * 
	 * @see #onMenuItemSelected
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Android calls this each time the menu is about to show, so the items added last time are
		// cleared first. Item 1 opens the attachment type dialog and item 2 reveals Cc and Bcc; in
		// the fullscreen and original-body modes the menu stays empty.
		menu.removeGroup(Menu.NONE);

		if (viewMode != 0) {
			return super.onPrepareOptionsMenu(menu);
		}

		// Add menu items if the message is unsaved and is therefore mutable
		if (!meetingResponse) {
			menu.add(Menu.NONE, 1, 0, R.string.attachment_title_add).setIcon(R.drawable.ic_menu_attachments);
		}
		MenuItem mi = menu.add(Menu.NONE, 2, 0, R.string.menu_add_cc_bcc).setIcon(R.drawable.ic_menu_add_cc_bcc);
		if (ccLayout.getVisibility() == View.VISIBLE) {
			// visibility of Cc field changes when the user clicks "Add Cc/Add
			// Bcc"
			mi.setEnabled(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Processing when any menu item is selected.
	 * 
	 * @param featureId
	 *            The panel that the menu is in.
	 * @param item
	 *            The item that was selected.
	 * @return boolean Return false to allow normal menu processing to proceed, true to consume it here.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1: {
			// Attaching needs at least 7,340,032 bytes (7 × 1024 × 1024) of free storage;
			// otherwise only a warning is shown and the picker never opens.
			if (StorageInfo.getFreeSpace() < 7340032L) {
				AlertDialog dialog = new AlertDialog.Builder(Composer.this).setTitle(R.string.composer_low_storage_space_warning)
						.setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.composer_low_storage_space_message)).setPositiveButton(android.R.string.ok, null)
						.create();

				dialog.show();
			} else {
				showDialog(100);
			}
			break;
		}
		case 2:
			showCcBcc();
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		getApplicationContext();
		Dialog dialog;
		switch (id) {

		case 100:
			if (attachTypeDialog == null) {
				attachTypeDialog = new Dialog(this);
			}
			dialog = attachTypeDialog;
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			attachTypeDialog.setContentView(R.layout.attachments_type);
			ImageView image = (ImageView) attachTypeDialog.findViewById(R.id.attment_image);
			ImageView video = (ImageView) attachTypeDialog.findViewById(R.id.attment_video);
			ImageView audio = (ImageView) attachTypeDialog.findViewById(R.id.attment_audio);
			ImageView etc = (ImageView) attachTypeDialog.findViewById(R.id.attment_etc);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAttachmentPicker("image/*");

				}

			});
			video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAttachmentPicker("video/*");

				}

			});
			audio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAttachmentPicker("audio/*");

				}

			});
			etc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					startAttachmentPicker("*/*");

				}

			});

			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The picker's result returns with request code 4 to onActivityResult. Switching
	 * focusableInTouchMode off and on makes a focused text field give up focus. skipSave is set so
	 * the pause caused by leaving for the picker does not save a draft.
	 */
	void startAttachmentPicker(String mimeTypes) {
		if (attachTypeDialog != null && attachTypeDialog.isShowing()) {
			attachTypeDialog.dismiss();
		}
		final View focusedView = getCurrentFocus();
		if (focusedView != null && focusedView instanceof EditText) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((EditText) focusedView).setFocusableInTouchMode(false);
					((EditText) focusedView).setFocusableInTouchMode(true);
				}
			});
		}
		// Launch picker to choose an attachment
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType(mimeTypes);
		startActivityForResult(Intent.createChooser(i, null), 4);

		skipSave = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
		case 1:
		case 2:
			if (resultCode == Activity.RESULT_OK && data != null) {

				ArrayList result = data.getExtras().getStringArrayList("email_addr");

				String emailStr = "";
				for (int i = 0; i < result.size(); i++) {
					if (TextUtils.isEmpty(emailStr)) {
						if (i == 0) {
							emailStr = emailStr + (String) result.get(i) + ",";
						} else {
							emailStr = emailStr + " " + (String) result.get(i) + ",";
						}
					} else {
						emailStr = emailStr + " " + (String) result.get(i) + ",";
					}
				}

				appendRecipients(emailStr, requestCode);
			}
			break;
		case 4:
			if (resultCode == RESULT_OK && data != null) {
				addAttachmentUri(data.getData(), 0);
			}
			break;

		case 5:
		case 6:
		case 7:
			if (resultCode == Activity.RESULT_OK && data != null) {
				appendRecipients(data.getStringExtra("keySelectItem"), requestCode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Scan the toView/ccView/bccView EditText field for ill-formatted entries.
	 * 
	 * @return true if there are no bad addresses or the field is empty, otherwise it returns false.
	 */
	final boolean validateRecipients() {
		Editable editable;
		editable = toView.getText();
		Rfc822Tokenizer tok = new Rfc822Tokenizer();
		if (editable != null) {
			int end = editable.length();
			while (end > 0) {
				final int start = tok.findTokenStart(editable, end);
				final int tokenEnd = tok.findTokenEnd(editable, start);

				String str = editable.subSequence(start, tokenEnd).toString();
				str = str.replace("\n", " ");

				if (TextUtils.isEmpty(str)) {
					editable.replace(start, end, "");
				} else if (!addressValidator.isValid(str)) {
					toView.requestFocus();
					toView.setSelection(start, tokenEnd);
					return false;
				}
				end = start;
			}
		}

		editable = ccView.getText();
		if (editable != null) {
			int end = editable.length();
			while (end > 0) {
				final int start = tok.findTokenStart(editable, end);
				final int tokenEnd = tok.findTokenEnd(editable, start);

				String str = editable.subSequence(start, tokenEnd).toString();
				str = str.replace("\n", " ");

				if (TextUtils.isEmpty(str)) {
					editable.replace(start, end, "");
				} else if (!addressValidator.isValid(str)) {
					ccView.requestFocus();
					ccView.setSelection(start, tokenEnd);
					return false;
				}
				end = start;
			}
		}

		editable = bccView.getText();
		if (editable != null) {
			int end = editable.length();
			while (end > 0) {
				final int start = tok.findTokenStart(editable, end);
				final int tokenEnd = tok.findTokenEnd(editable, start);

				String str = editable.subSequence(start, tokenEnd).toString();
				str = str.replace("\n", " ");

				if (TextUtils.isEmpty(str)) {
					editable.replace(start, end, "");
				} else if (!addressValidator.isValid(str)) {
					bccView.requestFocus();
					bccView.setSelection(start, tokenEnd);
					return false;
				}
				end = start;
			}
		}
		return true;

	}

	/**
	 * Removes at most one leading prefix in one of the listed cases, then trims. "Re: Fwd: Plan"
	 * becomes "Fwd: Plan", and mixed cases such as "rE:" are kept. Null becomes "".
	 */
	private String stripPrefix(String inStr) {
		if (inStr == null) {
			inStr = "";
		}
		String rawBody;
		if (inStr.startsWith("Re:") || inStr.startsWith("RE:") || inStr.startsWith("re:") || inStr.startsWith("Fw:") || inStr.startsWith("FW:") || inStr.startsWith("fw:")) {
			rawBody = inStr.substring(3);
		} else if (inStr.startsWith("FWD:") || inStr.startsWith("Fwd:") || inStr.startsWith("fwd:")) {
			rawBody = inStr.substring(4);
		} else if (inStr.startsWith("Aw:") || inStr.startsWith("AW:") || inStr.startsWith("aw:") || inStr.startsWith("Wg:") || inStr.startsWith("WG:") || inStr.startsWith("wg:")) {
			rawBody = inStr.substring(3);
		} else
			rawBody = inStr;

		return rawBody.trim();

	}

	private void appendRecipients(String string, int requestCode) {
		int in = 0;
		String ad = null;
		MultiAutoCompleteTextView view = null;
		switch (requestCode) {
		case 0:
		case 5:
			view = toView;
			break;
		case 1:
		case 6:
			view = ccView;
			break;
		case 2:
		case 7:
			view = bccView;
			break;
		default:
			return;
		}

		String str = view.getText().toString();

		if (str != null) {
			while (str.length() > 0) {
				in = str.lastIndexOf(" ");
				if (in == str.length() - 1) {
					str = str.substring(0, in);
					view.setText(str);
					view.setSelection(str.length());
				} else {
					break;
				}
			}

		}
		if (str != null && str.length() > 0) {
			if (str.charAt(str.length() - 1) != ',' && str.charAt(str.length() - 1) != ';') {
				view.append(", ");
			} else if (str.charAt(str.length() - 1) != ' ') {
				view.append(" ");
			}
		}

		if (string != null && string.length() > 0) {
			if (string.charAt(string.length() - 1) != ',' && string.charAt(string.length() - 1) != ';') {
				ad = string + ", ";
			} else if (string.charAt(string.length() - 1) != ' ') {
				ad = string + " ";
			} else {
				ad = string;
			}
		} else
			ad = string;

		boolean append = false;
		if (ad != null && ad.length() > 0) {
			int begin = ad.indexOf('<');
			int end = ad.indexOf('>');
			String address = ad;
			if (begin != -1 && end != -1) {
				address = ad.substring(begin, end);
			}

			if (!TextUtils.isEmpty(address)) {
				append = view.getText().toString().contains(address);
			}
		}

		if (append == false) {
			view.append(ad);
		}
	}

	/**
	 * Switches the three layouts: 0 shows the form and buttons, 1 only the original body, 2 only
	 * the fullscreen editor. Any other value changes no visibility but is still stored in
	 * viewMode.
	 */
	private void setViewMode(int mode) {
		if (mode == 0) {
			composerScroll.setVisibility(View.VISIBLE);
			originalBodyLayout.setVisibility(View.GONE);
			buttonGroup.setVisibility(View.VISIBLE);
			fullscreenLayout.setVisibility(View.GONE);
		} else if (mode == 1) {
			originalBodyLayout.setVisibility(View.VISIBLE);
			composerScroll.setVisibility(View.GONE);
			buttonGroup.setVisibility(View.GONE);
			fullscreenLayout.setVisibility(View.GONE);
		} else if (mode == 2) {
			originalBodyLayout.setVisibility(View.GONE);
			composerScroll.setVisibility(View.GONE);
			buttonGroup.setVisibility(View.GONE);
			fullscreenLayout.setVisibility(View.VISIBLE);

		}
		viewMode = mode;
	}

	private void dimButton(ImageButton button) {
		// Alpha 120 out of 255 makes the icon and its background about half transparent.
		button.setAlpha(120);
		Drawable background = button.getBackground();
		if (background != null) {
			background.setAlpha(120);
		}
	}

	/**
	 * Inflates the layout and looks up every view the prefill and send methods use. One
	 * RecipientDropdownAdapter serves all three address fields, and the Rfc822Tokenizer makes
	 * completion work on comma-separated entries. The reply and forward prefixes are loaded here
	 * because the prefill steps that run next read them.
	 */
	private void initViews() {
		setTitle(R.string.composer_title);
		setContentView(R.layout.composer);

		toView = (MultiAutoCompleteTextView) findViewById(R.id.composer_to);
		ccLayout = (LinearLayout) findViewById(R.id.composer_cc_layout);
		ccView = (MultiAutoCompleteTextView) findViewById(R.id.composer_cc);
		bccLayout = (LinearLayout) findViewById(R.id.composer_bcc_layout);
		bccView = (MultiAutoCompleteTextView) findViewById(R.id.composer_bcc);
		subjectView = (EditText) findViewById(R.id.composer_subject);
		bodyView = (EditText) findViewById(R.id.composer_body);
		addToButton = (ImageButton) findViewById(R.id.composer_add_to);
		addCcButton = (ImageButton) findViewById(R.id.composer_add_cc);
		addBccButton = (ImageButton) findViewById(R.id.composer_add_bcc);
		prioritySpinner = (Spinner) findViewById(R.id.composer_spinner);
		originalBar = (ImageView) findViewById(R.id.composer_original_bar);
		originalBody = (GestureFilterWebView) findViewById(R.id.composer_original_body);

		smimeLayout = (LinearLayout) findViewById(R.id.CheckButtonGroupLayout);
		signCheck = (CheckBox) findViewById(R.id.sign_btn);
		encryptCheck = (CheckBox) findViewById(R.id.encrypt_btn);

		toProgress = (ProgressBar) findViewById(R.id.progress_small_to);
		ccProgress = (ProgressBar) findViewById(R.id.progress_small_cc);
		bccProgress = (ProgressBar) findViewById(R.id.progress_small_bcc);
		composerScroll = (ScrollView) findViewById(R.id.composer_layout);
		originalBodyLayout = (LinearLayout) findViewById(R.id.org_mail_body_layout);
		fullscreenLayout = (RelativeLayout) findViewById(R.id.fullscreen_body_edit_layout);
		buttonGroup = (RelativeLayout) findViewById(R.id.ButtonGroupLayout);
		fullscreenEdit = (EditText) findViewById(R.id.fullscreen_body_edit);

		showActionLayout = (LinearLayout) findViewById(R.id.show_action_layout);
		showDownButton = (Button) findViewById(R.id.show_down_btn);
		showUpButton = (Button) findViewById(R.id.show_up_btn);

		editHtmlButton = (ImageButton) findViewById(R.id.edit_html);
		fullscreenButton = (ImageButton) findViewById(R.id.fullscreen_btn);
		defaultScreenButton = (ImageButton) findViewById(R.id.default_screen_btn);

		attachMsgCheck = (CheckBox) findViewById(R.id.attch_msg_cb);
		attachMsgRow = (LinearLayout) findViewById(R.id.attach_msg_tablerow);

		dimButton(fullscreenButton);
		dimButton(defaultScreenButton);
		dimButton(editHtmlButton);

		fullscreenButton.setOnClickListener(fullscreenClick);
		defaultScreenButton.setOnClickListener(defaultScreenClick);
		editHtmlButton.setOnClickListener(editHtmlClick);
		showDownButton.setOnClickListener(showDownClick);
		showUpButton.setOnClickListener(showUpClick);
		attachmentLayout = (LinearLayout) findViewById(R.id.priority_table);
		recipientAdapter = createAdapter();
		addressValidator = new EmailAddressValidator();

		toView.setAdapter(recipientAdapter);
		toView.setTokenizer(new Rfc822Tokenizer());

		ccView.setAdapter(recipientAdapter);
		ccView.setTokenizer(new Rfc822Tokenizer());

		bccView.setAdapter(recipientAdapter);
		bccView.setTokenizer(new Rfc822Tokenizer());

		addToButton.setOnClickListener(addClick);
		addCcButton.setOnClickListener(addClick);
		addBccButton.setOnClickListener(addClick);

		// Add a spinner for choosing the priority of the message
		ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.priority, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prioritySpinner.setAdapter(adapter);
		// Spinner positions match the importance values that priorityValue and the forward and
		// draft prefills use.
		prioritySpinner.setSelection(1); // 0=low, 1=normal, 2=high

		sendButton = (Button) findViewById(R.id.composer_send_btn);
		sendButton.setOnClickListener(sendClick);
		findViewById(R.id.composer_discard_btn).setOnClickListener(discardClick);

		// Focus Listener to add text into emailAddress textField
		toView.setOnFocusChangeListener(recipientFocusListener);
		ccView.setOnFocusChangeListener(recipientFocusListener);
		bccView.setOnFocusChangeListener(recipientFocusListener);

		// Watcher to update addresses as the user enters them
		toWatcher = new RecipientWatcher(this, toView);
		ccWatcher = new RecipientWatcher(this, ccView);
		bccWatcher = new RecipientWatcher(this, bccView);
		toView.addTextChangedListener(toWatcher);
		ccView.addTextChangedListener(ccWatcher);
		bccView.addTextChangedListener(bccWatcher);

		// Load the subject prefixes for replied and forwarded messages
		replyPrefix = getString(R.string.reply_string);
		fwPrefix = getString(R.string.fw_string);
		fwdPrefix = getString(R.string.fwd_string);
	}

	/**
	 * Start-up defaults from CertStore. loadItemData overrides them for stored messages, and
	 * updateSmimeSection clears them when the account has no certificate.
	 */
	private void initSmimeChecks() {

		boolean encryptEnabled = com.dorrezo.hermes.smime.CertStore.isSmimeEncryptEnabled(this);
		encryptCheck.setChecked(encryptEnabled);

		boolean smimekeyEnabled = com.dorrezo.hermes.smime.CertStore.isSmimeKeyEnabled(this);
		signCheck.setChecked(smimekeyEnabled);
	}

	/**
	 * Build.VERSION.SDK is a string. If it cannot be parsed, version stays 0 and the one-argument
	 * adapter is used, the same path as API levels below 9.
	 */
	private ResourceCursorAdapter createAdapter() {
		int version = 0;
		try {
			version = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
		}
		if (version < 9) {
			return new RecipientDropdownAdapter(this);
		} else {
			return new RecipientDropdownAdapter(this, false);
		}
	}

	/**
	 * Meeting responses keep the subject exactly as passed in, with no reply prefix.
	 */
	private void prefillTo() {
		Intent intent = getIntent();
		toView.setText(intent.getStringExtra("To"));
		if (toView.getText().length() > 0) {
			toView.append(",");
		}
		try {
			String invitation = intent.getStringExtra("Subject");
			subjectView.setText(invitation);

		} catch (NullPointerException e) {
			// displaying the subject is nice, but it's not worth crashing for
		}

	}

	/**
	 * Used for REPLY_ACTION and the meeting reply action. The "To" extra is taken as the reply
	 * target, and the subject gets the reply prefix.
	 */
	private void prefillReply() {
		Intent intent = getIntent();
		toView.setText(intent.getStringExtra("To"));
		if (toView.getText().length() > 0) {
			toView.append(",");
		}
		try {
			String intentSubject = intent.getStringExtra("Subject");
			StringBuffer subjectBuff = new StringBuffer();
			subjectBuff.append(replyPrefix).append(": ");
			subjectBuff.append(stripPrefix(intentSubject));
			String rePrefix = subjectBuff.toString();
			subjectView.setText(rePrefix);
		} catch (NullPointerException e) {
			// displaying the subject is nice, but it's not worth crashing for
		}

	}

	/**
	 * Meeting reply-all: To gets the sender followed by the original To list, and Cc the original
	 * Cc list. The sender and the account address are removed from both lists through
	 * buildRecipientList.
	 */
	private void prefillReplyAll() {
		Intent intent = getIntent();
		String intentFrom = intent.getStringExtra("From");
		toView.setText(intentFrom);
		if (intentFrom != null && intentFrom.length() > 0) {
			toView.append(",");
		}

		String intentTo = intent.getStringExtra("To");
		Address[] replyTo = Address.parse(intentFrom);
		String replyToAddrStr = null;
		if (replyTo.length != 0) {
			replyToAddrStr = replyTo[0].getAddress().toLowerCase();
		}

		ContentValues accountValues = com.dorrezo.hermes.util.Accounts.getActiveAccountValues(getContentResolver(), new String[] { "email_address" });
		String accountAddress = null;
		if (accountValues != null) {
			accountAddress = accountValues.getAsString("email_address");
		}
		String toString = buildRecipientList(intentTo, replyToAddrStr, accountAddress);
		if (toString != null && toString.length() > 0) {
			toView.append(toString);
		}

		String intentCc = intent.getStringExtra("Cc");
		String ccString = buildRecipientList(intentCc, replyToAddrStr, accountAddress);
		ccView.setText(ccString);

		try {
			String intentSubject = intent.getStringExtra("Subject");

			StringBuffer subjectBuff = new StringBuffer();
			subjectBuff.append(replyPrefix).append(": ");
			subjectBuff.append(stripPrefix(intentSubject));
			String rePrefix = subjectBuff.toString();
			subjectView.setText(rePrefix);
		} catch (NullPointerException e) {
			// displaying the subject is nice, but it's not worth crashing for
		}

	}

	private String buildRecipientList(String allRecipients, String from, String accountAddress) {

		HashMap<String, String> result = parseAddressMap(allRecipients);
		if (!TextUtils.isEmpty(from)) {
			result.remove(from);
		}
		if (!TextUtils.isEmpty(accountAddress)) {
			result.remove(accountAddress.toLowerCase());
		}

		Set<String> keys = result.keySet();
		StringBuffer buff = new StringBuffer();
		for (String key : keys) {
			buff.append(result.get(key));
			buff.append(",");
		}
		return buff.toString();
	}

	private String joinAddresses(String[] addresses) {
		StringBuffer result = new StringBuffer();
		for (String arg : addresses) {
			if (!TextUtils.isEmpty(arg)) {
				result.append(arg);
				result.append(", ");
			}
		}
		return result.toString();
	}

	private void prefillRecipientExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			String to = "";
			String cc = "";
			String bcc = "";
			String sub = "";
			String[] toRecipients = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
			if (toRecipients != null) {
				to = joinAddresses(toRecipients);
			}

			String[] ccRecipients = intent.getStringArrayExtra(Intent.EXTRA_CC);
			if (ccRecipients != null) {
				cc = joinAddresses(ccRecipients);
			}

			String[] bccRecipients = intent.getStringArrayExtra(Intent.EXTRA_BCC);
			if (bccRecipients != null) {
				bcc = joinAddresses(bccRecipients);
			}

			// All three fields are replaced, with "" when an extra is missing, so anything a
			// previous step put there is cleared. The subject changes only when EXTRA_SUBJECT is
			// present.
			toView.setText(to);
			ccView.setText(cc);
			bccView.setText(bcc);

			if (intent.hasExtra(Intent.EXTRA_SUBJECT)) {
				sub = intent.getStringExtra(Intent.EXTRA_SUBJECT);
				subjectView.setText(sub);
			}

		}
	}

	private void prefillForward() {
		Intent intent = getIntent();
		try {
			String intentSubject = intent.getStringExtra("Subject");

			StringBuffer subjectBuff = new StringBuffer();
			subjectBuff.append(fwPrefix).append(": ");
			subjectBuff.append(stripPrefix(intentSubject));
			String rePrefix = subjectBuff.toString();
			subjectView.setText(rePrefix);
		} catch (NullPointerException e) {
			// displaying the subject is nice, but it's not worth crashing for
		}
		// "importance" arrives as a string. Values 0 to 2 select the matching spinner position,
		// and anything else leaves the default (normal).
		if (intent.getStringExtra("importance") != null) {
			int i = Integer.valueOf(intent.getStringExtra("importance"));
			if (i >= 0 && i <= 2) {
				prioritySpinner.setSelection(i);
			}
		}

	}

	/**
	 * Same subject and importance handling as prefillForward. In addition, the "attachment" extra
	 * lists file paths separated by "#attach#", and each path is attached as kind 0 only if its
	 * canonical path lies inside the cache subfolder named from original_rid; other paths are
	 * skipped silently.
	 */
	private void prefillEncryptedForward() {
		Intent intent = getIntent();
		try {
			String intentSubject = intent.getStringExtra("Subject");

			StringBuffer subjectBuff = new StringBuffer();
			subjectBuff.append(fwPrefix).append(": ");
			subjectBuff.append(stripPrefix(intentSubject));
			String rePrefix = subjectBuff.toString();
			subjectView.setText(rePrefix);
		} catch (NullPointerException e) {
			// displaying the subject is nice, but it's not worth crashing for
		}
		if (intent.getStringExtra("importance") != null) {
			int i = Integer.valueOf(intent.getStringExtra("importance"));
			if (i >= 0 && i <= 2) {
				prioritySpinner.setSelection(i);
			}
		}

		String attachmentfile = intent.getStringExtra("attachment");
		if (intent.getStringExtra("attachment") != null) {
			// Only the copies that the S/MIME viewer saved for this message are attached.
			File smimeDir = new File(getCacheDir(), NativeSMIME.smimeName(intent.getLongExtra("original_rid", -1)));
			String[] attas = attachmentfile.split("#attach#");
			for (int j = 0; j < attas.length; j++) {
				if (isInFolder(smimeDir, new File(attas[j]))) {
					addAttachmentUri(Uri.fromFile(new File(attas[j])), 0);
				}
			}
		}

	}

	/**
	 * extraText is appended first. With no stored row (item_rid 0 or less), the signature is added
	 * and nothing else loads. For a stored draft or outbox item, the row overwrites every field,
	 * including what the prefill and extraText put there. Importance 0 or 2 selects the matching
	 * position, and any other value selects normal.
	 */
	private void loadItemData() {
		Intent intent = getIntent();
		long itemRid = intent.getLongExtra("item_rid", -1);
		if (extraText != null) {
			bodyView.append(extraText);
		}
		if (itemRid <= 0) {
			appendSignature();
			return;
		}

		Uri uri = ContentUris.withAppendedId(MailContract.CONTENT_URI, itemRid);
		Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
		try {

			if (cursor != null && cursor.moveToFirst()) {

				int indexTo = cursor.getColumnIndexOrThrow("to_message");
				int indexCc = cursor.getColumnIndexOrThrow("cc");
				int indexBcc = cursor.getColumnIndexOrThrow("bcc");
				int indexSub = cursor.getColumnIndexOrThrow("subject");
				int indexBody = cursor.getColumnIndexOrThrow("body");
				int indeximportance = cursor.getColumnIndexOrThrow("importance");

				toView.setText(cursor.getString(indexTo));
				ccView.setText(cursor.getString(indexCc));
				bccView.setText(cursor.getString(indexBcc));
				subjectView.setText(cursor.getString(indexSub));
				bodyView.setText(cursor.getString(indexBody));
				int importanceInt = cursor.getInt(indeximportance);
				if (importanceInt == 2) {
					prioritySpinner.setSelection(2);
				} else if (importanceInt == 0) {
					prioritySpinner.setSelection(0);
				} else {
					prioritySpinner.setSelection(1);
				}

			}
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}

		int smimeType = MailContract.getSecurityMode(this, itemRid);
		// setSignEncryptChecks only sets boxes for nonzero modes, so it is called with 0 first to
		// clear the defaults from initSmimeChecks. Otherwise a stored "sign only" message could
		// keep encryption checked.
		setSignEncryptChecks(0);
		setSignEncryptChecks(smimeType);
		loadAttachments();
	}

	/**
	 * A stored item takes its original message id from its row; otherwise the intent's
	 * original_rid is used, which may be -1. The task is kept in loadTask so onPause can cancel
	 * it, and the bar and body start hidden here.
	 */
	private void startLoadOriginal() {
		Intent intent = getIntent();
		final long itemRid = intent.getLongExtra("item_rid", -1);
		long originalRid;
		if (itemRid > 0) {
			originalRid = MailContract.getOriginalRid(this, itemRid);
		} else {
			originalRid = intent.getLongExtra("original_rid", -1);
		}

		loadTask = new LoadOriginalTask(this).execute(originalRid);
		originalBar.setVisibility(View.GONE);
		originalBody.setVisibility(View.GONE);
	}

	/**
	 * Newlines in the address fields become spaces before saving. The row id from saveMail is the
	 * id the background task is started for. skipSave keeps the onPause caused by the finish in
	 * sendPendingMail from saving the sent message again as a draft.
	 */
	private void sendNormalMail() {
		Intent intent = getIntent();
		long itemRid = draftRid > 0 ? draftRid : intent.getLongExtra("item_rid", -1);
		Intent service = new Intent("com.dorrezo.hermes.intent.action.SAVE_NORMAL_MAIL");
		service.putExtra("To", toView.getText().toString().replace("\n", " "));
		service.putExtra("Cc", ccView.getText().toString().replace("\n", " "));
		service.putExtra("Bcc", bccView.getText().toString().replace("\n", " "));
		service.putExtra("Subject", subjectView.getText().toString());
		service.putExtra("Body", bodyView.getText().toString());
		service.putExtra("Attachments", buildAttachmentValues());
		service.putExtra("Importance", priorityValue(prioritySpinner.getSelectedItemPosition()));
		int mode = getEncryptMode();
		service.putExtra("SMimeType", mode);
		int count = getRecipientCertCount();
		service.putExtra("RecipientCertsCount", count);
		long rid = MailContract.saveMail(this, service, itemRid);
		SyncControllerService.startBackgroundTask(this, rid);
		skipSave = true;
	}

	private void sendForwardMail() {
		Intent intent = getIntent();
		long itemRid = draftRid > 0 ? draftRid : intent.getLongExtra("item_rid", -1);
		long originalRid;
		if (itemRid > 0) {
			originalRid = MailContract.getOriginalRid(this, itemRid);
		} else {
			originalRid = intent.getLongExtra("original_rid", -1);
		}
		Intent service;
		// The original header block is added to the body and the forward save action is used only
		// when including the original is allowed and the box is checked. OriginalItemRid is sent
		// either way.
		if (includeOriginal && attachMsgCheck.isChecked()) {
			service = new Intent("com.dorrezo.hermes.intent.action.SAVE_FORWARD_MAIL");
			service.putExtra("Body", bodyView.getText().toString() + buildOriginalText(originalRid));
		} else {
			service = new Intent("com.dorrezo.hermes.intent.action.SAVE_NORMAL_MAIL");
			service.putExtra("Body", bodyView.getText().toString());
		}
		service.putExtra("To", toView.getText().toString().replace("\n", " "));
		service.putExtra("Cc", ccView.getText().toString().replace("\n", " "));
		service.putExtra("Bcc", bccView.getText().toString().replace("\n", " "));
		service.putExtra("Subject", subjectView.getText().toString());
		service.putExtra("Attachments", buildAttachmentValues());
		service.putExtra("Importance", priorityValue(prioritySpinner.getSelectedItemPosition()));
		service.putExtra("OriginalItemRid", originalRid);
		int mode = getEncryptMode();
		service.putExtra("SMimeType", mode);
		int count = getRecipientCertCount();
		service.putExtra("RecipientCertsCount", count);
		long rid = MailContract.saveMail(this, service, itemRid);
		SyncControllerService.startBackgroundTask(this, rid);
		skipSave = true;
		
	}
	
	/**
	 * Returns "" when no row matches, for example for -1. Otherwise the result is three newlines,
	 * a break line, From, To, Cc only when present, Sent, Subject and three more newlines. The
	 * Sent value is the date format, a space and the second pattern, all written into one buffer.
	 */
	private String buildOriginalText(long originalRid) {
		StringBuffer forwardMessage = new StringBuffer();
		DateFormat dateFormat = ErrorMessages.getDateFormat(this);
		SimpleDateFormat sdf = new SimpleDateFormat(ErrorMessages.getDatePattern(this));
		// FieldPosition is only needed by the format(Date, StringBuffer, FieldPosition) signature;
		// its result is not read.
		FieldPosition d1 = new FieldPosition(0);
		StringBuffer d2 = new StringBuffer(32);
		Cursor cursor = getContentResolver().query(MailContract.CONTENT_URI, 
				new String[] {"_id", "from_message", "to_message", 
				"cc" , "subject", "date_received"},
				"_id=" + originalRid, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			forwardMessage.append("\n");
			forwardMessage.append("\n");
			forwardMessage.append("\n");
			forwardMessage.append(getResources().getString(R.string.original_message_break));
			forwardMessage.append("\n");
			forwardMessage.append(getResources().getString(R.string.original_message_from_label));
			forwardMessage.append(" ");
			forwardMessage.append(cursor.getString(cursor.getColumnIndex("from_message")));
			forwardMessage.append("\n");
			forwardMessage.append(getResources().getString(R.string.original_message_to_label));
			forwardMessage.append(" ");
			forwardMessage.append(cursor.getString(cursor.getColumnIndex("to_message")));
			forwardMessage.append("\n");
			String cc = cursor.getString(cursor.getColumnIndex("cc"));
			if (cc != null && cc.length() > 0) {
				forwardMessage.append(getResources().getString(R.string.original_message_cc_label));
				forwardMessage.append(" ");
				forwardMessage.append(cursor.getString(cursor.getColumnIndex("cc")));
				forwardMessage.append("\n");
			}
			Date cur = new Date();
			cur.setTime(cursor.getLong(cursor.getColumnIndex("date_received")));
			dateFormat.format(cur, d2, d1);
			d2.append(' ');
			sdf.format(cur, d2, d1);
			forwardMessage.append(getResources().getString(R.string.original_message_sent_label));
			forwardMessage.append(" ");
			forwardMessage.append(d2.toString());
			forwardMessage.append("\n");
			forwardMessage.append(getResources().getString(R.string.original_message_subject_label));
			forwardMessage.append(" ");
			forwardMessage.append(cursor.getString(cursor.getColumnIndex("subject")));
			forwardMessage.append("\n");
			forwardMessage.append("\n");
			forwardMessage.append("\n");
		}
		cursor.close();
		return forwardMessage.toString();
	}

	/**
	 * All required extras must be present. If any of meeting_item_rid, start, end or meeting_type
	 * is -1, nothing is sent, yet sendPendingMail still counts this as sent and finishes. Meeting
	 * type 1 builds the response for an event occurrence and any other type for an invite.
	 * Attachments and S/MIME settings are not passed to the sender.
	 */
	private void sendMeetingResponseMail() {
		Intent intent = getIntent();
		long itemRid = intent.getLongExtra("meeting_item_rid", -1);
		String exceptionDateTime = intent.getStringExtra("exception_time");
		boolean accepted = intent.getBooleanExtra("accept", false);
		boolean tentative = intent.getBooleanExtra("tentatively", false);
		long beginTime = intent.getLongExtra("meeting_start_time", -1);
		long endTime = intent.getLongExtra("meeting_end_time", -1);
		int deleteType = intent.getIntExtra("meeting_delete_type", -1);
		int meetingType = intent.getIntExtra("meeting_type", -1);
		if (itemRid == -1 || beginTime == -1 || endTime == -1 || meetingType == -1) {
			skipSave = true;
			return;
		}

		MeetingResponseSender sender = null;

		if (meetingType == 1) {
			sender = MeetingResponseSender.createForEvent(this, itemRid, exceptionDateTime, beginTime, endTime);
		} else {
			sender = MeetingResponseSender.createForInvite(this, itemRid, null);
		}
		sender.setResponse(deleteType, accepted, tentative);
		sender.setSubject(subjectView.getText().toString());
		sender.setToAddress(toView.getText().toString().replace("\n", " "));
		sender.setCcAddress(ccView.getText().toString().replace("\n", " "));
		sender.setBccAddress(bccView.getText().toString().replace("\n", " "));
		sender.setBody(bodyView.getText().toString());
		sender.setImportance(priorityValue(prioritySpinner.getSelectedItemPosition()));

		sender.sendReplyMail();
		skipSave = true;
	}

	/**
	 * Same as sendForwardMail except that it uses the reply save action when the original is
	 * included.
	 */
	private void sendReplyMail() {
		Intent intent = getIntent();
		long itemRid = draftRid > 0 ? draftRid : intent.getLongExtra("item_rid", -1);
		long originalRid;
		if (itemRid > 0) {
			originalRid = MailContract.getOriginalRid(this, itemRid);
		} else {
			originalRid = intent.getLongExtra("original_rid", -1);
		}
		Intent service;
		if (includeOriginal && attachMsgCheck.isChecked()) {
			service = new Intent("com.dorrezo.hermes.intent.action.SAVE_REPLY_MAIL");
			service.putExtra("Body", bodyView.getText().toString() + buildOriginalText(originalRid));
		} else {
			service = new Intent("com.dorrezo.hermes.intent.action.SAVE_NORMAL_MAIL");
			service.putExtra("Body", bodyView.getText().toString());
		}
		service.putExtra("To", toView.getText().toString().replace("\n", " "));
		service.putExtra("Cc", ccView.getText().toString().replace("\n", " "));
		service.putExtra("Bcc", bccView.getText().toString().replace("\n", " "));
		service.putExtra("Subject", subjectView.getText().toString());
		service.putExtra("Attachments", buildAttachmentValues());
		service.putExtra("Importance", priorityValue(prioritySpinner.getSelectedItemPosition()));
		service.putExtra("OriginalItemRid", originalRid);
		int mode = getEncryptMode();
		service.putExtra("SMimeType", mode);
		int count = getRecipientCertCount();
		service.putExtra("RecipientCertsCount", count);
		long rid = MailContract.saveMail(this, service, itemRid);
		SyncControllerService.startBackgroundTask(this, rid);
		skipSave = true;
		
	}


	/**
	 * Saves the current fields as a draft and stores the returned row in draftRid. The save action
	 * follows the launch action, and edited messages follow their stored type. Meeting actions and
	 * unknown actions match no branch and save nothing. The method returns true in every case.
	 */
	private boolean saveDraft() {
		long itemRid;
		if (draftRid > 0)
			itemRid = draftRid;
		else
			itemRid = getIntent().getLongExtra("item_rid", -1);

		long originalRid; 
		if (itemRid > 0 ) {
			originalRid = MailContract.getOriginalRid(this, itemRid);
		} else {
			originalRid = getIntent().getLongExtra("original_rid", -1);
		}

		Intent service = new Intent();
		service.putExtra("To", toView.getText().toString().replace("\n", " "));
		service.putExtra("Cc", ccView.getText().toString().replace("\n", " "));
		service.putExtra("Bcc", bccView.getText().toString().replace("\n", " "));
		service.putExtra("Subject", subjectView.getText().toString());
		service.putExtra("Body", bodyView.getText().toString());
		service.putExtra("Importance", priorityValue(prioritySpinner.getSelectedItemPosition()));
		service.putExtra("OriginalItemRid", originalRid);

		int mode = getEncryptMode();
		service.putExtra("SMimeType", mode);
		int count = getRecipientCertCount();
		service.putExtra("RecipientCertsCount", count);

		// Launch actions that start fresh mail all use the normal save action.
		if (getIntent().getAction().equals(NORMAL_MESSAGE_ACTION) || getIntent().getAction().equals(FEEDBACK_ACTION) || getIntent().getAction().equals(Intent.ACTION_SENDTO)
				|| getIntent().getAction().equals(Intent.ACTION_SEND) || getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE)
				|| getIntent().getAction().equals(Intent.ACTION_VIEW) || getIntent().getAction().equals(EVENT_LOG_ACTION)
				|| getIntent().getAction().equals(EVENT_LOG_ATTACH_ACTION)) {
			service.setAction("com.dorrezo.hermes.intent.action.SAVE_NORMAL_MAIL");

			draftRid = MailContract.saveMail(this, service, itemRid);
		} else if (getIntent().getAction().equals(FORWARD_ACTION) || getIntent().getAction().equals(ENCRYPTED_FORWARD_ACTION) ) {
			if (includeOriginal && attachMsgCheck.isChecked()) {
				service.setAction("com.dorrezo.hermes.intent.action.SAVE_FORWARD_MAIL");
			} else {
				service.setAction("com.dorrezo.hermes.intent.action.SAVE_NORMAL_MAIL");
			}
			draftRid = MailContract.saveMail(this, service, itemRid);
		} else if (getIntent().getAction().equals(REPLY_ACTION) || getIntent().getAction().equals(REPLY_ALL_ACTION)) {
			if (includeOriginal && attachMsgCheck.isChecked()) {
				service.setAction("com.dorrezo.hermes.intent.action.SAVE_REPLY_MAIL");
			} else {
				service.setAction("com.dorrezo.hermes.intent.action.SAVE_NORMAL_MAIL");
			}
			draftRid = MailContract.saveMail(this, service, itemRid);
		} else if (getIntent().getAction().equals(EDIT_MESSAGE_ACTION)) {
			// Edits follow the type stored for the item: 1 is forward, 2 is reply, 0 is normal.
			// Any other type saves nothing.
			int type = MailContract.getMessageType(this, itemRid);
			switch (type) {
				case 1: // forward
					if (includeOriginal && attachMsgCheck.isChecked()) {
						service.setAction("com.dorrezo.hermes.intent.action.SAVE_FORWARD_MAIL");
					} else {
						service.setAction("com.dorrezo.hermes.intent.action.SAVE_NORMAL_MAIL");
					}

					draftRid = MailContract.saveMail(this, service, itemRid);

					break;
				case 2: // reply
					if (includeOriginal && attachMsgCheck.isChecked()) {
						service.setAction("com.dorrezo.hermes.intent.action.SAVE_REPLY_MAIL");
					} else {
						service.setAction("com.dorrezo.hermes.intent.action.SAVE_NORMAL_MAIL");
					}

					draftRid = MailContract.saveMail(this, service, itemRid);
					break;
				case 0: // normal
					service.setAction("com.dorrezo.hermes.intent.action.SAVE_NORMAL_MAIL");
					draftRid = MailContract.saveMail(this, service, itemRid);
					break;
				default:
					break;
			}
		}
		return true;
	}

	final boolean checkRecipientsNotEmpty() {
		// Text in any one field is enough, even if it is only spaces. When all three are empty,
		// the To field shakes, an alert is shown and To gets focus.
		if (toView.getText().toString().length() > 0 || ccView.getText().toString().length() > 0 || bccView.getText().toString().length() > 0) {
			return true;
		} else {
			Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
			View view = findViewById(R.id.composer_to);
			view.startAnimation(shakeAnimation);
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, null)
					.setMessage(R.string.composer_no_recipient_alert).create().show();
			toView.requestFocus();
			return false;
		}
	}

	/**
	 * Shows the Cc and Bcc fields and, if "always Bcc" is enabled, adds the account address to Bcc.
	 */
	private void showCcBcc() {
		ccLayout.setVisibility(View.VISIBLE);
		bccLayout.setVisibility(View.VISIBLE);
		if (isAlwaysBcc()) {
			try {
				addSelfToBcc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String getSignature() {
		// Reads the signature from its own preference file. If none has been saved, the default
		// resource text is used, so a new message gets that text unless the stored value is empty.
		SharedPreferences prefs = getSharedPreferences("preference_signature", Context.MODE_PRIVATE);
		String signature = prefs.getString("preference_signature_content", getResources().getString(R.string.account_settings_signature));
		return signature;
	}

	/**
	 * Identity for positions 0 to 2; any other position, such as -1 when nothing is selected, maps
	 * to 1 (normal).
	 */
	private int priorityValue(int position) {
		int priority = 1; // normal
		switch (position) {
		case 0:
			priority = 0; // low
			break;
		case 2:
			priority = 2; // high
			break;
		default:
			break;
		}
		return priority;
	}

	private boolean isAlwaysBcc() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean alwaysBcc = prefs.getBoolean("always_bcc", false);
		return alwaysBcc;
	}

	/**
	 * selfAdded is set before anything else, so even a failed lookup counts as done. The address
	 * is appended to Bcc only when it does not already appear in the Bcc text.
	 */
	private void addSelfToBcc() {
		try {
			selfAdded = true;
			ContentValues values = Accounts.getActiveAccountValues(getContentResolver(), new String[] { "email_address" });
			if (values != null) {
				String address = values.getAsString("email_address");
				if (address != null && bccView.getText().toString().indexOf(address) < 0)
					appendRecipients(address + ",", 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the attachment list of a stored item. Rows with a null _data column are skipped,
	 * and each kept row becomes an attachment content URI of kind 1. No size limit is checked
	 * here, and a failure on one row is logged without stopping the rest.
	 */
	private void loadAttachments() {

		long itemRid = getIntent().getLongExtra("item_rid", -1);
		if (itemRid == -1) {
			return;
		} else {
			Uri uri = AttachmentContract.buildFilterUri(itemRid);
			String[] PROJECTION = new String[] { "_id", "_data" };
			Cursor cursor = this.getContentResolver().query(uri, PROJECTION, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					for (int i = 0; i < cursor.getCount(); i++) {
						String temp = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
						if (temp != null) {
							try {
								uri = ContentUris.withAppendedId(AttachmentContract.CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
								if (uri != null) {
									String _name = getDisplayName(uri);
									long _imgSize = getAttachmentSize(uri);
									String mimeType = getContentResolver().getType(uri);
									AttachmentItem attachment = new AttachmentItem(Composer.this, uri, _name, _imgSize, mimeType, 1);
									attachments.add(attachment);
									addAttachmentView(attachment, _name, _imgSize);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						cursor.moveToNext();
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}

	}

	private void addAttachmentUri(Uri uri, int kind) {
		if (uri != null && !isAttached(uri)) {
			String displayName = getDisplayName(uri);
			long imgSize = getAttachmentSize(uri);
			// The combined size must stay strictly below 5,242,880 bytes (5 × 1024 × 1024).
			// Example: 4 MiB already attached plus a 1.5 MiB file is refused with the limit
			// dialog.
			if (totalAttachmentSize() + imgSize < 5242880L) {
				String mimeType = getContentResolver().getType(uri);
				AttachmentItem attachment = new AttachmentItem(Composer.this, uri, displayName, imgSize, mimeType, kind);
				attachments.add(attachment);
				addAttachmentView(attachment, displayName, imgSize);
			} else {
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, null)
						.setMessage(R.string.composer_attachment_limitation).create().show();
			}
		}
	}

	/**
	 * Returns false only when the size limit refuses the file, which stops the SEND_MULTIPLE loop.
	 * A null or already-attached URI, a file inside the app's data directory, or an unhandled
	 * scheme returns true without adding anything. File URIs get their MIME type from the
	 * extension, and content URIs from the resolver.
	 */
	private boolean tryAddAttachment(Uri uri, int kind) {
		if (uri == null || isAttached(uri)) {
			return true;
		} else {
			String displayName = getDisplayName(uri);
			long imgSize = getAttachmentSize(uri);
			long _totalAttachmentSize = totalAttachmentSize();
			String mimeType = null;
			String scheme = uri.getScheme();
			if (scheme.equals("file")) {
				if (isInAppDataDir(uri)) {
					return true;
				}
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
			} else if (scheme.equals("content")) {
				mimeType = getContentResolver().getType(uri);
			} else {
				// shouldn't happen because the intent resolver filters this
				return true;
			}

			if (_totalAttachmentSize + imgSize < 5242880L) {
				AttachmentItem attachment = new AttachmentItem(Composer.this, uri, displayName, imgSize, mimeType, kind);
				attachments.add(attachment);
				addAttachmentView(attachment, displayName, imgSize);
			} else {
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, null)
						.setMessage(R.string.composer_attachment_limitation).create().show();
				return false;
			}
		}
		return true;

	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so a path that climbs out and back into the
	 * data directory is still caught. The appended separator keeps a sibling such as "<dataDir>2"
	 * from matching. A null path or an IOException counts as inside, so the file is refused.
	 */
	private boolean isInAppDataDir(Uri uri) {
		String path = uri.getPath();
		if (path == null) {
			return true;
		}
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * True only for files strictly below the folder; the folder itself, a sibling with the same
	 * name prefix, or an IOException all give false.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns null, not an empty array, when nothing is attached. Kind 0 items store their URI as
	 * given, and other kinds go through AttachmentContract.resolveFile first.
	 */
	private ContentValues[] buildAttachmentValues() {
		ContentValues[] values = null;
		if (attachments.size() > 0) {
			values = new ContentValues[attachments.size()];
			for (int i = 0; i < attachments.size(); i++) {
				values[i] = new ContentValues();
				AttachmentItem attach = (AttachmentItem) attachments.get(i);
				values[i].put("_display_name", attach.displayName);
				values[i].put("_size", attach.size);
				values[i].put("mime_type", attach.mimeType);
				if (attach.kind == 0) {
					values[i].put("_data", attach.uri.toString());
				} else {
					Uri cpUri = AttachmentContract.resolveFile(this, attach.uri);
					values[i].put("_data", cpUri.toString());
				}
			}
		}

		return values;
	}

	/**
	 * A null URI counts as attached so callers skip it. Matching uses Uri.equals, so two
	 * differently written URIs for the same file are both accepted.
	 */
	private boolean isAttached(Uri uri) {
		if (uri != null) {
			for (int i = 0; i < attachments.size(); i++) {
				AttachmentItem temp = (AttachmentItem) attachments.get(i);
				if (temp.uri.equals(uri)) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Gets the name of the attachment file.
	 * 
	 * @param uri
	 *            The attachment to get the name from.
	 * @return The name of the attachment.
	 */
	private String getDisplayName(Uri uri) {
		String name = null;
		String scheme = uri.getScheme();
		if (scheme.equals("file")) {
			String path = uri.getPath();
			if (path.lastIndexOf('/') > 0) {
				name = path.substring(path.lastIndexOf('/') + 1);
			}
		} else {
			// Try to load the display name from the
			// Media Content Store
			String[] PROJECTION = new String[] { OpenableColumns.DISPLAY_NAME };

			Cursor cursor = this.getContentResolver().query(uri, PROJECTION, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					int nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
					final String returnedName = cursor.getString(nameIndex);
					name = returnedName;
				}
			} catch (IllegalArgumentException e) {
				String path = uri.getPath();
				if (path.lastIndexOf('/') > 0) {
					name = path.substring(path.lastIndexOf('/') + 1);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return name;
	}

	/**
	 * Gets the size of the attachment file.
	 * 
	 * @param uri
	 *            The attachment to get the size of.
	 * @return The size of the attachment.
	 */
	private long getAttachmentSize(Uri uri) {
		long size = 0;
		InputStream input = null;
		try {
			input = getContentResolver().openInputStream(uri);

			if (input instanceof FileInputStream) {
				FileInputStream fis = (FileInputStream) input;
				if (fis != null && fis.getChannel() != null) {
					FileChannel fileChannel = fis.getChannel();
					size = fileChannel.size();
				}
			} else {
				while (-1 != input.read()) {
					size++;
				}
			}
		} catch (FileNotFoundException e) {
			// No file to load
		} catch (IOException e) {
			// Not using this file
		} catch (Exception e) {
			// Catch-all for media store remote exceptions
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return size;
	}

	/**
	 * Gets the size (in bytes) of the attachments currently associated with the message.
	 * 
	 * @return Total size (in bytes) of all the attachments currently associated with the message.
	 */
	private long totalAttachmentSize() {
		long totalSize = 0;
		for (int i = 0; i < attachments.size(); i++) {
			AttachmentItem attach = (AttachmentItem) attachments.get(i);
			totalSize += attach.size;
		}
		return totalSize;
	}

	/**
	 * Adds an attachment to the UI.
	 * 
	 * @param name
	 *            The name of the attachment.
	 * @param size
	 *            The size of the attachment (if known).
	 */
	private void addAttachmentView(AttachmentItem attach, String name, long size) {
		LinearLayout attachment = new LinearLayout(Composer.this);
		attachment.setTag(attach);

		LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		attachment.setOrientation(LinearLayout.HORIZONTAL);
		attachment.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		attachment.setBackgroundResource(R.drawable.ic_attachment_bg);
		attachment.setFocusable(true);
		attachment.setClickable(false);

		ImageView deleteview = new ImageView(Composer.this);

		Locale.getDefault().getLanguage();
		LinearLayout nameLayout = new LinearLayout(Composer.this);
		nameLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		nameParams.width = 0;
		nameParams.height = LayoutParams.WRAP_CONTENT;
		nameParams.weight = 1;
		nameParams.gravity = Gravity.CENTER_VERTICAL;
		nameLayout.setLayoutParams(nameParams);

		TextView nameView = new TextView(Composer.this);
		if (name == null) {
			name = getString(R.string.composer_attachment_unknown);
		}
		nameView.setText(name);
		nameView.setPadding(5, 0, 0, 0);
		nameView.setTextColor(Color.BLACK);
		nameLayout.addView(nameView);

		// A size of 0, meaning unknown or unreadable, shows no size line.
		if (size != 0) {
			TextView sizeView = new TextView(Composer.this);
			sizeView.setText(formatSize(size));
			sizeView.setPadding(5, 5, 0, 0);
			sizeView.setTextColor(Color.BLACK);
			nameLayout.addView(sizeView);
		}

		attachment.addView(nameLayout);

		deleteview.setImageResource(R.drawable.remove_background);
		LinearLayout.LayoutParams deleteParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		deleteParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		deleteview.setLayoutParams(deleteParam);
		deleteview.setFocusable(true);
		deleteview.setClickable(true);
		attachment.addView(deleteview);
		attachment.setTag(deleteview);
		attachment.setOnFocusChangeListener(attachFocusListener);
		attachmentLayout.addView(attachment, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		deleteview.setTag(attachment);
		final AttachmentItem attachItem = attach;
		deleteview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == null) {
					return;
				}

				ImageView temp = (ImageView) v;
				LinearLayout parentView = (LinearLayout) temp.getTag();
				final AttachmentItem _tag = attachItem;
				int index = attachmentLayout.indexOfChild((View) parentView);
				attachmentLayout.removeViewAt(index);
				attachments.remove(_tag);

			}
		});
	}

	/**
	 * Formats the given size as a String in bytes, kB or MB.
	 * 
	 * @param size
	 *            The size in bytes.
	 * @return A human-readable display value.
	 */
	private String formatSize(long size) {
		final long kb = 1024;
		final long mb = (1024 * kb);

		if (size >= kb && size < mb) {
			return getString(R.string.attachment_size_kb, size / kb);
		} else if (size >= mb) {
			return getString(R.string.attachment_size_mb, size / mb);
		}

		return getString(R.string.attachment_size_byte, size);
	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	/**
	 * Handle the state of the device when the back key is pressed.
	 * 
	 * @param keyCode
	 *            The code of the pressed key.
	 * @param event
	 *            The key event object.
	 * @return Return false to allow normal handling of the key, true to consume it here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && viewMode != 0) {
			setViewMode(0);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && resolving == true) {
			resolving = false;
			resolveJob.cancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * Registers the receiver for address book search and recipient resolution events.
	 */
	private void registerSearchReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorrezo.hermes.intent.action.SEARCH_GAL_STARTED");
		filter.addAction("com.dorrezo.hermes.intent.action.SEARCH_GAL_DONE");
		filter.addAction("com.dorrezo.hermes.intent.action.SEARCH_GAL_FAILED");
		filter.addAction("com.dorrezo.hermes.intent.action.RESOLVE_RECIPIENTS_DONE");
		filter.addAction("com.dorrezo.hermes.intent.action.RESOLVE_RECIPIENTS_FAILED");
		filter.addAction("com.dorrezo.hermes.intent.action.RESOLVE_RECIPIENTS_STARTED");
		this.registerReceiver(searchReceiver, filter);
		searchReceiverRegistered = true;
	}

	@Override
	protected void onDestroy() {

		if (toView != null)
			toView.removeTextChangedListener(toWatcher);
		if (ccView != null)
			ccView.removeTextChangedListener(ccWatcher);
		if (bccView != null)
			bccView.removeTextChangedListener(bccWatcher);
		if (certDialog != null) {
			certDialog.dismiss();
			certDialog = null;
		}
		if (verifyDialog != null) {
			verifyDialog.dismiss();
			verifyDialog = null;
		}
		super.onDestroy();
	}

	public void filterRecipients(CharSequence filter) {
		String query = filter.toString();
		String[] tokens = TextUtils.split(query, ",");
		if (tokens.length > 0) {
			query = tokens[tokens.length - 1].trim();
		}
		if (query.length() >= 2) {
			recipientAdapter.getFilter().filter(query);
		}
	}

	/**
	 * Hides the progress bars, cancels any running search and clears stored search results before
	 * anything else. When search is enabled and the last entry has at least two characters,
	 * message 100 is posted 500 ms later with the field id in arg1. Removing the pending message
	 * first means only the last keystroke within 500 ms triggers a search.
	 */
	public void scheduleContactSearch(int viewId, CharSequence filter) {
		toProgress.setVisibility(View.GONE);
		ccProgress.setVisibility(View.GONE);
		bccProgress.setVisibility(View.GONE);

		if (contactSearch != null) {
			contactSearch.cancel();
		}
		String query = filter.toString();
		String[] tokens = TextUtils.split(query, ",");
		if (tokens.length > 0) {
			query = tokens[tokens.length - 1].trim();
		}
		ContentResolver contentResolve = getContentResolver();
		contentResolve.delete(ContactUris.SEARCH_GAL_URI, null, null);
		if (ErrorMessages.isSearchEnabled(this) && query.length() >= 2) {
			searchText = query;
			handler.removeMessages(100);
			Message msg = new Message();
			msg.what = 100;
			msg.arg1 = viewId;
			handler.sendMessageDelayed(msg, 500);
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
		if (handler != null) {
			handler.removeMessages(100);
		}
		if (contactSearch != null) {
			contactSearch.cancel();
		}
		toProgress.setVisibility(View.GONE);
		ccProgress.setVisibility(View.GONE);
		bccProgress.setVisibility(View.GONE);
	}

	private String fwdPrefix;

	MultiAutoCompleteTextView toView;
	private LinearLayout ccLayout;
	MultiAutoCompleteTextView ccView;
	private LinearLayout bccLayout;
	MultiAutoCompleteTextView bccView;
	private EditText subjectView;
	ProgressBar toProgress, ccProgress, bccProgress;
	private RecipientWatcher toWatcher, ccWatcher, bccWatcher;
	private ScrollView composerScroll;
	private LinearLayout originalBodyLayout;
	LinearLayout showActionLayout;
	private RelativeLayout buttonGroup;

	/**
	 * Kept so onPause can cancel the original-body load.
	 */
	private AsyncTask loadTask;

	/**
	 * Example: both boxes checked gives 3, encrypt only gives 2, sign only gives 1, neither gives
	 * 0.
	 */
	private int getEncryptMode() {
		int mode = 0; // none
		if (signCheck.isChecked()) {
			mode = 1; // sign
		}
		if (encryptCheck.isChecked()) {
			if (mode == 1) {
				mode = 3; // sign and encrypt
			} else {
				mode = 2; // encrypt
			}
		}
		return mode;
	}

	/**
	 * Only mode 0 clears the boxes; the other modes only set boxes, so callers reset with 0 first.
	 */
	private void setSignEncryptChecks(int mode) {
		if (mode == 0) {
			signCheck.setChecked(false);
			encryptCheck.setChecked(false);
		}

		if (mode == 1) {
			signCheck.setChecked(true);
		}

		if (mode == 2) {
			encryptCheck.setChecked(true);
		}

		if (mode == 3) {
			signCheck.setChecked(true);
			encryptCheck.setChecked(true);
		}
	}

	/**
	 * Number of recipient certificate files written during the last resolution. The send and draft
	 * methods pass it along as RecipientCertsCount.
	 */
	private int getRecipientCertCount() {
		return certCount;
	}

	/**
	 * Returns false when encryption is off, with no lookup started. Otherwise it resets certCount
	 * and the lists, collects every To, Cc and Bcc address plus the account's own address (added
	 * unless already present in exactly that case), and starts the lookup job. Results arrive
	 * later through onRecipientsResolved or onResolveFailed.
	 */
	final boolean resolveRecipientCerts() {
		boolean result = false;
		if (encryptCheck.isChecked()) {
			certCount = 0;
			recipientAddresses.clear();
			unresolved.clear();
			String toString = toView.getText().toString().replace("\n", " ");
			String ccString = ccView.getText().toString().replace("\n", " ");
			String bccString = bccView.getText().toString().replace("\n", " ");
			Address[] touser = Address.parse(toString);
			Address[] cc = Address.parse(ccString);
			for (Address ad : touser) {
				recipientAddresses.add(ad.getAddress());
			}
			for (Address ad : cc) {
				recipientAddresses.add(ad.getAddress());
			}
			Address[] bcc = Address.parse(bccString);
			for (Address ad : bcc) {
				recipientAddresses.add(ad.getAddress());
			}

			try {
				String accountMailAdress = null;
				ContentValues accountValues = Accounts.getActiveAccountValues(getContentResolver(), new String[] { "email_address" });
				if (accountValues != null) {
					accountMailAdress = accountValues.getAsString("email_address");
				}
				if (accountMailAdress != null && !recipientAddresses.contains(accountMailAdress)) {
					recipientAddresses.add(accountMailAdress);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			resolveJob = SyncControllerService.startFolderUpdate(this, recipientAddresses);
			result = true;
		}

		return result;

	}

	/**
	 * certDialog covers the certificate lookup and verifyDialog covers verification. Both are
	 * replaced by new instances when shown and dismissed in onDestroy.
	 */
	private ProgressDialog certDialog, verifyDialog;
	private ArrayList recipientAddresses;
	private int certCount;
	ResolveRecipientJob resolveJob;
	boolean recipientsResolved;
	private boolean searchReceiverRegistered;

	/**
	 * failedCerts holds addresses whose lookup result was 8 and that are being looked up again;
	 * unresolved collects addresses with no usable certificate and is cleared only in
	 * resolveRecipientCerts.
	 */
	private ArrayList failedCerts;
	private ArrayList unresolved;

	boolean smimeActive;
	private SmimeNotifier smimeNotifier;
	/**
	 * True from showCertProgress until the job resolves, fails or is cancelled; the back key uses
	 * it to decide whether to cancel the job.
	 */
	boolean resolving;
	String pendingText;

	private void createCertProgress() {
		certDialog = new ProgressDialog(this);
		certDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		String message = getResources().getString(R.string.cheching_online_cert);
		certDialog.setMessage(message);
		certDialog.setCancelable(false);
	}

	private void createVerifyProgress() {
		verifyDialog = new ProgressDialog(this);
		verifyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		String message = getResources().getString(R.string.cheching_online_cert);
		verifyDialog.setMessage(message);
		verifyDialog.setCancelable(false);
	}

	/**
	 * Replaces the current verify dialog with a new one that shows the verify_certificate text. If
	 * the dialog was already released in onDestroy, it does nothing.
	 */
	final void showVerifyProgress() {
		Log.e(TAG, "showJobEndDlg");
		if (verifyDialog != null) {
			verifyDialog.dismiss();
			verifyDialog = null;

			verifyDialog = new ProgressDialog(this);
			verifyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			String message = getResources().getString(R.string.verify_certificate);
			verifyDialog.setMessage(message);
			verifyDialog.setCancelable(false);
			if (verifyDialog != null)
				verifyDialog.show();
		}
	}

	/**
	 * Disables Send until the result arrives. The dialog is replaced only when no retry round is
	 * running; during a retry the existing one stays up. This instance can be cancelled, and
	 * cancelling stops the job.
	 */
	final void showCertProgress() {
		resolving = true;
		sendButton.setEnabled(false);
		if (certDialog != null && failedCerts.size() == 0) {
			certDialog.dismiss();
			certDialog = null;

			certDialog = new ProgressDialog(this);
			certDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			String message = getResources().getString(R.string.cheching_online_cert);
			certDialog.setMessage(message);
			certDialog.setCancelable(true);
			certDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					resolving = false;
					resolveJob.cancel();

				}
			});
			if (certDialog != null)
				certDialog.show();
		}
	}

	/**
	 * Sorts each looked-up address. A null list goes to unresolved unless its status is 1, and an
	 * empty list goes to unresolved. Result 8 queues the address for a retry. Status 1 with result
	 * 1 writes the concatenated PEM certificates to a cache file numbered by certCount. Anything
	 * else is unresolved.
	 */
	final void onRecipientsResolved() {
		resolving = false;
		ArrayList result = resolveJob.getResolved();
		failedCerts.clear();
		for (Object o : result) {
			RecipientCert cert = (RecipientCert) o;
			ArrayList certList = cert.getCertList();
			if (certList == null) {
				if (cert.getStatus() != 1) {
					unresolved.add(cert.getAddress());
				}
				continue;
			}

			if (certList.size() == 0) {
				unresolved.add(cert.getAddress());
				continue;
			}

			MessageInfo certInfo = (MessageInfo) certList.get(0);
			SyncSummary summary = (SyncSummary) certInfo.getAttachments().get(0);
			if (summary != null) {
				Log.w(TAG, "cert.status:" + summary.getResult());
				if (summary.getResult() == 8) {
					failedCerts.add(cert.getAddress());
					continue;
				}
				if (cert.getStatus() == 1 && summary.getResult() == 1) {
					ArrayList<String> certArray = summary.addedItems;
					StringBuffer buff = new StringBuffer();
					for (String cc : certArray) {
						String pem = com.dorrezo.hermes.smime.CertStore.getInstance().toPemCertificate(cc);
						buff.append(pem);
					}

					String cacheFile = com.dorrezo.hermes.smime.CertStore.getInstance().getRecipientCertFileName() + certCount;
					com.dorrezo.hermes.smime.CertStore.getInstance().writeCacheFile(this, cacheFile, buff.toString().getBytes());
					certCount++;
					continue;
				}

				unresolved.add(cert.getAddress());

			}
		}

		// Retries run before anything else, for the failed addresses only. certCount carries over,
		// so file numbering continues across rounds. Example: two files written and one address
		// unresolved sends nothing yet and shows the notifier with that address and a count of 2.
		if (failedCerts.size() > 0) {
			this.resolveJob = SyncControllerService.startFolderUpdate(this, failedCerts);
		} else if (unresolved.size() == 0 && certCount > 0) {
			onSendSMimeMail(certCount);
		} else {
			if (!smimeNotifier.isActive()) {
				smimeNotifier.show(this, unresolved, certCount);
			}
		}

		if (certDialog != null && failedCerts.size() == 0)
			certDialog.dismiss();

		if (verifyDialog != null)
			verifyDialog.dismiss();
		sendButton.setEnabled(true);

	}

	/**
	 * Deletes the cache files written so far and resets the count. It then offers the notifier for
	 * every recipient address with a count of 0, unless the notifier is already showing.
	 */
	final void onResolveFailed() {
		Log.e(TAG, "resolveRecipientFailed");
		resolving = false;
		if (certDialog != null)
			certDialog.dismiss();

		if (verifyDialog != null)
			verifyDialog.dismiss();
		com.dorrezo.hermes.smime.CertStore.getInstance().deleteCacheFiles(this, certCount);
		certCount = 0;
		if (recipientAddresses.size() != 0 && !smimeNotifier.isActive()) {
			smimeNotifier.show(this, recipientAddresses, certCount);
		}
		sendButton.setEnabled(true);
	}

	/**
	 * The account address is added to Bcc before any field is read, so it goes out with the
	 * message. An unknown action throws, is logged, and leaves the screen open. An edited message
	 * whose stored type is not 0, 1 or 2 sends nothing but is still treated as sent. After a send,
	 * outbox edits return RESULT_OK and the screen finishes.
	 */
	void sendPendingMail() {
		try {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (selfAdded == false && isAlwaysBcc()) {
				addSelfToBcc();
			}

			boolean sent = false;
			try {

				if (NORMAL_MESSAGE_ACTION.equals(action) || FEEDBACK_ACTION.equals(action) || EVENT_LOG_ACTION.equals(action) || EVENT_LOG_ATTACH_ACTION.equals(action)
						|| Intent.ACTION_SENDTO.equals(action) || Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)
						|| Intent.ACTION_VIEW.equals(action)) {
					sendNormalMail();
				} else if (FORWARD_ACTION.equals(action) || ENCRYPTED_FORWARD_ACTION.equals(action)) {
					sendForwardMail();
				} else if (REPLY_ACTION.equals(action)) {
					sendReplyMail();
				} else if (MEETING_RESPONSE_ACTION.equals(action)) {
					sendMeetingResponseMail();
				} else if ("com.dorrezo.hermes.intent.action.MEETING_REPLY".equals(action) || "com.dorrezo.hermes.intent.action.MEETING_REPLY_ALL".equals(action)) {
					sendNormalMail();
				} else if (REPLY_ALL_ACTION.equals(action)) {
					sendReplyMail();
				} else if (EDIT_MESSAGE_ACTION.equals(action)) {
					long itemRid = intent.getLongExtra("item_rid", -1);
					int type = MailContract.getMessageType(this, itemRid);
					switch (type) {
						case 1: // forward

							sendForwardMail();

							break;
						case 2: // reply

							sendReplyMail();
							break;
						case 0: // normal
							sendNormalMail();
							break;
						default:
							break;
					}
				} else {
					throw new UnknownActionException("Unknown Composer action:" + action);
				}
				sent = true;
			} catch (Exception ex) {
				ex.getStackTrace();
				Log.w(TAG, ex.toString());
			} finally {
				if (sent) {
					if (getIntent().getBooleanExtra("is_outbox_message", false)) {
						setResult(RESULT_OK, new Intent());
					}

					this.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Without the account's own certificate, the sign and encrypt boxes are hidden and cleared, so
	 * getEncryptMode returns 0 for anything sent.
	 */
	final void updateSmimeSection() {
		if (com.dorrezo.hermes.smime.CertStore.getInstance().hasCertificate(this))
			smimeLayout.setVisibility(View.VISIBLE);
		else {
			smimeLayout.setVisibility(View.GONE);
			setSignEncryptChecks(0);

		}
	}

	@Override
	public void onSendNormalMail(int recipientCertCount) {
		Log.d(TAG, "cmdSendNormalMail");
		signCheck.setChecked(false);
		encryptCheck.setChecked(false);
		com.dorrezo.hermes.smime.CertStore.getInstance().deleteCacheFiles(this, recipientCertCount);
		sendPendingMail();
	}

	@Override
	public void onSendSMimeMail(int recipientCertCount) {
		Log.d(TAG, "cmdSendSMimeMail - recipientCertCount:" + recipientCertCount);
		sendPendingMail();
	}

	@Override
	public void onSmimeCancel(int recipientCertCount) {
		Log.d(TAG, "cmdSMimeMailCancel");
		com.dorrezo.hermes.smime.CertStore.getInstance().deleteCacheFiles(this, recipientCertCount);
		if (smimeNotifier != null)
			smimeNotifier.cancel();
	}

	public Runnable composerRunnable = new BindSyncServiceTask(this);

	/**
	 * Receives message 100 from scheduleContactSearch, and stops getting it once onStop removes
	 * the pending message.
	 */
	private Handler handler = new ComposerHandler(this);

	/**
	 * Last search query stored by scheduleContactSearch when it posts the delayed search message.
	 */
	public String searchText;
	ContactSearchTask contactSearch;
}
