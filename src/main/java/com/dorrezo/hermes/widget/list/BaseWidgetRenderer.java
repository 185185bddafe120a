/*
 * Shared rendering skeleton for the widget's three-row list. render clears the rows, lets a
 * subclass prepare, queries its cursor and binds up to three rows, then adds a footer. bindButtons
 * wires the side buttons to type-switch broadcasts and the content area to an activity, as the
 * subclass's WidgetConfig directs. refresh hands off to an optional rescheduling hook.
 */
package com.dorrezo.hermes.widget.list;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.widget.MoxierAppWidgetProvider;

public abstract class BaseWidgetRenderer {
	 
	 protected abstract void bindRow(Cursor c, RemoteViews views, int i);
	 protected abstract Cursor queryItems(ContentResolver resolver);
	 protected abstract WidgetConfig createConfig();
	  
	 private Resources resources;
	 private Context context;
	 
	 private ContentResolver contentResolver;
	 
	 public BaseWidgetRenderer(Context context)
	 {
		 resources = context.getResources();
		 contentResolver = context.getContentResolver();
		 this.context = context;
	 }
	 
	 public Context getContext()
	 {
		return context; 
	 }
	 
	 /**
	  * Order matters: prepareViews runs before queryItems so subclasses can build the selection
	  * the query uses, and clearSlots hides the unread container that a footer may show again.
	  */
	 public void render(RemoteViews views)
	 {
		 clearSlots(views);
		 prepareViews(views);
		 renderCursor(views);
		 bindFooter(views);
	 }
	 
	 private void renderCursor(RemoteViews views)
	 {
		 Cursor c = queryItems(contentResolver);
		 if(c == null) return;
		 
		 try
		 {
			 renderRows(views, c);
		 }finally
		 {
			 c.close();
		 }
	 }
	 
	 /**
	  * Slots are numbered from 1 to match the sender1..subject3 ids; with five rows, rows 1 to 3
	  * are bound and the limit breaks the loop before the fourth. An empty cursor leaves the
	  * cleared slots blank.
	  */
	 protected void renderRows(RemoteViews views, Cursor c)
	 {
		 int i = 1;
		 if(c.moveToFirst())
		 {
			 do
			 {
				 bindRow(c, views, i);
				 if(hasReachedLimit(i)) break;
				 i++;
				 
			 }while(c.moveToNext());
		 }
	 }
	 
	 /**
	  * Resource ids are looked up by name, so the layout must define sender1 to sender3, subject1
	  * to subject3 and unread1 to unread3.
	  */
	 private void clearSlots(RemoteViews views)
	 {
		 int titleColor = resources.getColor(R.color.widget_title);
		 int subTitleColor = resources.getColor(R.color.widget_sub_title);
		 for(int i = 1; i <= 3; i++)
		 {						
			int senderId = resources.getIdentifier("sender" + i, "id", "com.dorrezo.hermes");
			int subjectId = resources.getIdentifier("subject" + i, "id", "com.dorrezo.hermes");
			int unReadId = resources.getIdentifier("unread" + i, "id", "com.dorrezo.hermes");
			
			views.setTextViewText(senderId, "");
			views.setTextViewText(subjectId, "");
			views.setTextColor(senderId, titleColor);
			views.setTextColor(subjectId, subTitleColor);
			views.setViewVisibility(unReadId, View.INVISIBLE);
		 }
		 
		 views.setViewVisibility(R.id.unread_container, View.INVISIBLE);		
	 }
	 
	 protected void prepareViews(RemoteViews views){}
	 
	 protected void bindFooter(RemoteViews views){}
	 
	 protected boolean hasReachedLimit(int i){
		 return i >= 3;
	 }
	 
	 protected void scheduleRefresh(Context context){} 
	 
	 public void refresh()
	 {
		 scheduleRefresh(context);
	 }
	 
	 /**
	  * Each type gives a distinct data URI, so the PendingIntents for different types stay
	  * separate despite sharing request code 0; the provider parses the URI back into the type.
	  */
	 private static PendingIntent createAlternativeIntent(Context context, int type) {
	    
		 Intent intent = new Intent();
		 intent.setClass(context, MoxierAppWidgetProvider.class);
		 intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		 intent.setData(Uri.parse("custom:" + type));
		 return PendingIntent.getBroadcast(context, 0/* no requestCode */, intent, 0/* no flags */);
	    }
	 
	 /**
	  * A null action or category falls back to a launcher-style MAIN intent, and a folderId of 0
	  * adds no extra. FLAG_UPDATE_CURRENT lets a later call replace the extras of a matching
	  * PendingIntent.
	  */
	 private PendingIntent createLaunchIntent(
	            Context context, Class launcherActivity, String action, String category, long folderId) {
	    
		 Intent launchIntent = new Intent(context, launcherActivity);
		 if(action == null)
		 {
			 launchIntent.setAction(Intent.ACTION_MAIN);
		 }else
		 {
			 launchIntent.setAction(action);
		 }
		 
		 if(category == null)
		 {
			 launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		 }else
		 {
			 launchIntent.addCategory(category);
		 }
	    
		 if(folderId != 0L)
		 {
			 launchIntent.putExtra("FolderRowId", folderId);
		 }
		 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		 return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	 }

	 public void bindButtons(RemoteViews views, int type)
	 {
		 WidgetConfig config = createConfig();
		 
		 views.setOnClickPendingIntent(R.id.btn_left, 
				 createAlternativeIntent(context, config.leftType));
		 
		 views.setOnClickPendingIntent(R.id.btn_right, 
				 createAlternativeIntent(context, config.rightType));
		 
		 // Without a contentActivity the content area gets no click handler in this RemoteViews.
		 if(config.contentActivity != null)
		 {
			 views.setOnClickPendingIntent(R.id.btn_content, 
				 createLaunchIntent(context, 
						 			config.contentActivity, 
						 			config.contentAction, 
						 			config.contentCategory, 
						 			config.folderRowId));
		 }
		 
		 views.setImageViewResource(R.id.left_icon, config.leftIconRes);
		 views.setImageViewResource(R.id.center_icon, config.centerIconRes);
		 views.setImageViewResource(R.id.right_icon, config.rightIconRes);		 
	 }
}
