package com.dorrezo.hermes.ui.mail.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.calendar.EditEvent;
import com.dorrezo.hermes.ui.common.CategoryPickerDialog;
import com.dorrezo.hermes.ui.common.SelectionCallback;
import com.dorrezo.hermes.ui.mail.Composer;
import com.dorrezo.hermes.ui.mail.MailDetailViewActivity;
import com.dorrezo.hermes.ui.mail.MailFlagHelper;
import com.dorrezo.hermes.ui.mail.UNCDownloadManagerActivity;
import com.dorrezo.hermes.ui.mail.actions.MessageActionHost;
import com.dorrezo.hermes.ui.mail.list.MailListController;
import com.dorrezo.hermes.ui.mail.sync.MailSyncHelper;
import com.dorrezo.hermes.ui.tasks.TasksEditActivity;
import com.dorrezo.hermes.ui.treeview.MoveTabFolderActivity;
import com.dorrezo.hermes.util.ProviderUtils;

/**
 * The options menu of MailDetailViewActivity: MainView's detail-mode menu (same item ids, labels
 * and icons) run against the reader's list controller and message host.
 */
public class MenuHandlerImpl implements MenuHandler {

	final MailDetailViewActivity activity;
	final MailListController controller;
	final MessageActionHost host;

	public MenuHandlerImpl(MailDetailViewActivity activity, MailListController controller, MessageActionHost host) {
		this.activity = activity;
		this.controller = controller;
		this.host = host;
	}

	private int getInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	private String getString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	private Cursor getCursor() {
		Cursor cursor = host.getSelectedCursor();
		return (cursor == null || cursor.isBeforeFirst()) ? null : cursor;
	}

	@Override
	public void prepareMenu(MailSyncHelper mailEngine, Menu menu) {
		menu.removeGroup(Menu.NONE);
		Cursor cursor = getCursor();
		int folderType = cursor != null ? getInt(cursor, "folder_type") : -1;

		if (6 != folderType && host.getMessageType() != 15) {
			menu.add(Menu.NONE, 5, 0, R.string.menu_reply).setIcon(R.drawable.ic_menu_reply);
			menu.add(Menu.NONE, 6, 0, R.string.menu_reply_all).setIcon(R.drawable.ic_menu_reply_all);
			menu.add(Menu.NONE, 9, 0, R.string.menu_forward).setIcon(R.drawable.ic_menu_forward);
		}

		// Item management is hidden for search results.
		if (!host.isSearchMode()) {
			if (3 != folderType && 6 != folderType && 5 != folderType) {
				menu.add(Menu.NONE, 8, 0, R.string.menu_move).setIcon(R.drawable.ic_menu_move);
			}
			if (6 == folderType) {
				menu.add(Menu.NONE, 16, 0, R.string.menu_resend).setIcon(R.drawable.ic_menu_send);
			}
			menu.add(Menu.NONE, 7, 0, R.string.menu_delete).setIcon(R.drawable.ic_menu_delete);

			if (cursor != null) {
				// The full message can be fetched as long as it has not been (mime_size 0).
				if (mailEngine.isEnabled()) {
					MenuItem item = menu.add(Menu.NONE, 23, 0, R.string.get_html).setIcon(R.drawable.ic_menu_view_html);
					item.setEnabled(cursor.getLong(cursor.getColumnIndexOrThrow("mime_size")) == 0);
				}
				boolean read = getInt(cursor, "read") > 0;
				if (read) {
					menu.add(Menu.NONE, 11, 0, R.string.menu_mark_unread).setIcon(R.drawable.ic_menu_mark);
				}
				if (mailEngine.shouldSyncType(folderType)) {
					menu.add(Menu.NONE, 17, 0, activity.getString(R.string.flag_dialog_title)).setIcon(R.drawable.ic_menu_flag);
				}
				if (ProviderUtils.isSupportedVersion(activity)) {
					menu.add(Menu.NONE, 26, 0, activity.getString(R.string.menu_categorize)).setIcon(R.drawable.ic_menu_category);
				}
			}
			menu.add(Menu.NONE, 27, 0, activity.getString(R.string.menu_make_event)).setIcon(R.drawable.ic_menu_make_event);
			menu.add(Menu.NONE, 28, 0, activity.getString(R.string.menu_make_task)).setIcon(R.drawable.ic_menu_make_task);
		}

		// The download manager needs the newer protocols, for which isEnabled is false.
		if (!mailEngine.isEnabled()) {
			menu.add(Menu.NONE, 29, 0, R.string.title_download_manager).setIcon(R.drawable.ic_menu_download_manager);
		}
	}

	@Override
	public boolean handleMenuItem(int itemId) {
		final long id = host.getSelectedMessageId();
		final Cursor cursor = getCursor();
		Intent intent;

		switch (itemId) {
		case 5: // reply
			if (cursor != null) {
				intent = new Intent(activity, Composer.class);
				intent.setAction(Composer.ACTION_REPLY);
				intent.putExtra("original_rid", id);
				intent.putExtra("Subject", getString(cursor, "subject"));
				String replyAddress = MailSyncHelper.getReplyAddress(activity, id);
				if (replyAddress != null && replyAddress.length() > 0) {
					intent.putExtra("To", replyAddress);
				}
				activity.startActivity(intent);
			}
			break;

		case 6: // reply all
			if (cursor != null) {
				intent = new Intent(activity, Composer.class);
				intent.setAction(Composer.ACTION_REPLY_ALL);
				intent.putExtra("To", getString(cursor, "to_message"));
				intent.putExtra("From", MailSyncHelper.getReplyAddress(activity, id));
				intent.putExtra("Cc", getString(cursor, "cc"));
				intent.putExtra("Subject", getString(cursor, "subject"));
				intent.putExtra("original_rid", id);
				activity.startActivity(intent);
			}
			break;

		case 9: // forward
			if (cursor != null) {
				intent = new Intent(activity, Composer.class);
				intent.setAction(Composer.ACTION_FORWARD);
				intent.putExtra("Subject", getString(cursor, "subject"));
				intent.putExtra("original_rid", id);
				intent.putExtra("importance", getString(cursor, "importance"));
				activity.startActivity(intent);
			}
			break;

		case 8: // move
			if (cursor != null) {
				intent = new Intent(activity, MoveTabFolderActivity.class);
				intent.putExtra("FILTER_CLAUSE", "folder_kind=2 OR folder_kind=1");
				intent.putExtra("FolderRowId", cursor.getLong(cursor.getColumnIndexOrThrow("folder_rowid")));
				Bundle bundle = new Bundle();
				bundle.putLongArray("ItemRowIds", new long[] { id });
				intent.putExtra("KEY_SHARED_DATA", bundle);
				activity.startActivityForResult(intent, 1);
			}
			break;

		case 16: // resend
			MailSyncHelper.requestItemSync(activity, id);
			controller.refreshCursor();
			break;

		case 7: // delete
			if (id != Long.MIN_VALUE) {
				if (host.shouldAskDelete()) {
					new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.menu_delete)
							.setMessage(R.string.message_will_be_deleted)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									deleteMessage(id);
								}
							})
							.setNegativeButton(android.R.string.cancel, null).create().show();
				} else {
					deleteMessage(id);
				}
			}
			break;

		case 23: // fetch the full MIME message
			if (!ErrorMessages.isNetworkAvailable(activity)) {
				Toast.makeText(activity, activity.getString(R.string.error_network_disconnect), Toast.LENGTH_SHORT).show();
			} else if (cursor != null && cursor.getLong(cursor.getColumnIndexOrThrow("mime_size")) == 0) {
				SyncControllerService.syncMailItem(activity, id, true, true);
				controller.refreshList();
			}
			break;

		case 10: // mark read
		case 11: // mark unread
			if (id != Long.MIN_VALUE) {
				if (host.isReadSyncOnServer()) {
					MailSyncHelper.disableFolderSync(activity, id, itemId == 10);
				} else {
					MailSyncHelper.enableFolderSync(activity, id, itemId == 10);
				}
				controller.refreshList();
			}
			break;

		case 17: // flag
			if (cursor != null) {
				showFlagDialog(id);
			}
			break;

		case 26: { // categorize
			CategoryPickerDialog dialog = new CategoryPickerDialog(activity, 1, id, null, true);
			dialog.setListener(new SelectionCallback() {
				public void onSelect(String selections) {
					controller.refreshList();
				}

				public void onCancel() {
				}

				public void onDismiss() {
				}
			});
			dialog.show();
		}
			break;

		case 27: // make event
			if (cursor != null) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				long startTime = System.currentTimeMillis();
				intent = new Intent(activity, EditEvent.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("beginTime", startTime);
				intent.putExtra("endTime", startTime + (60 * 60 * 1000));
				intent.putExtra("FolderRowId", prefs.getLong("preference_current_calendar_folder", -1));
				intent.putExtra("is_make_event", true);
				intent.putExtra("make_event_mail_id", id);
				activity.startActivity(intent);
			}
			break;

		case 28: // make task
			if (cursor != null) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				intent = new Intent(activity, TasksEditActivity.class);
				intent.putExtra("FolderRowId", prefs.getLong("preference_task_current_folder", -1));
				intent.putExtra("is_make_task", true);
				intent.putExtra("make_task_mail_id", id);
				activity.startActivity(intent);
			}
			break;

		case 29: // download manager
			activity.startActivity(new Intent(activity, UNCDownloadManagerActivity.class));
			break;

		default:
			return false;
		}
		return true;
	}

	private void deleteMessage(long id) {
		MailSyncHelper.deleteMessages(activity, "_id=" + id, null);
		controller.refreshCursor();
	}

	/** The two flag actions that apply to the current flag status (as in MainView). */
	private void showFlagDialog(long id) {
		final String flagSet = activity.getString(R.string.flag_set);
		final String flagComplete = activity.getString(R.string.flag_complete);
		final String flagClear = activity.getString(R.string.flag_clear);
		final String[] labels;
		switch (MailSyncHelper.getFlagStatus(activity, id)) {
		case 1:
			labels = new String[] { flagSet, flagClear };
			break;
		case 2:
			labels = new String[] { flagComplete, flagClear };
			break;
		default:
			labels = new String[] { flagSet, flagComplete };
			break;
		}
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.flag_dialog_title))
				.setItems(labels, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Cursor cursor = getCursor();
						if (cursor == null) {
							return;
						}
						String label = labels[which];
						if (flagSet.equals(label)) {
							MailFlagHelper.syncCompletedFlag(activity, cursor);
						} else if (flagComplete.equals(label)) {
							MailFlagHelper.syncFlag(activity, cursor);
						} else if (flagClear.equals(label)) {
							MailFlagHelper.removeFlag(activity, cursor);
						}
						controller.refreshList();
					}
				}).create().show();
	}

	@Override
	public void handleActivityResult(int requestCode, Intent data) {
		if (data == null) {
			return;
		}
		if (requestCode == 1 || (requestCode == 4 && "SMIME_MSG_MOVE".equals(data.getAction()))) {
			long targetFolderRowId = data.getLongExtra("FolderRowId", -1);
			Bundle bundle = data.getBundleExtra("KEY_SHARED_DATA");
			if (bundle != null) {
				long[] itemRowIds = bundle.getLongArray("ItemRowIds");
				if (itemRowIds != null && itemRowIds.length > 0) {
					MailSyncHelper.syncItemsInFolder(activity, itemRowIds, targetFolderRowId);
					controller.refreshCursor();
				}
			}
		} else if (requestCode == 4 && "SMIME_MSG_DELETE".equals(data.getAction())) {
			deleteMessage(data.getLongExtra("ItemRowId", -1));
		}
	}
}
