/*
 * Builds and drives the options menu shared by the calendar screens. createMenu adds items in
 * numbered groups. setMenuVisibility uses those groups to hide the entry for the screen now
 * showing and to grey out sync when it is off. handleMenuItem maps item ids to actions, mostly
 * starting another screen with the selected time and folder id as extras. Switching views finishes
 * the current activity after the next one is started, so the old screen is replaced rather than
 * stacked.
 */
package com.dorrezo.hermes.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.FilterDialog;

/**
 * Menu helper, for creating menu items and adding listeners.
 */
public class CalendarMenuHelper {
    /**
     * Sets the menu visibility.
     *
     * @param activity the activity
     * @param menu the menu
     * @param syncEnabled the sync enabled
     */
    public static void setMenuVisibility(Activity activity, Menu menu, boolean syncEnabled) {
	      // Each view item sits alone in its group, so hiding group 1 on the agenda screen removes
	      // just the agenda entry, and likewise groups 2, 3 and 4 for day, week and month.
	      if (activity instanceof AgendaActivity) {
	            menu.setGroupVisible(1, false);
	            menu.setGroupEnabled(1, false);
	       }
	       else {
	            menu.setGroupVisible(1, true);
	            menu.setGroupEnabled(1, true);
	       }

	       if (activity instanceof DayActivity) {
	            menu.setGroupVisible(2, false);
	            menu.setGroupEnabled(2, false);
	       }
	       else {
	            menu.setGroupVisible(2, true);
	            menu.setGroupEnabled(2, true);
	       }

	       if (activity instanceof WeekActivity) {
	            menu.setGroupVisible(3, false);
	            menu.setGroupEnabled(3, false);
	       }
	       else {
	            menu.setGroupVisible(3, true);
	            menu.setGroupEnabled(3, true);
	       }

	       if (activity instanceof MonthActivity) {
	            menu.setGroupVisible(4, false);
	            menu.setGroupEnabled(4, false);
	       }
	       else {
	            menu.setGroupVisible(4, true);
	            menu.setGroupEnabled(4, true);
	       }

	       // Group 6 holds only go-to-today, which is hidden on the event info screen.
	       if (activity instanceof EventInfoActivity) {
	            menu.setGroupVisible(6, false);
	            menu.setGroupEnabled(6, false);
	       }
	       else {
	            menu.setGroupVisible(6, true);
	            menu.setGroupEnabled(6, true);
	       }
	       
 	       // Group 9 holds only sync now; it stays visible but is disabled while sync is off.
 	       if (!syncEnabled) {
 		         menu.setGroupEnabled(9, false);
 	       } else {
 		         menu.setGroupEnabled(9, true);
 	       }
    }

    /**
     * Creates the menu.
     *
     * @param menu the menu
     * @return true, if successful
     */
    public static boolean createMenu(Menu menu) {
        // These group and item ids must match the groups toggled in setMenuVisibility and the ids
        // switched on in handleMenuItem. Groups 5, 7, 8 and 11 are never hidden or disabled.
        // Returning true lets the caller show the menu.
        menu.add(1, 2, 0, R.string.agenda_view).setIcon(R.drawable.ic_menu_agenda);
        menu.add(2, 3, 0, R.string.day_view).setIcon(R.drawable.ic_menu_day);
        menu.add(3, 4, 0, R.string.week_view).setIcon(R.drawable.ic_menu_week);
        menu.add(4, 10, 0, R.string.month_view).setIcon(R.drawable.ic_menu_month);
        menu.add(5, 6, 0, R.string.event_create).setIcon(R.drawable.ic_menu_add);
        menu.add(7, 11, 0, R.string.menu_select_calendars).setIcon(R.drawable.ic_menu_my_calendar);
        menu.add(9, 13, 0, R.string.menu_sync_now).setIcon(R.drawable.ic_menu_sync);
        menu.add(6, 1, 0, R.string.goto_today).setIcon(R.drawable.ic_menu_today);
        menu.add(11, 15, 0, R.string.menu_go_to_date).setIcon(R.drawable.ic_menu_today);
        menu.add(8, 12, 0, R.string.menu_preferences).setIcon(R.drawable.ic_menu_settings);
        return true;
    }

    /**
     * Handle menu item.
     *
     * @param activity the activity
     * @param item the item
     * @param actions the actions
     * @param folderId the folder id
     * @return true, if successful
     */
    public static boolean handleMenuItem(final Activity activity, MenuItem item, EventActions actions, long folderId) {

       // Returns true when the item was handled here; go to date, sync now, filter and unknown ids
       // break out and return false.
       switch (item.getItemId()) {
          case 6: { // create event
                // A new event defaults to one hour starting at the selected time; for example, a
                // selected time of 9:00 gives endTime 10:00.
                long startMillis = actions.getSelectedTime();
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setClassName(activity, EditEvent.class.getName());
                intent.putExtra("beginTime", startMillis);
                intent.putExtra("endTime", startMillis + DateUtils.HOUR_IN_MILLIS);
                intent.putExtra("FolderRowId",folderId);
                intent.putExtra("allDay", actions.isAllDay());
                activity.startActivity(intent);
                return true;
             }

          case 1: // go to today
             actions.goToToday();
             return true;

          case 15: // go to date
             actions.goToDate();
             break;

          case 3: // day view
             // The new view opens at the same selected time and folder, then this view is
             // finished.
             startViewActivity(activity, DayActivity.class.getName(), actions.getSelectedTime(), folderId);
             activity.finish();
             return true;

          case 4: // week view
             startViewActivity(activity, WeekActivity.class.getName(), actions.getSelectedTime(), folderId);
             activity.finish();
             return true;

          case 10: // month view
             startViewActivity(activity, MonthActivity.class.getName(), actions.getSelectedTime(), folderId);
             activity.finish();
             return true;

          case 2: // agenda view
             startViewActivity(activity, AgendaActivity.class.getName(), actions.getSelectedTime(), folderId);
             activity.finish();
             return true;

          // Calendar selection receives only beginTime, not the folder id, and this screen is
          // finished.
          case 11: { // select calendars
             Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
             intent.setClass(activity, SelectCalendarsActivity.class);
             intent.putExtra("beginTime", actions.getSelectedTime());
             activity.startActivity(intent);
             activity.finish();
             return true;
          }

          case 12: // preferences
             // Preferences open on top of the current screen, which is not finished.
             startViewActivity(activity, CalendarPreferenceActivity.class.getName(), actions.getSelectedTime(), folderId);
             return true;

          case 13: { // sync now

             // When there is no network, only a short toast is shown. Otherwise the sync service
             // is started with folder kind 4 and told to run immediately.
             if (!ErrorMessages.isNetworkAvailable(activity)) {
                Toast.makeText(activity,
                      activity.getString(R.string.error_network_disconnect), Toast.LENGTH_SHORT)
                      .show();
             }
             else {

                // Sync all default items now.
                Intent startIntent = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
                startIntent.putExtra("FolderKind", 4);
                startIntent.putExtra("RunImmediately", true);
                activity.startService(startIntent);
             }
             break;
          }

          case 14: // filter
             // The filter dialog reports back through a ServiceCompletionListener that wraps the
             // same actions.
             FilterDialog dialog = new FilterDialog(activity, 1, null, 0);
             dialog.setListener(new ServiceCompletionListener(actions));
             dialog.show();
             break;

          default:
             break;
       }

       return false;
    }

    /**
     * Start view activity.
     *
     * @param parent the parent
     * @param viewKey the view key
     * @param startMillis the start millis
     * @param folderId the folder id
     */
    static void startViewActivity(Activity parent, String viewKey, long startMillis, long folderId) {
       // The target activity is resolved by class name within this app. The caller decides whether
       // to finish the parent afterwards.
       Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
       intent.setClassName(parent, viewKey);
       intent.putExtra("beginTime", startMillis);
       intent.putExtra("FolderRowId", folderId);
       parent.startActivity(intent);
    }
}
