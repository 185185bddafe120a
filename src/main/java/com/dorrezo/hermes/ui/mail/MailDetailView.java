package com.dorrezo.hermes.ui.mail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.MeetingRequestsContract;
import com.dorrezo.hermes.engine.AttachmentContract;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.util.Messages;

import java.util.regex.Pattern;

/**
 * The reader pane shared by MainView's detail mode and MailDetailViewActivity: a gallery of
 * message headers, the meeting response bar, the attachment list and the body view. The body of
 * the selected message is queried by MailBodyQueryHandler and shown by BodyView.
 */
public class MailDetailView extends LinearLayout implements SelectionCallback, HeaderListener {

	static final String TAG = MailDetailView.class.getSimpleName();

	/** Web addresses linkified in plain text bodies. */
	public static final Pattern WEB_URL_PATTERN = Patterns.WEB_URL;

	/** The scheme part of a linkified address. */
	public static final Pattern SCHEME_PATTERN = Pattern.compile("(?i)(?:http|https)://");

	/** The activity showing the reader (used by the attachment tasks). */
	static Activity activity;

	/** Shown while an attachment is prepared for its viewer. */
	static ProgressDialog progressDialog;

	final boolean standalone;

	public HeaderGallery messageList;
	public ListView attachmentList;
	BodyView bodyView;
	BodyLinkifyTask bodyTask;
	ZoomController fullScreenController;
	MailViewState listState;

	private final MailBodyQueryHandler bodyQueryHandler;
	private final MeetingResponseController meetingController;
	private final MailAttachmentAdapter attachmentAdapter;
	private final Handler handler = new Handler();
	private boolean multiSelect;
	private int loadingState;
	private long fetchRequestedId = -1;

	private final Runnable refreshRunnable = new Runnable() {
		public void run() {
			refresh();
		}
	};

	public MailDetailView(AbstractMailActivity context, boolean standalone) {
		super(context);
		activity = context;
		this.standalone = standalone;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.mail_detail_view, this, true);

		messageList = (HeaderGallery) findViewById(R.id.header_gallery);
		attachmentList = (ListView) findViewById(R.id.attachment_list);
		bodyView = (BodyView) findViewById(R.id.body_view);

		attachmentAdapter = new MailAttachmentAdapter(this);
		attachmentList.setAdapter(attachmentAdapter);
		attachmentList.setOnItemClickListener(attachmentAdapter);

		bodyView.setAdapterView(messageList);
		bodyView.setLoadListener(this);
		bodyView.setHeaderListener(this);
		bodyQueryHandler = new MailBodyQueryHandler(this, context.getContentResolver());

		meetingController = new MeetingResponseController(context, this);
		meetingController.bindViews();
		meetingController.hideButtons();

		fullScreenController = new ZoomController(context, null);
		listState = new MailViewState();

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.attachment_decrypt));
		progressDialog.setCancelable(false);
	}

	/** The folder type of the message shown. */
	public int getFolderType() {
		Cursor cursor = getCursorAt(getPosition());
		if (cursor == null || cursor.isBeforeFirst()) {
			return -1;
		}
		return cursor.getInt(cursor.getColumnIndexOrThrow("folder_type"));
	}

	/** Whether the account offers the UNC download manager (ADVANCED_FEATURES or newer). */
	public boolean hasDownloadManager() {
		return isProtocolAtLeast(ProtocolVersion.ADVANCED_FEATURES);
	}

	/** 2 when the header list spans all sync folders. */
	public int getQueryMode() {
		return 0;
	}

	/** Whether a truncated body can be fetched from the server. */
	public boolean isSyncSupported() {
		return isProtocolAtLeast(ProtocolVersion.MIN_SYNC_VERSION);
	}

	private boolean isProtocolAtLeast(ProtocolVersion version) {
		try {
			return AccountProvider.getInstance(getContext()).getProtocolVersion().compareTo(version) >= 0;
		} catch (AccountNotFoundException e) {
			return false;
		}
	}

	/** HTML-escapes plain text and keeps its line breaks. */
	public static String toDisplayText(String text) {
		if (text == null) {
			return null;
		}
		return TextUtils.htmlEncode(text).replace("\r\n", "<br>").replace("\n", "<br>");
	}

	/** Viewers of these types read a file:// uri only. */
	static boolean requiresFileUri(String mimeType) {
		return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType);
	}

	/** Starts the intent when an activity resolves it. */
	static boolean startIfResolvable(Context context, Intent intent) {
		if (context.getPackageManager().resolveActivity(intent, 0) != null) {
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	final Cursor getCursorAt(int position) {
		Cursor cursor = null;
		try {
			cursor = (Cursor) messageList.getAdapter().getItem(position);
		} catch (Exception ignore) {
		}
		return cursor;
	}

	public int getPosition() {
		return bodyView.getPosition();
	}

	public void setPosition(int position) {
		bodyView.setPosition(position);
		refresh();
	}

	/** Redraws the selected message after the given delay in ms. */
	public void scheduleRefresh(int delay) {
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, delay);
	}

	/**
	 * Loads the selected message at the viewer scale of the settings. A message whose body is not
	 * shown yet is requested at once.
	 */
	final void refresh() {
		if (messageList.getAdapter() == null || messageList.getCount() <= 0) {
			return;
		}
		int position = messageList.getSelectedItemPosition();
		long id = messageList.getSelectedItemId();
		boolean loaded = bodyView.getLoadedId() == id;
		bodyView.loadItem(getViewerScale());
		if (!loaded && position != AdapterView.INVALID_POSITION) {
			onPositionSelected(position, id);
		}
	}

	private int getViewerScale() {
		try {
			return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext())
					.getString("viewer_scale", "100"));
		} catch (NumberFormatException e) {
			return 100;
		}
	}

	/** Re-reads the header and the attachments of the message, when it is the one shown. */
	public void reloadItem(long id) {
		if (messageList.getSelectedItemId() == id) {
			attachmentAdapter.load(id);
			if (messageList.getAdapter() instanceof BaseAdapter) {
				((BaseAdapter) messageList.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	/** Queries the body of the message again; forced, the shown body is replaced. */
	public void updateItem(long id, boolean force) {
		if (force) {
			bodyView.resetLoading(id);
		}
		bodyQueryHandler.obtainMessage(100, (int) id, force ? 1 : 0).sendToTarget();
	}

	public void onFetchFailed() {
		loadingState = 0;
		fetchRequestedId = -1;
		bodyView.restoreChild();
	}

	public boolean isLoadingHtml() {
		return loadingState != 0;
	}

	final void setLoadingState(int state) {
		loadingState = state;
	}

	final void resetBody() {
		bodyView.setTag(null);
		bodyView.resetLoading(-1);
	}

	public void resetLoading(long id) {
		bodyView.resetLoading(id);
	}

	/**
	 * Marks the message read once its body is shown; read messages are left as they are, and so is
	 * a message loaded while the reader pane is hidden (the list shown).
	 */
	final void markRead(long messageId) {
		if (!isShown()) {
			return;
		}
		Cursor cursor = activity.getContentResolver().query(
				ContentUris.withAppendedId(Messages.messagesUri, messageId),
				new String[] { "read" }, null, null, null);
		boolean unread = false;
		if (cursor != null) {
			try {
				unread = cursor.moveToFirst() && cursor.getInt(0) == 0;
			} finally {
				cursor.close();
			}
		}
		if (unread) {
			((AbstractMailActivity) activity).setMessageRead(messageId, true);
		}
	}

	public void stopLoading() {
		bodyQueryHandler.removeMessages(100);
		bodyView.hideZoomControls();
	}

	public void release() {
		handler.removeCallbacks(refreshRunnable);
		bodyQueryHandler.removeMessages(100);
		if (bodyTask != null) {
			bodyTask.cancel(true);
		}
		bodyView.resetView();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** No message is left to show. */
	public void onNoMessages() {
		bodyView.resetView();
		attachmentAdapter.load(-1);
		meetingController.hideButtons();
	}

	public boolean canHandleBack() {
		return messageList.getAdapter() != null;
	}

	public boolean hasOpenPanel() {
		return isFullScreen();
	}

	public void closePanel() {
		setFullScreen(false);
	}

	public boolean isFullScreen() {
		return bodyView.isFullScreen();
	}

	public void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			bodyView.enterFullScreen();
		} else {
			bodyView.exitFullScreen();
		}
		onFullScreenChanged(fullScreen);
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	/** Full screen hides the headers and the attachments and takes the whole window. */
	@Override
	public void onFullScreenChanged(boolean fullScreen) {
		int visibility = fullScreen ? View.GONE : View.VISIBLE;
		messageList.setVisibility(visibility);
		attachmentList.setVisibility(fullScreen || attachmentAdapter.isEmpty() ? View.GONE : View.VISIBLE);
		if (fullScreen) {
			meetingController.hideButtons();
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			updateMeetingBar(messageList.getSelectedItemId());
		}
	}

	/**
	 * Told the state of the message selected (from its row) or of the body just loaded. A
	 * truncated body, or an S/MIME message not yet decrypted and verified, is fetched from the
	 * server once.
	 */
	@Override
	public void onStateChanged(long selected, boolean truncated, boolean unread) {
		loadingState = 0;
		bodyView.setTag(Long.valueOf(selected));
		if (selected != fetchRequestedId && (truncated || isSmimePending(selected)) && isSyncSupported()) {
			fetchRequestedId = selected;
			SyncControllerService.syncMailItem(activity, selected, false, false);
		}
	}

	/** Whether syncMailItem fetches the message as S/MIME (HermesUtils.isFailedMessage). */
	private boolean isSmimePending(long messageId) {
		Cursor cursor = activity.getContentResolver().query(ContentUris.withAppendedId(Messages.messagesUri, messageId),
				new String[] { "message_type", "smime_flags" }, null, null, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.moveToFirst() && HermesUtils.isFailedMessage(cursor.getInt(0), cursor.getInt(1));
		} finally {
			cursor.close();
		}
	}

	/** Another message was selected: show its attachments and meeting bar and load its body. */
	@Override
	public void onPositionSelected(int position, long id) {
		if (getCursorAt(position) == null) {
			return;
		}
		attachmentAdapter.load(id);
		updateMeetingBar(id);
		bodyQueryHandler.obtainMessage(100, (int) id, 1).sendToTarget();
	}

	/**
	 * A meeting request (response type 6) offers accept, tentative and decline; a cancellation
	 * offers to delete the event from the calendar. Sent, draft and outbox messages show neither.
	 */
	private void updateMeetingBar(long messageId) {
		int responseType = -1;
		int folderType = getFolderType();
		if (folderType != 3 && folderType != 5 && folderType != 6) {
			responseType = getMeetingResponseType(messageId);
		}
		meetingController.setEventId(messageId);
		meetingController.setResponseType(responseType);
		if (responseType != -1 && meetingController.isNotOrganizer()) {
			meetingController.setButtonsVisibility(View.VISIBLE);
		} else {
			meetingController.hideButtons();
		}
	}

	private int getMeetingResponseType(long messageId) {
		Cursor request = activity.getContentResolver().query(MeetingRequestsContract.CONTENT_URI,
				new String[] { "_id" }, "message_id=?", new String[] { String.valueOf(messageId) }, null);
		boolean isMeeting = false;
		if (request != null) {
			try {
				isMeeting = request.moveToFirst();
			} finally {
				request.close();
			}
		}
		if (!isMeeting) {
			return -1;
		}
		String messageClass = null;
		Cursor message = activity.getContentResolver().query(
				ContentUris.withAppendedId(Messages.messagesUri, messageId),
				new String[] { "message_class" }, null, null, null);
		if (message != null) {
			try {
				if (message.moveToFirst()) {
					messageClass = message.getString(0);
				}
			} finally {
				message.close();
			}
		}
		if (messageClass == null || messageClass.startsWith("IPM.Schedule.Meeting.Request")) {
			return 6;
		}
		if (messageClass.startsWith("IPM.Schedule.Meeting.Canceled")) {
			return 7;
		}
		return -1;
	}

	/**
	 * A downloaded attachment opens in its viewer (S/MIME and non-delivery reports in
	 * SMimeViewActivity); one still on the server is downloaded and opened once it arrives.
	 */
	final void openAttachment(AttachmentItem item) {
		if (item.type == 2) {
			Cursor cursor = getCursorAt(getPosition());
			int messageType = (cursor == null || cursor.isBeforeFirst()) ? 0
					: cursor.getInt(cursor.getColumnIndexOrThrow("message_type"));
			if ("smime.p7m".equalsIgnoreCase(item.name) || messageType == 15) {
				Intent intent;
				if (messageType == 15) {
					intent = new Intent("com.dorrezo.hermes.intent.action.SMIME_NDR_VIEW");
					intent.setDataAndType(AttachmentContract.resolveFile(getContext(), item.uri), "message/rfc822");
				} else {
					intent = new Intent("com.dorrezo.hermes.intent.action.SMIME_VIEW");
					intent.setDataAndType(AttachmentContract.resolveFile(getContext(), item.uri), "application/pkcs7-mime");
				}
				intent.putExtra("ItemRowId", String.valueOf(messageList.getSelectedItemId()));
				intent.putExtra("FolderKind", String.valueOf(getFolderType()));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivityForResult(intent, 4);
			} else {
				ActionInfo info = new ActionInfo();
				info.flags = 1;
				info.uri = AttachmentContract.resolveFile(getContext(), item.uri);
				info.mimeType = item.mimeType;
				info.title = item.mimeType;
				info.intent = new Intent(Intent.ACTION_VIEW);
				new AttachmentOpenTask(this).execute(info);
			}
		} else if (item.type == 0) {
			Log.d(TAG, "download attachment " + item.id);
			item.flag = true;
			item.type = 1;
			attachmentAdapter.notifyDataSetChanged();
			SyncControllerService.startAttachmentDownload(activity, item.id);
		}
	}
}
