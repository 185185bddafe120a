/*
 * Renders widget updates on a background thread. onStart spawns a worker only when
 * WidgetState.processing shows none is running. The worker repeatedly takes the pending request
 * from WidgetState under its lock, builds the renderer for the current type, fills a RemoteViews
 * and pushes it to the widgets. When no request is pending it resets the shared state, which
 * releases the wake lock, and stops the service.
 */
package com.dorrezo.hermes.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.widget.list.BaseWidgetRenderer;
import com.dorrezo.hermes.widget.list.CalendarWidgetRenderer;
import com.dorrezo.hermes.widget.list.MailWidgetRenderer;
import com.dorrezo.hermes.widget.list.TaskWidgetItemFactory;

import java.util.Set;

/**
 * Updates the widget when requested.
 */
public class MoxierAppWidgetService extends Service implements Runnable {

	private static String logTag = MoxierAppWidgetService.class.getSimpleName();
    private static boolean debug = true;
    
    /**
     * Type codes are compared with the FolderKind extra in WidgetChangeReceiver, and mailType
     * matches the folder_kind=2 filter in MailWidgetRenderer.
     */
    public static int calendarType = 4;
    public static int taskType = 5;
    public static int mailType = 2;
    public static int defaultType = mailType;
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        synchronized(WidgetState.lock) {
            // A running worker is not restarted; performUpdate has already set updateRequested, so
            // that worker loops once more and sees the request.
            if (!WidgetState.processing) {
                if (debug) {
                    Log.d(logTag, "no thread running, so starting new one");
                }

                WidgetState.processing = true;
                new Thread(this).start();
            }
        }
    }
	
	@Override
	public void run() {
		while (true) {
	         final long now;
	         final Set<?> folderIds;
	         final int[] widgetIds;
	         final int type;

	         synchronized (WidgetState.lock) {
	             // Check and reset happen under the same lock as performUpdate, so a request
	             // either lands before this check or starts a new worker after processing is
	             // cleared.
	             if (!WidgetState.updateRequested) {
	                 if (debug) {
	                     Log.d(logTag, "no requested update or expired wakelock, bailing");
	                 }

	                 WidgetState.reset();
	                 stopSelf();
	                 return;
	             }

	             WidgetState.updateRequested = false;
	             // Get time from when the request was issued, not now.
	             now = WidgetState.lastUpdateMillis;
	             // The take methods copy and clear the pending ids, so requests merged during the
	             // previous render are handled in one pass.
	             widgetIds = WidgetState.takeWidgetIds();
	             folderIds = WidgetState.takeFolderIds();
	             type = WidgetState.getCurrentType();
	         }

	         if (debug) {
	             Log.d(logTag, "processing requested update now=" + now);
	         }

	         updateWidgets(this, widgetIds, folderIds, now, type);
	     }
	}
	
	private void updateWidgets(Context context, int[] widgetIds,
	            Set<?> folderIds, long now, int type) {
	     
		 RemoteViews views = new RemoteViews(context.getPackageName(),
                 R.layout.app_widget);
		 BaseWidgetRenderer renderer;
		 // Unsupported types make createRenderer throw, and the exception is swallowed here, so
		 // that pass updates nothing.
		 try {
			renderer = createRenderer(context, now, type);
			if(renderer == null) return;
		} catch (Exception e) {
			return;
		}
		 
		 // Rows, then buttons, then refresh, which for the calendar re-arms the 15-minute alarm.
		 renderer.render(views);
		 renderer.bindButtons(views, type);
		 renderer.refresh();

	     AppWidgetManager gm = AppWidgetManager.getInstance(context);

	     // Empty ids, as after a null request, mean every widget of the provider's component gets
	     // these views.
	     if (widgetIds != null && widgetIds.length > 0) {
	         gm.updateAppWidget(widgetIds, views);
	     } else {
	         gm.updateAppWidget(MoxierAppWidgetProvider.getComponentName(context), views);
	     }
	}
	
	private BaseWidgetRenderer createRenderer(Context context, long now, int type) throws Exception
	{
		BaseWidgetRenderer renderer;
		if(type == mailType)
		{
			renderer = (BaseWidgetRenderer)(new MailWidgetRenderer(context));
		}
		else if(type == calendarType)
		{
			renderer = (BaseWidgetRenderer)(new CalendarWidgetRenderer(context, now));
		}
		else if(type == taskType)
		{
			renderer = (BaseWidgetRenderer)(new TaskWidgetItemFactory(context));
		}
		else
		{
			throw new Exception("No Support this items");
		}
		
		return renderer;
	}
}
