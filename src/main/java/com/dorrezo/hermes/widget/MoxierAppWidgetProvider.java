/*
 * Receives widget broadcasts and turns each into an update request. onUpdate, the APPWIDGET_UPDATE
 * alarm action and type-switch taps all reach performUpdate, which records the request in
 * WidgetState under its lock, holds a wake lock and starts MoxierAppWidgetService to render. Type
 * switches arrive as CATEGORY_ALTERNATIVE broadcasts whose data carries the new type. onEnabled
 * and onDisabled turn WidgetChangeReceiver on with the first widget and off with the last, and
 * onDisabled also cancels the pending refresh alarm.
 */
package com.dorrezo.hermes.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

public class MoxierAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Fixed to the package name, so getComponentName returns it whatever Context is passed;
	 * hasWidgets and the service both use it to address every placed widget.
	 */
	static final ComponentName componentName = new ComponentName("com.dorrezo.hermes", MoxierAppWidgetProvider.class.getName());
	static final String providerName = MoxierAppWidgetProvider.class.getName();
	private static MoxierAppWidgetProvider instance;
	
	/**
	 * Lazily creates one shared instance under the class lock for WidgetChangeReceiver; the
	 * provider keeps no per-instance state, so it behaves like the one the system creates.
	 */
	public static synchronized MoxierAppWidgetProvider getInstance(){
		if(instance == null){
			instance = new MoxierAppWidgetProvider();
		}
		return instance;
	}
	
	public MoxierAppWidgetProvider(){
		super();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		// Sent by the alarm that CalendarWidgetRenderer schedules through
		// createUpdatePendingIntent.
		if ("com.dorrezo.hermes.intent.action.APPWIDGET_UPDATE".equals(intent.getAction())) {
            performUpdate(context, null, null, false /* ignoreTime */);
        } else if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE))
        {
        	// The data is built by BaseWidgetRenderer.createAlternativeIntent as "custom:<type>",
        	// so "custom:4" yields 4, the calendar type.
        	int type = Integer.parseInt(intent.getData().getSchemeSpecificPart());
        	
        	synchronized(WidgetState.lock)
            {
        		// Set before performUpdate so the service's next pass reads the new type when it
        		// picks the renderer.
        		WidgetState.setCurrentType(type);
            }
        	
        	performUpdate(context, null, null, false /* ignoreTime */);
        }
		else {
            super.onReceive(context, intent);
        }
	}
	
	/**
	 * When ignoreTime is false the request always goes through; when true it is dropped unless no
	 * update has been recorded yet (-1) or at least 60000 ms have passed, so a last update at
	 * 10,000 with now at 40,000 is dropped. Null id arrays clear the pending sets, which makes the
	 * service update every widget of this provider.
	 */
	private void performUpdate(Context context, int[] widgetIds, long[] folderIds, boolean ignoreTime) {
        synchronized (WidgetState.lock) {
            final long now = System.currentTimeMillis();
            if (!ignoreTime ||
                    (WidgetState.lastUpdateMillis == -1) ||
                    (Math.abs(now - WidgetState.lastUpdateMillis) >= 60000)) {

                // A non-counted lock with a 60 s timeout, acquired only if none is held;
                // WidgetState.reset releases it once the service thread finds no more requests.
                if (WidgetState.wakeLock == null || !WidgetState.wakeLock.isHeld()) {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    WidgetState.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, providerName);
                    WidgetState.wakeLock.setReferenceCounted(false);
                    WidgetState.wakeLock.acquire(60000); // 1 minute max
                }

                WidgetState.lastUpdateMillis = now;
                WidgetState.updateRequested = true;
                WidgetState.addWidgetIds(widgetIds);
                WidgetState.addFolderIds(folderIds);
                context.startService(new Intent(context, MoxierAppWidgetService.class));
            }
        }
    }
	
	@Override
	public void onEnabled(Context context) {
		/* enable the receiver for changes in data */
        PackageManager packageManager = context.getPackageManager();
        ComponentName receiver = new ComponentName(context, WidgetChangeReceiver.class);
        packageManager.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
	}

	 /**
	  * Checks if there are widgets to be udpated before starting the update. We
	  * query for the binding of this provider as a way to check if widgets
	  * exist. If there are none, we do not start the update service.
	  */
	 void updateIfWidgetsExist(Context context, boolean ignoreTime) {
	     if (hasWidgets(context)) {
	         performUpdate(context, null, null, ignoreTime);
	     }
	 }
	 
	@Override
	public void onDisabled(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent built here equals the one used when scheduling, so this cancel matches
        // the calendar refresh alarm.
        alarmManager.cancel(createUpdatePendingIntent(context));

        PackageManager packageManager = context.getPackageManager();
        ComponentName receiver = new ComponentName(context, WidgetChangeReceiver.class);
        packageManager.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		performUpdate(context, appWidgetIds, null, false /* ignoreTime */);

	}
	
	static ComponentName getComponentName(Context context) {
        return componentName;
    }
	
	/**
     * Right now we only check if there are any widgets bound to this app widget
     * provider.
     * 
     * @return true if at least one widget bound.
     */
    private boolean hasWidgets(Context context) {
        return (context != null) &&
                (AppWidgetManager.getInstance(context).getAppWidgetIds(
                        getComponentName(context)).length > 0);
    }
  
    public static PendingIntent createUpdatePendingIntent(Context context) {
        Intent updateIntent = new Intent("com.dorrezo.hermes.intent.action.APPWIDGET_UPDATE");
        updateIntent.setComponent(new ComponentName(context, MoxierAppWidgetProvider.class));
        return PendingIntent.getBroadcast(context, 0, updateIntent, 0);
    }
}
