/*
 * Keeps the mail detail screen in step with item, MIME, S/MIME and attachment fetch broadcasts.
 * handleIntent maps each action to a private method. The fetch methods read the ItemRowIds extra
 * and act only when its first id matches the message shown. They reload that item and, on
 * completion, also update it and for MIME paths refresh the list. Failure methods also show a
 * short toast from ErrorMessages built from a category code and the StatusCode extra. Attachment
 * completion and failure refresh the matching entry in the attachment adapter.
 */
package com.dorrezo.hermes.ui.mail.sync.handlers;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CursorAdapter;
import android.widget.Toast;

import com.dorrezo.hermes.engine.AttachmentContract;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.mail.MailAttachmentAdapter;
import com.dorrezo.hermes.ui.mail.MailDetailView;
import com.dorrezo.hermes.ui.mail.list.MailListController;

public class MailDetailSyncHandler extends SyncIntentHandler
{	
    private final static String logTag = MailDetailSyncHandler.class.getSimpleName();

    @Override
	public boolean handleIntent(Intent intent, String action) 
	{
		// Returns true for each of the twelve listed actions and false for any other.
		if (action.equals("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_STARTED"))
		{
			onAttachmentStarted(intent);
		}
		else if (action.equals("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_DONE"))
		{
			this.onAttachmentDone(intent);
		}
		else if (action.equals("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_FAILED"))
		{
			this.onAttachmentFailed(intent);
		}
		else if (action.equals("com.dorrezo.hermes.intent.action.FETCH_ITEM_STARTED"))
		{
			this.onItemFetchStarted(intent);
		}
		else if (action.equals("com.dorrezo.hermes.intent.action.FETCH_ITEM_DONE"))
		{
			this.onItemFetchDone(intent);
		}		
		else if (action.equals("com.dorrezo.hermes.intent.action.FETCH_ITEM_FAILED"))
		{
			this.onItemFetchFailed(intent);
		}
		else if  (action.equals("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_STARTED"))
		{
			this.onMimeFetchStarted(intent);
		}
		else if  (action.equals("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_DONE"))
		{
			this.onMimeFetchDone(intent);
		}
		else if  (action.equals("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_FAILED"))
		{
			this.onMimeFetchFailed(intent);
		}
		else if  (action.equals("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_STARTED"))
		{
			this.onSmimeFetchStarted(intent);
		}
		else if  (action.equals("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_DONE"))
		{
			this.onSmimeFetchDone(intent);
		}
		else if  (action.equals("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_FAILED"))
		{
			this.onSmimeFetchFailed(intent);
		}
		else{
			return false; // intent was not handled
		}
		
		return true;
	}

	/**
	 * The detail view for the mail viewing activity
	 */
	private MailDetailView detailView;
	
	private MailListController controller;	


	public MailDetailSyncHandler(Activity activity, 
	                                MailDetailView detailView,
	                                MailListController controller)
	{
		super(activity);	
		this.detailView = detailView;
		this.controller = controller;
	}
	
	/**
	 * Sync has started for the indicated item. Update the detail view.
	 * @param intent
	 */
	private void onSmimeFetchStarted(Intent intent)
	{
		long[] rowIds = intent.getLongArrayExtra("ItemRowIds");
		long selectedId = detailView.messageList.getSelectedItemId();
		// Only the first id in ItemRowIds is compared: for ids {42, 7}, a selected 42 reloads item
		// 42, but a selected 7 changes nothing. A null extra skips the update.
		if (rowIds != null && (selectedId == rowIds[0]))
		{
			/* update the new view
			 */
			detailView.reloadItem(rowIds[0]);			
		}        
	}
	
	/**
	 * Sync has completed for the indicated item. Update the detail view.
	 * @param intent
	 */
	private void onSmimeFetchDone(Intent intent)
	{
		long[] rowIds = intent.getLongArrayExtra("ItemRowIds");
		long selectedId = detailView.messageList.getSelectedItemId();
		if (rowIds != null && (selectedId == rowIds[0]))
		{
			// Completion goes beyond the started case: after reloading, it refreshes the
			// controller's list, schedules a detail refresh with 500 and calls updateItem with
			// true for the same row.
			detailView.reloadItem(rowIds[0]);
			this.controller.refreshList();
			detailView.scheduleRefresh(500);
			detailView.updateItem(rowIds[0], true);         
		}
	}	

	/**
	 * Sync has failed for the indicated item. Update the detail view.
	 * @param intent
	 */
	private void onSmimeFetchFailed(Intent intent)
	{
		long[] rowIds = intent.getLongArrayExtra("ItemRowIds");
		long selectedId = detailView.messageList.getSelectedItemId();
		int statusCode =
		    intent.getIntExtra("StatusCode", -1);

		// The toast shows whether or not the failed item is the one displayed; only the reload
		// depends on the selection check. Category code 8 goes to ErrorMessages with the status,
		// which is -1 when the extra is absent.
		Activity activity = getActivity();
		Toast
			.makeText(activity, ErrorMessages.getErrorText(activity, 8, statusCode), Toast.LENGTH_SHORT)
			.show();
		if (rowIds != null && (selectedId == rowIds[0]))
		{
			/* update the new view
			 */
			detailView.reloadItem(rowIds[0]);
		}
	}

	private void onMimeFetchStarted(Intent intent)
	{
		long[] rowIds = intent.getLongArrayExtra("ItemRowIds");
		long selectedId = detailView.messageList.getSelectedItemId();
		if (rowIds != null && (selectedId == rowIds[0]))
		{
			/* update the new view
			 */
			detailView.reloadItem(rowIds[0]);
		}        
	}
	
	private void onMimeFetchDone(Intent intent)
	{
		long[] rowIds = intent.getLongArrayExtra("ItemRowIds");
		long selectedId = detailView.messageList.getSelectedItemId();
		if (rowIds != null && (selectedId == rowIds[0]))
		{
			detailView.reloadItem(rowIds[0]);
			this.controller.refreshList();
			detailView.scheduleRefresh(500);
			detailView.updateItem(rowIds[0], true);         
		}
	}	

	private void onMimeFetchFailed(Intent intent)
	{
		long[] rowIds = intent.getLongArrayExtra("ItemRowIds");
		long selectedId = detailView.messageList.getSelectedItemId();
		int statusCode =
		    intent.getIntExtra("StatusCode", -1);

		Activity activity = getActivity();
		Toast
			.makeText(activity, ErrorMessages.getErrorText(activity, 8, statusCode), Toast.LENGTH_SHORT)
			.show();
		if (rowIds != null && (selectedId == rowIds[0]))
		{
			/* update the new view
			 */
			detailView.reloadItem(rowIds[0]);
		}
	}

	private void onItemFetchFailed(Intent intent)
	{
		long[] rowIds = intent.getLongArrayExtra("ItemRowIds");
		long selectedId = getSelectedRowId();
		int statusCode =
		    intent.getIntExtra("StatusCode", -1);

		// Uses category code 1 for plain item fetch failures, unlike the 8 used by the MIME and
		// S/MIME paths.
		Activity activity = getActivity();
		Toast
			.makeText(activity, ErrorMessages.getErrorText(activity, 1, statusCode), Toast.LENGTH_SHORT)
			.show();
		if (rowIds != null && (selectedId == rowIds[0]))
		{
			/* update the new view
			 */
			detailView.reloadItem(rowIds[0]);
		}
	}
	
	/**
	 * Returns the adapter's cursor moved to index, or null when the adapter yields none. Any
	 * exception, such as an adapter that is not a CursorAdapter, is swallowed and also gives null.
	 */
	private Cursor getItemCursor(int index)
	{
        Cursor cursor = null;
        
        try
        {
        	CursorAdapter adapter = (CursorAdapter)detailView.messageList.getAdapter();
        	cursor = (Cursor)adapter.getItem(index);
        }
        catch (Exception ex)
        {
        }
        
        return cursor;
	}
	
	private long getItemRowId(int index)
	{
        Cursor cursor = this.getItemCursor(index);
        // Long.MIN_VALUE means no row, the same value MailSyncHelper.requestItemSync ignores. A
        // missing cursor, or one still before its first row, leaves it in place, so comparisons
        // with broadcast ids fail unless an id equals it.
        long value = Long.MIN_VALUE;
        if (cursor != null && !cursor.isBeforeFirst())
        {
        	value = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        
        return value;
	}
	
	private long getSelectedRowId()
	{
		// Item fetch handlers use this position-based id, while the MIME and S/MIME handlers
		// compare against the list's selected item id.
		return getItemRowId(detailView.getPosition());
	}
	
	/**
	 * Sync has started for the indicated item. Update the detail view.
	 * @param intent
	 */
	private void onItemFetchStarted(Intent intent)
	{
		long[] rowIds = intent.getLongArrayExtra("ItemRowIds");
		long selectedId = getSelectedRowId();
		
		if (rowIds != null && (selectedId == rowIds[0]))
		{
			/* update the new view
			 */
			detailView.reloadItem(rowIds[0]);
		}        
	}
	
	/**
	 * Sync has completed for the indicated item. Update the detail view.
	 * @param intent
	 */
	private void onItemFetchDone(Intent intent)
	{
		long[] rowIds = intent.getLongArrayExtra("ItemRowIds");
		long selectedId = getSelectedRowId();
		
		if (rowIds != null && (selectedId == rowIds[0]))
		{
			// A plain item fetch completion reloads and updates the shown item but, unlike the
			// MIME paths, neither refreshes the list nor schedules a refresh.
			detailView.reloadItem(rowIds[0]);        
			detailView.updateItem(rowIds[0], true);         
		}
	}	
	
	/**
	 * Attachment downloading has started
	 * @param intent
	 */
	private void onAttachmentStarted(Intent intent)
	{
	}
	
	/**
	 * Attachment download has been completed. Update the UI if we were downloading 
	 * the current message (the one we're displaying in the message detail view).
	 * @param intent
	 */
	private void onAttachmentDone(Intent intent)
	{        
		// A missing extra gives -1, which the check below treats like any non-positive id and
		// skips.
		long attachmentRowId = intent.getLongExtra("AttachmentRowId", -1);
		
		// Acts only while a message view is selected in the list; the attachment adapter refreshes
		// that one attachment and then redraws.
		if (attachmentRowId > 0 && detailView.messageList.getSelectedView() != null)
		{
			MailAttachmentAdapter adapter = (MailAttachmentAdapter)detailView.attachmentList.getAdapter();
			if (adapter != null)
			{
				/* update the adapter
				 */
				adapter.refreshAttachment(attachmentRowId);
				adapter.notifyDataSetChanged();
			}
		}

	}        

	/**
	 * Attachment download has failed. Update the UI if we were downloading 
	 * the current message. Give the user feedback of what went wrong.
	 * @param intent
	 */
	private void onAttachmentFailed(Intent intent)
	{        
		long attachmentRowId = intent.getLongExtra("AttachmentRowId", -1);
		int statusCode =
		    intent.getIntExtra("StatusCode", -1);
		
		boolean isInline = false;
		// With the -1 default the lookup URI ends in -1; if that finds no row, isInline stays
		// false and the toast is still shown.
		Uri uri = ContentUris.withAppendedId(AttachmentContract.CONTENT_URI, attachmentRowId);
		
		Activity activity = getActivity();
		
		Cursor cursor = activity.getContentResolver().query(
				uri,
				new String[]{
						"is_inline"
				},
				null,
				null,
				null);
		if (cursor != null)
		{
			try
			{
				// A null cursor, an empty result or any value other than 1 counts as not inline.
				if (cursor.moveToFirst() && cursor.getInt(0) == 1)
				{
					isInline = true;
				}
			}
			finally
			{
				cursor.close();
			}
		}

		/* Don't toast for inline images.
		 */
		if (!isInline)
		{
			Toast
				.makeText(activity, ErrorMessages.getErrorText(activity, 2, statusCode), Toast.LENGTH_SHORT)
				.show();
		}
		
		// Uses the same rule as onAttachmentDone, after the toast, so the failed entry is redrawn.
		if (attachmentRowId > 0 && detailView.messageList.getSelectedView() != null)
		{
			MailAttachmentAdapter adapter = (MailAttachmentAdapter)detailView.attachmentList.getAdapter();
			if (adapter != null)
			{
				adapter.refreshAttachment(attachmentRowId);
				adapter.notifyDataSetChanged();
			}
		}
	}        	
}
