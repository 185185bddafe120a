/*
 * Renders the newest messages from auto-synced folders of folder_kind 2 into the widget rows and
 * shows their unread count in the footer. prepareViews looks up those folder ids and builds one
 * selection string, which queryItems and bindFooter both reuse, so it has to run first within
 * render. createConfig marks mail as the selected center tab.
 */
package com.dorrezo.hermes.widget.list;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.mail.MainView;
import com.dorrezo.hermes.util.FolderUris;
import com.dorrezo.hermes.util.Messages;
import com.dorrezo.hermes.widget.MoxierAppWidgetService;

public class MailWidgetRenderer extends BaseWidgetRenderer{

	private static final String logTag = MailWidgetRenderer.class.getSimpleName();
	/**
	 * bindRow reads by position: 0 sender, 1 subject, 2 read flag.
	 */
	private static final String[] projection = {
        "display_from",	
		"subject",
		"read",
	};
	/**
	 * Null until prepareViews runs; a null selection puts no filter on the query.
	 */
	private String currentSelection;
	private String folderSelection;
	private Resources resources;
	
	public MailWidgetRenderer(Context context) {
		super(context);
		resources = context.getResources();
		currentSelection = null;
		folderSelection = null;
	}
	
	@Override
	protected void bindRow(Cursor cursor, RemoteViews rv, int i)
	{
		int senderId = resources.getIdentifier("sender" + i, "id", "com.dorrezo.hermes");
		int subjectId = resources.getIdentifier("subject" + i, "id", "com.dorrezo.hermes");
		int unReadId = resources.getIdentifier("unread" + i, "id", "com.dorrezo.hermes");
		
		String sender = cursor.getString(0);
		String subject = cursor.getString(1);
		int read = cursor.getInt(2);
		
		rv.setTextViewText(senderId, sender);
		rv.setTextViewText(subjectId, subject);
		// The per-row unread marker shows only when read is 0.
		rv.setViewVisibility(unReadId, read == 0 ?View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * The array is sized from getCount and filled in cursor order; it is null only when the query
	 * itself returns null, which gets logged.
	 */
	private long[] getSyncFolderIds(ContentResolver resolver)
	{
		long[] syncIds = null;
		Cursor cursor = resolver.query(FolderUris.folders, 
											new String[]{
													"_id"
												}, 
											"auto_sync=1 AND folder_kind=2", 
												null, 
												null);
		if(cursor != null)
		{
			try
			{
				syncIds = new long[cursor.getCount()];
				if(cursor.moveToFirst())
				{
					int i = 0;
					do
					{
						syncIds[i] = cursor.getLong(0);
						i++;
					}
					while(cursor.moveToNext());
				}
			}
			finally
			{
				cursor.close();
			}
		}
		
		if(syncIds == null)
		{
			Log.w(logTag, "getAllSyncFolders() returns null");
		}
		
		return syncIds;
	} 

	/**
	 * Joins with commas and no trailing comma, so ids {3, 7} give "3,7" and no ids give an empty
	 * string.
	 */
	private String joinSyncFolderIds(ContentResolver resolver)
	{
		long[] ids = getSyncFolderIds(resolver);
		if(ids == null) return null;
		
		String str = new String();
		for(int i = 0; i < ids.length; i++)
		{
			str = str.concat(Long.toString(ids[i]));
			if(i == ids.length-1) break;			
			str = str.concat(",");
		}
		
		return str;
	}
	
	@Override
	protected Cursor queryItems(ContentResolver resolver) 
	{
		// Newest first; BaseWidgetRenderer keeps only the first three rows.
		return resolver.query(Messages.messagesUri, projection, currentSelection, null, "date_received DESC");
	}
	
	@Override
    protected void prepareViews(RemoteViews views) {
        // With ids {3, 7} this becomes "folder_rowid IN  (3,7)".
        folderSelection = "folder_rowid IN  (" + joinSyncFolderIds(getContext().getContentResolver()) + ")";
        currentSelection = folderSelection;
    }
	
	@Override
    protected void bindFooter(RemoteViews views) {
        // Stays 0 when the count query returns no cursor or no row.
        long total = 0;
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor;
        // Counts unread messages over the same folder selection as the list, so the badge covers
        // all of them, not only the three shown.
        cursor = resolver
                .query(Messages.messagesUri, new String[] {
                    "COUNT(*)"
                }, "read=0"
                        + " and "
                        + folderSelection, null, null);
        
        if(cursor != null)
        {
        	try{
        		if(cursor.moveToFirst())
        		{
        			total = cursor.getLong(0);
        		}
        	}finally
        	{
        		cursor.close();
        	}
        }
        
        views.setTextViewText(R.id.unread_count, String.valueOf(total));
        // Re-shows the container that clearSlots hid.
        views.setViewVisibility(R.id.unread_container, View.VISIBLE);
    }
	
	@Override
	protected WidgetConfig createConfig()
	{
	   WidgetConfig config = new WidgetConfig(this);
	   config.leftType = MoxierAppWidgetService.calendarType;
	   config.centerType = MoxierAppWidgetService.mailType;
	   config.rightType = MoxierAppWidgetService.taskType;
	   
	   config.leftIconRes = R.drawable.ic_widget_calendar_unselected;
	   config.centerIconRes = R.drawable.ic_widget_mail_selected;
	   config.rightIconRes = R.drawable.ic_widget_tasks_unselected;
	   
	   // Opens MainView with the START_MAIL_UI action and the DEFAULT category instead of the
	   // launcher defaults.
	   config.contentActivity = MainView.class;
	   config.folderRowId = 0L;
	   config.contentAction = "com.dorrezo.hermes.intent.action.START_MAIL_UI";
	   config.contentCategory = Intent.CATEGORY_DEFAULT;
	   		 
	   return config;
	}
}
