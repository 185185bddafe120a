/*
 * Dashboard activity showing mail, calendar and task lists in a ViewFlipper whose child indices
 * equal the TABTYPE values, plus buttons that open other screens and a toggle that disables or
 * restores sync profiles. onCreate sends the user to the setup wizard when no account is active;
 * otherwise it builds a background handler thread, the query handler, the views and the listeners.
 * onResume registers the sync receiver, checks the license and the account, reattaches list
 * observers, shows currentView, reconciles the toggle with stored preferences and starts a
 * SyncStateTask; onPause undoes this. Profile changes run in a LoadTask that writes PROFILES_VALUE
 * and PROFILES_BTN_VALUE to activity-named preferences, updates the accounts' sync_profile_id and
 * restarts the sync engine service.
 */
package com.dorrezo.hermes.dashboard;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.paypal.util.PayPalUseController;
import com.dorrezo.hermes.dashboard.listview.CalendarListView;
import com.dorrezo.hermes.dashboard.listview.MailListView;
import com.dorrezo.hermes.dashboard.listview.TasksListView;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.ProviderUtils;

import java.util.Calendar;

/**
 * Mobile client dashboard (mail, calendar, task lists, etc) main UI
 */
public class MoxierDashBoard extends LockActivity {
	
	/**
	 * Serves as both the log tag and the name of the background HandlerThread.
	 */
	private static final String logTag = MoxierDashBoard.class.getSimpleName();
	// dashboard buttons
	public ImageView	mailButton;
	public ImageView	contactsButton;
	public ImageView	calendarButton;
	public ImageView	tasksButton;
	public ToggleButton	settingsToggle;
	public ImageView	notesButton;

	// handler thread for asynchronous processing
	private Looper looper;
	/**
	 * Bound to the background looper; syncProfileState returns early while this is null, which it
	 * is before initHandler runs and after onDestroy.
	 */
	private DashboardHandler handler;
	
	// flipper holding the list views
	private ViewFlipper listFlipper;

	// mail, calendar and tasks listings ui
	MailListView mailList;		
	/**
	 * Package-visible together with mailList and tasksList so DashboardQueryHandler can swap
	 * result cursors into them by token.
	 */
	CalendarListView calendarList;
	TasksListView tasksList;
	
	// tab ui/layout
	private ImageView mailTabIcon;
	private ImageView calendarTabIcon;
    private ImageView tasksTabIcon;
            
    // current day of month
    private TextView currentDayText;
    
    // selected tab background ui
    private ImageView mailSelectedIcon;
    private ImageView calendarSelectedIcon;
	private ImageView tasksSelectedIcon;
	
    // tab layout roots 
    RelativeLayout mailTab;
    RelativeLayout calendarTab;
	RelativeLayout tasksTab;
	
	// the active view
	int currentView = -1;
	
	// true while the list observers are registered
	private boolean listsRegistered = false;
	
	// database querying
	private ContentResolver resolver;
	private DashboardQueryHandler queryHandler;

	/**
	 * Created once in the constructor; setTabListeners attaches this same instance to the tab
	 * layouts each time initViews finds them again.
	 */
	private final View.OnClickListener tabClickListener;
	
	/**
	 * An AsyncTask runs at most once, so the cancel methods clear these fields and the start
	 * methods build a new task each time.
	 */
	private SyncStateTask refreshTask = null;
	private LoadTask loadTask = null;
	
	/**
	 * An unfinished refresh is cancelled with interruption; a finished or absent task is simply
	 * dropped.
	 */
	public void cancelRefresh() {
		if ((refreshTask != null) && (refreshTask.getStatus() != AsyncTask.Status.FINISHED)) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		refreshTask = null;
	}

	/**
	 * asynchronous background work needed for profiles (polling, push, manual)
	 */
	public void cancelLoad() {
		if ((loadTask != null) && (loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = null;
	}
	
	/**
	 * The flag becomes LoadTask's argument, where true disables profiles and false reapplies the
	 * stored profile; any load still running is cancelled first.
	 */
	void startLoad(boolean force) {
		cancelLoad();
		loadTask = new LoadTask(this);
		loadTask.execute(force);
	}
	
	/* reloads the calendar list when it is the active view */
	final void refreshCurrentLists() {
		// Only the calendar tab is reloaded here; on the mail or tasks tab nothing happens.
		if (currentView == TABTYPE_CALENDAR) {
			mailList.hideEmptyView();
			tasksList.hideEmptyView();
			calendarList.initialize();
		}
	}
	
	final void startRefresh() {
		cancelRefresh();
		refreshTask = new SyncStateTask(this);
		refreshTask.execute();
	}
	
	/* restores notification observer listener to their respective listViews */
	private void resumeLists() {
		// listsRegistered records the attach state so onConfigurationChanged can detach and
		// reattach observers around rebuilding the lists.
		mailList.registerObserver();
		calendarList.registerObserver();
		tasksList.registerObserver();
		listsRegistered = true;
	}
	
	/* removes notification observer listener from their respective listViews */	
	private void pauseLists() {
		mailList.unregisterObserver();
		calendarList.unregisterObserver();
		tasksList.unregisterObserver();
		listsRegistered = false;
	}
	
	/*
	 * when switching between list views, this updates the view flipper 
	 * and updates the ui accordingly
	 */
	void switchView(int index) {
		// The indeterminate progress indicator stays on until DashboardQueryHandler receives a
		// query result and turns it off.
		setProgressBarIndeterminateVisibility(true);
		switch (index) {
			case TABTYPE_MAIL: {
				// The tab index doubles as the flipper child index, because initViews adds each
				// container at its TABTYPE position.
				listFlipper.setDisplayedChild(index);
				currentView = index;
				mailTabIcon.setVisibility(View.VISIBLE);
				calendarTabIcon.setVisibility(View.GONE);
				tasksTabIcon.setVisibility(View.GONE);
				mailSelectedIcon.setVisibility(View.VISIBLE);
				calendarSelectedIcon.setVisibility(View.GONE);
				tasksSelectedIcon.setVisibility(View.GONE);
				calendarList.hideEmptyView();
				tasksList.hideEmptyView();
				mailList.initialize();
				return;
			}
			case TABTYPE_CALENDAR: {
				listFlipper.setDisplayedChild(index);
				currentView = index;
				mailTabIcon.setVisibility(View.GONE);
				calendarTabIcon.setVisibility(View.VISIBLE);
				tasksTabIcon.setVisibility(View.GONE);
				mailSelectedIcon.setVisibility(View.GONE);
				calendarSelectedIcon.setVisibility(View.VISIBLE);
				tasksSelectedIcon.setVisibility(View.GONE);
				// Only the calendar tab builds an empty view; the other branches just hide the
				// empty views of the lists that are not shown.
				calendarList.createEmptyView();
				mailList.hideEmptyView();
				tasksList.hideEmptyView();
				calendarList.initialize();
				return;
			}
			case TABTYPE_TASKS: {
				listFlipper.setDisplayedChild(index);
				currentView = index;
				mailTabIcon.setVisibility(View.GONE);
				calendarTabIcon.setVisibility(View.GONE);
		        tasksTabIcon.setVisibility(View.VISIBLE);
		        mailSelectedIcon.setVisibility(View.GONE);
				calendarSelectedIcon.setVisibility(View.GONE);
				tasksSelectedIcon.setVisibility(View.VISIBLE);
				calendarList.hideEmptyView();
				mailList.hideEmptyView();
				tasksList.initialize();
				return;
			}
			default: {
				// Reached with -1 or any other value outside 0 to 2; the flipper and currentView
				// are left unchanged.
				Log.e(logTag, "switchView - TYPE_UNKNOWN");
				return;
			}
		}
	}

	/**
	 * Static, so it is shared across instances; this class sets it to true just before each
	 * programmatic setChecked on settingsToggle.
	 */
	static boolean suppressToggle = false;
	
	private static final int MENU_SETTINGS = Menu.FIRST;
    private static final int MENU_PURCHASE = Menu.FIRST + 1;

	// sync profile ids
	private static final int SYNC_MODE_MANUAL = 1;
	/**
	 * These profile ids are the values returned by ErrorMessages.getProfileValue and written to
	 * the accounts' sync_profile_id; 1 is the manual mode that disableProfiles forces.
	 */
	private static final int SYNC_MODE_EXCHANGE = 2;
	private static final int SYNC_MODE_POLLING = 3;
	private static final int SYNC_SCHEDULED = 4;

    /**
     * when menu needs an update, instantiate MoxierDashBoard menu
     */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs before every display of the menu, so group 0 is cleared first
		// to avoid duplicate items.
		menu.removeGroup(0);
		// populating the main settings menu
        menu.add(0, MENU_SETTINGS, 0, R.string.settings).setIcon(R.drawable.ic_menu_settings);
        // add purchase or license item depending on the license state
        if (PayPalUseController.getInstance().isTrialExpired()) {
        	// An expired trial is checked first and gets the buy item, a purchased license gets
        	// the license item, and a running trial shows settings only.
        	menu.add(0, MENU_PURCHASE, 0, R.string.menu_buy_settings).setIcon(R.drawable.ic_menu_purchase_key);
        } else if (PayPalUseController.getInstance().isPurchased()) {
        	menu.add(0, MENU_PURCHASE, 0, R.string.menu_paypal_settings).setIcon(R.drawable.ic_menu_serial_key);
        }
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// MENU_PURCHASE falls through to default, which only breaks; every item is reported as
		// handled by returning true.
		switch (item.getItemId()) {
    		case MENU_SETTINGS : {
    			openScreen(4);		//4 | action.START_SYNC_UI
    			break;
    		}
    		case MENU_PURCHASE : {
    			PayPalUseController.getInstance().openPurchaseScreen(this);
    		}
    		default:
    			break;
		}
        return true;
	}
	
	/*
	 * initialize click listeners to handle when list is clicked
	 */
	public MoxierDashBoard() {
		tabClickListener = new TabSelectClickListener(this);
	}
	
	/* initalize dashboard displays when first created */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.dashboard2);
		// Without an active account the wizard starts and the activity finishes without building
		// its handler, views or listeners.
		if (! Accounts.hasActiveAccount(getContentResolver())) {
			ProviderUtils.startWizardUi(this);
			finish();
		} else {
			initHandler();
			initQueryHandler();
			initViews();
			setTabListeners();
			initButtons();
			currentView = TABTYPE_MAIL;
		}
	}

	/* initiate [handler] thread for background/asynctask processing */
	void initHandler() {
		// The thread runs at background priority and its looper is kept so onDestroy can quit it;
		// getLooper waits until the started thread has prepared that looper.
		final HandlerThread t = new HandlerThread(
				logTag, Process.THREAD_PRIORITY_BACKGROUND
		);
		t.start();
		looper = t.getLooper();

		handler = new DashboardHandler(this, looper);
	}
	
	/* query broker for mail, calendar, tasks, etc. */
	void initQueryHandler() {
		resolver = getContentResolver();
		queryHandler = new DashboardQueryHandler(this, resolver);
	}
	
	/* initialize ui views, elements, nodes, etc */
	void initViews() {
		// Also called from onConfigurationChanged on the freshly inflated layout, so each call
		// builds new list views tied to the same queryHandler.
		listFlipper = (ViewFlipper) findViewById(R.id.View_Lists);	
		
	        mailTabIcon = (ImageView) findViewById(R.id.tab_ic_mail_selected);
	        calendarTabIcon = (ImageView) findViewById(R.id.tab_ic_calendar_selected);
	        tasksTabIcon = (ImageView) findViewById(R.id.tab_ic_tasks_selected);
	        currentDayText = (TextView) findViewById(R.id.current_day);
	        mailSelectedIcon = (ImageView) findViewById(R.id.ic_mail_selected);
	        calendarSelectedIcon = (ImageView) findViewById(R.id.ic_calendar_selected);
	        tasksSelectedIcon = (ImageView) findViewById(R.id.ic_tasks_selected);
	        mailTab = (RelativeLayout) findViewById(R.id.List_Tab_Mail);
	        calendarTab = (RelativeLayout) findViewById(R.id.List_Tab_Calendar);
	        tasksTab = (RelativeLayout) findViewById(R.id.List_Tab_Tasks);
		
		// Each list gets the shared query handler, which routes results back by the TABTYPE token.
		mailList = new MailListView(this, queryHandler);
		calendarList = new CalendarListView(this, queryHandler);
		tasksList = new TasksListView(this, queryHandler);
		
		final LinearLayout mail = createListContainer();
		final LinearLayout tabcalendar = createListContainer();
		final LinearLayout task = createListContainer();
	        
		mail.addView(mailList, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT
		));
		
		tabcalendar.addView(calendarList, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT
		));
		
		task.addView(tasksList, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT
		));
		
		// The containers are inserted at positions 0, 1 and 2 in that order, so each child index
		// equals the TABTYPE value that switchView passes to setDisplayedChild.
		listFlipper.addView(mail, TABTYPE_MAIL, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT
		));
		
		listFlipper.addView(tabcalendar, TABTYPE_CALENDAR, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT
		));
		
		listFlipper.addView(task, TABTYPE_TASKS, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT
		));
		
	}

	/* what to do when dashboard is brought back into focus/resumed */
	@Override
	protected void onResume() {
		super.onResume();
		/*
		 * listen for time, date and timezone changes
		 */
		IntentFilter filter = new IntentFilter();
		// Time, date and timezone changes, plus the app's sync started, failed and done
		// broadcasts, all go to syncReceiver.
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

		// sync progress broadcasts
		filter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED");
		filter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED");
		filter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE");
	        
	        // Registered on every resume, before the license and account checks, and paired with
	        // the unregister in onPause.
	        registerReceiver(syncReceiver, filter);

	        // A failed license check finishes the activity, and a missing active account starts
	        // the wizard instead; the dashboard resumes only when both checks pass.
	        if(!PayPalUseController.verifyLicense(this))
	        	finish();
	        else if (! Accounts.hasActiveAccount(getContentResolver())) {
	        	ProviderUtils.startWizardUi(this);
	        	finish();
	        } else {
	        	// Observers are reattached before switchView reloads the current list, and the
	        	// toggle is reconciled with the stored profile state before the refresh task
	        	// starts.
	        	resumeLists();
	        	switchView(currentView);
	        	syncProfileState();
	        	updateCurrentDay();
	        	startRefresh();
	        }
	}
    
	@Override
	protected void onPause() {
		// Reverses onResume: the receiver, the list observers and both background tasks.
		unregisterReceiver(syncReceiver);
		pauseLists();
		cancelLoad();
		cancelRefresh();
		super.onPause();
	}
    
	/* what to do when the dashboard is destroyed by the system */
	@Override
	protected void onDestroy() {
		// Quitting the looper ends the background thread, and nulling the handler turns later
		// syncProfileState calls into no-ops.
		if (looper != null)
			looper.quit();
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflating replaces every view, so the lists, listeners, buttons, tab state, toggle
		// and day text are all rebuilt below.
		setContentView(R.layout.dashboard2);
		// Observers are detached from the old lists before initViews replaces them, and are
		// attached to the new lists only if they were attached before.
		final boolean listening = listsRegistered;
		if (listening)
			pauseLists();
		initViews();
		if (listening)
			resumeLists();
		setTabListeners();
		initButtons();
		switchView(currentView);
		// The new toggle starts from the layout default, so a stored disabled state has to be
		// applied again.
		restoreToggleState();
		updateCurrentDay();
	}
	    
	void updateCurrentDay(){
		final Calendar c = Calendar.getInstance();
		// On the 7th of the month this shows "7", with no leading zero.
		final String dayCount = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
		currentDayText.setText(dayCount);
	}
	    
	private void setTabListeners() {
		mailTab.setOnClickListener(tabClickListener);
		calendarTab.setOnClickListener(tabClickListener);
		tasksTab.setOnClickListener(tabClickListener);		
	}
	    
	private LinearLayout createListContainer() {
		final LinearLayout container = new LinearLayout(this);
			container.setGravity(Gravity.CENTER);
			container.setOrientation(LinearLayout.VERTICAL);
			return container;
	}
	
	private void restoreToggleState() {
		// Reads the activity-named preferences, where a missing PROFILES_BTN_VALUE counts as
		// enabled, so this method only ever unchecks the toggle.
		final SharedPreferences prefs = getSharedPreferences(
				MoxierDashBoard.class.getSimpleName(), 0
		);
		final boolean enabled = prefs.getBoolean("PROFILES_BTN_VALUE", true);
		if (! enabled) {
			suppressToggle = true;
			settingsToggle.setChecked(false);
		}
	}
	
	private boolean consumeProfileChanged() {
		// The flag is read from the default preferences, not the activity-named file, and reset to
		// false, so a true result is returned once per setting.
		final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(this);
		final boolean changed = prefs.getBoolean("PREF_IS_CHANGED_PROFILE", false);
		if (changed) {
			final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("PREF_IS_CHANGED_PROFILE", false);
				editor.commit();
		}
		return changed;
	}
	
	/* update/refresh the profile settings modes */
	private void syncProfileState() {
		if(handler == null)
			return;

		final ContentResolver resolver = getContentResolver();
		final int syncProfile = ErrorMessages.getProfileValue(resolver, 2);
		final SharedPreferences prefs = getSharedPreferences(
				MoxierDashBoard.class.getSimpleName(), 0
		);
		boolean enabled = prefs.getBoolean("PROFILES_BTN_VALUE", true);
		SharedPreferences.Editor editor;
		
		int storedProfile = prefs.getInt("PROFILES_VALUE", -1);
		// consumeProfileChanged runs first, so the changed flag is cleared whenever the ids
		// differ; the stored id is then updated only if the flag was set or profiles are enabled.
		if (syncProfile != storedProfile) {
			if (consumeProfileChanged() || enabled) {
				editor = prefs.edit();
					editor.putInt("PROFILES_VALUE", syncProfile);
					editor.commit();
			}
		}
		// With profiles disabled the toggle is made to match the provider. A manual profile
		// unchecks it, and any other profile with the toggle unchecked re-enables profiles and
		// checks it. Example: stored disabled, provider reports 3 (polling), toggle off, so
		// PROFILES_BTN_VALUE becomes true and the toggle is checked.
		if (! enabled) {
			if (syncProfile == SYNC_MODE_MANUAL) {
				if (settingsToggle.isChecked()) {
					suppressToggle = true;
					settingsToggle.setChecked(false);
				}
			} else if ((syncProfile != SYNC_MODE_MANUAL) && ! settingsToggle.isChecked()) {
				editor = prefs.edit();
					editor.putBoolean("PROFILES_BTN_VALUE", true);
					editor.commit();				
				suppressToggle = true;
				settingsToggle.setChecked(true);
			}
		}
	}

	/**
	 * Runs on LoadTask's worker thread, so tab UI work is posted with runOnUiThread while the
	 * preference and provider writes happen here.
	 */
	@SuppressWarnings("synthetic-access")
	final void applyStoredProfile() {
		final SharedPreferences prefs = getSharedPreferences(
				MoxierDashBoard.class.getSimpleName(), 0
		);
		int value = prefs.getInt("PROFILES_VALUE", -1);

		// A stored value of -1 means no profile was saved, and nothing happens. Otherwise the
		// stored id is written to sync_profile_id with no selection, and the sync engine service
		// is asked to restart.
		if (value != -1) {
			runOnUiThread(new DelayedTabRunnable(this, value));
			ContentValues values = new ContentValues();
			values.put("sync_profile_id", value);
			final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("PROFILES_BTN_VALUE", true);
				editor.commit();
			if (values != null) {
				getContentResolver().update(
						Accounts.accountsUri, values, null, null
				);
				startService(new Intent("com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE"));
			}
		}
	}
	
	/**
	 * Runs on LoadTask's worker thread. It saves the current profile id so applyStoredProfile can
	 * restore it, marks profiles disabled and forces the manual profile. Example: with polling (3)
	 * in use, PROFILES_VALUE becomes 3 and accounts get 1 until a later applyStoredProfile writes
	 * 3 back.
	 */
	@SuppressWarnings("synthetic-access")
	final void disableProfiles() {
		runOnUiThread(new InitialTabRunnable(this));
		final ContentResolver resolver = getContentResolver();
		int syncProfile = ErrorMessages.getProfileValue(resolver, 2);
		final SharedPreferences prefs = getSharedPreferences(
				MoxierDashBoard.class.getSimpleName(), 0
		);
		final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PROFILES_VALUE", syncProfile);
			editor.putBoolean("PROFILES_BTN_VALUE", false);
			editor.commit();
		ContentValues values = new ContentValues();
		values.put("sync_profile_id", SYNC_MODE_MANUAL);
		if (values != null) {
			resolver.update(Accounts.accountsUri, values, null, null);
			startService(new Intent("com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE"));
		}		
	}
	
	/**
	 * Profiles other than 1 to 4 produce no toast.
	 */
	@SuppressWarnings("synthetic-access")
	final void showSyncToast(int profile) {
		String message = null;
		switch (profile) {
			case SYNC_MODE_MANUAL:
				message = getString(R.string.manual_description);
				break;
			case SYNC_MODE_EXCHANGE:
				message = getString(R.string.direct_push_description);
				break;
			case SYNC_MODE_POLLING:
				message = getString(R.string.polling_description);
				break;
			case SYNC_SCHEDULED:
				message = getString(R.string.sync_time_title_custom);
				break;
		}
		if (message != null) {
			Toast.makeText(MoxierDashBoard.this, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Created with the instance so onResume and onPause register and unregister the same receiver.
	 */
	private BroadcastReceiver syncReceiver = new SyncReceiver(this);
	
	/*
	 * tab types, also the child indices of the list flipper
	 */
	
	static final int TABTYPE_MAIL      		= 0;
	static final int TABTYPE_CALENDAR    	= 1;
	static final int TABTYPE_TASKS       	= 2;
	
	public void initButtons() {
		// Each button is looked up as ImageButton but kept in an ImageView field; the method runs
		// again after re-inflation, so the listeners are reattached to the new views.
		mailButton = (ImageButton) findViewById(R.id.btn_mail);
		contactsButton = (ImageButton) findViewById(R.id.btn_contacts);
		calendarButton = (ImageButton) findViewById(R.id.btn_calendar);
		tasksButton = (ImageButton) findViewById(R.id.btn_tasks);
		settingsToggle = (ToggleButton) findViewById(R.id.btn_settings);
		notesButton = (ImageButton) findViewById(R.id.btn_notes);
		
		mailButton.setOnClickListener(new MailTabClickListener(this));
		calendarButton.setOnClickListener(new CalendarTabClickListener(this));
		contactsButton.setOnClickListener(new Tab3ClickListener(this));
		tasksButton.setOnClickListener(new TasksTabClickListener(this));
		notesButton.setOnClickListener(new Tab5ClickListener(this));
		// the toggle listener is kept in the view tag so it is reused after re-inflation
		CompoundButton.OnCheckedChangeListener listener = (CompoundButton.OnCheckedChangeListener) settingsToggle.getTag();
		if (listener == null) {
		listener = new ProfileToggleListener(this);
			settingsToggle.setTag(listener);
		}
		settingsToggle.setOnCheckedChangeListener(listener);
	}

	/**
	 * Maps ids 0 to 5 to the app's actions: 0 mail, 1 calendar, 2 tasks, 3 contacts, 4 sync
	 * settings, 5 notes. Each screen gets CLEAR_TOP with SINGLE_TOP, except calendar, whose flags
	 * are replaced with CLEAR_TOP and NEW_TASK.
	 */
	@SuppressWarnings("synthetic-access")
	public void openScreen(int intentID) {
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		switch (intentID) {
			case 0:
				i.setAction("com.dorrezo.hermes.intent.action.START_MAINMAIL_UI");
				break;
			case 1:
				i.setAction("com.dorrezo.hermes.intent.action.START_CALENDAR_UI");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case 2:
				i.setAction("com.dorrezo.hermes.intent.action.START_TASKS_UI");
				break;
			case 3:
				i.setAction("com.dorrezo.hermes.intent.action.START_CONTACTS_UI");
				break;
			case 4:
				i.setAction("com.dorrezo.hermes.intent.action.START_SYNC_UI");
				break;
			case 5:
				i.setAction("com.dorrezo.hermes.intent.action.START_NOTES_UI");
				break;
		}
		startActivity(i);
	}
}
