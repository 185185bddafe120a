/*
 * Exposes the state of the mail detail activity to message actions through MessageActionHost. The
 * selected message is found from the detail view's current position, which is looked up as a
 * Cursor in the message list's CursorAdapter. The message id and message type are read from that
 * cursor; the other methods forward activity fields and preferences.
 */
package com.dorrezo.hermes.ui.mail;

import android.database.Cursor;
import android.widget.CursorAdapter;

import com.dorrezo.hermes.ui.mail.actions.MessageActionHost;

import java.util.List;

class MailDetailActions implements MessageActionHost 
{
    final MailDetailViewActivity activity;
    
    MailDetailActions(MailDetailViewActivity activity)
    {
        this.activity = activity;
    }
    
    private Cursor getCursorAt(int position)
    {
		Cursor cursor = null;
		
		try 
		{
			// Any exception is swallowed and null is returned, for example a ClassCastException
			// when the adapter is not a CursorAdapter.
			cursor = (Cursor) ((CursorAdapter) activity.detailView.messageList.getAdapter()).getItem(position);
		} 
		
		catch (Exception ignored) 
		{ 
		}
		
		return cursor;
    }
    
    private long getIdAt(int mSelectedPosition)
    {
		// Long.MIN_VALUE is returned when there is no cursor or the cursor sits before its first
		// row.
		long value = Long.MIN_VALUE;
		Cursor cur = getCursorAt(mSelectedPosition);
		
		if ((cur != null) && (!cur.isBeforeFirst())) 
		{
			int i = cur.getColumnIndex("_id");
			value = cur.getLong(i);
		}
		
		return value;    	
    }
    
    private long getSelectedId()
    {
		int mSelectedPosition = activity.detailView.getPosition();
		return getIdAt(mSelectedPosition);
    }
 
    @Override
    public long getSelectedMessageId()
    {
        return getSelectedId();
    }
    
	@Override
	public Cursor getSelectedCursor() 
	{
		int mSelectedPosition = activity.detailView.getPosition();
		return getCursorAt(mSelectedPosition);
	}

	@Override
	public int getQueryMode() 
	{
		return activity.queryMode;
	}

	@Override
	public boolean shouldAskDelete() 
	{
		// Deletes are confirmed unless the ask_delete preference has been set to false.
		boolean value = activity.prefs.getBoolean("ask_delete", true);
		return value;
	}

	@Override
	public long getFolderId() 
	{
	    return activity.folderRowId;
	}

	@Override
	public void exitMultiSelect() 
	{
		activity.detailView.setMultiSelect(false);
		// Multi-select is cleared both on the view and in its listState, so the two stay in
		// agreement.
		activity.detailView.listState.multiSelect = false;
	}

	@Override
	public boolean isSearchMode() 
	{
		return activity.searchMode;
	}

	@Override
	public List getSelectedItems() 
	{
		return null;
	}

	@Override
	public boolean isMultiSelect() 
	{
		return activity.detailView.isMultiSelect();
	}

	@Override
	public int getMessageType() 
	{
		Cursor cur = getCursorAt(activity.detailView.getPosition());
		
		// With no cursor, or no current row, the message type is 0.
		if (cur == null || cur.isBeforeFirst())
			return 0;
		
		int i = cur.getColumnIndex("message_type");

		return cur.getInt(i);
	}

	@Override
	public boolean isReadSyncOnServer() 
	{
		// read_sync_on_server defaults to false, and it also reads as false when prefs is null.
		return (activity.prefs != null) ? activity.prefs.getBoolean("read_sync_on_server", false) : false;
	}

}
