/*
 * Shows the active account's sync dashboard, with one check box per folder kind (email 2, calendar
 * 4, contacts 3, tasks 5, notes 6), settings buttons, start and stop progress bars, and a status
 * line. onCreate binds the views and registers syncReceiver. onResume re-reads the MDM
 * restrictions, account address, sync mode and per-kind flags from content providers, then
 * refreshes the check boxes, progress bars and status text in that order. Toggling a box writes
 * the kind's sync flag and usually starts the sync service. Engine broadcasts, resyncListener
 * callbacks and the options menu all end in updateStatus, progress-bar refreshes, resync toasts or
 * service intents.
 */
package com.dorrezo.hermes.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpStatus;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.sync2.NotificationHelper;
import com.dorrezo.hermes.sync2.ProgressListener;
import com.dorrezo.hermes.sync2.ResyncTask;
import com.dorrezo.hermes.sync2.SyncNotifier;
import com.dorrezo.hermes.dashboard.MoxierDashBoard;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.AccountSetup;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.provision.PolicySettingsActivity;
import com.dorrezo.hermes.engine.provision.ProvisionSettingsViewActivity;
import com.dorrezo.hermes.mdm.MdmDataQuery;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.Commands;
import com.dorrezo.hermes.util.EasCalendarCommands;
import com.dorrezo.hermes.util.EasCalendarFolders;
import com.dorrezo.hermes.util.EasContactFolders;
import com.dorrezo.hermes.util.EasNotesCommands;
import com.dorrezo.hermes.util.EasTaskCommands;
import com.dorrezo.hermes.util.EasTaskFolders;
import com.dorrezo.hermes.util.EmailCommands;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.FolderUris;
import com.dorrezo.hermes.util.Folders;
import com.dorrezo.hermes.util.ProviderUtils;
import com.dorrezo.hermes.ui.calendar.CalendarPreferenceActivity;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.ui.contacts.ContactsSettingActivity;
import com.dorrezo.hermes.ui.mail.Composer;
import com.dorrezo.hermes.ui.mail.SettingsActivity;
import com.dorrezo.hermes.ui.notes.NotesSettingsActivity;
import com.dorrezo.hermes.ui.tasks.TasksSettingActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

/**
 * 
 * Syncroniser UI implementation. 
 */
public class SyncActivity extends LockActivity 
implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    /**
     * Tag for Log calls and for the EventLog entries written by updateMdmSettings.
     */
    public static final String TAG = SyncActivity.class.getSimpleName();
    
    /**
     * Obtained in onCreate and shared with syncNotifier and showSyncNotification, so both post
     * through the same manager.
     */
    private NotificationManager notificationManager;
    
    private boolean active;
    
    /**
     * Settings shortcuts. bindViews makes this activity their click listener, and onClick
     * dispatches on view identity.
     */
    private ImageButton accountSettingButton;

    private ImageButton profileSettingButton;

    private ImageButton generalOptionsButton;

    private ImageButton mailSettingButton;

    private ImageButton calendarSettingButton;

    private ImageButton contactsSettingButton;
    
    private ImageButton tasksSettingButton;
    
    private ImageButton notesSettingButton;
      
    /**
     * One check box per folder kind. Their change listener is attached only at the end of
     * updateCheckboxes, so changes made while loading state do not write back to the provider.
     */
    private CheckBox emailCheck;

    private CheckBox calendarCheck;

    private CheckBox contactCheck;
    
    private CheckBox taskCheck;
    
    private CheckBox noteCheck;

    /**
     * Each kind has a pair of bars. The start bar shows while the kind has pending commands and
     * its box is checked. The stop bar shows while commands are still pending after the box was
     * unchecked, which is the cancellation case.
     */
    private ProgressBar mailStartProgress;

    private ProgressBar mailStopProgress;

    private ProgressBar calendarStartProgress;

    private ProgressBar calendarStopProgress;

    private ProgressBar contactsStartProgress;

    private ProgressBar contactsStopProgress;
    
    private ProgressBar tasksStartProgress;

    private ProgressBar tasksStopProgress;
    
    private ProgressBar notesStartProgress;

    private ProgressBar notesStopProgress;

    /**
     * Holds syncStatusView. updateStatus hides the whole layout when there is neither a pending
     * folder nor a recorded sync time.
     */
    private LinearLayout syncStatusLayout;

    private TextView accountAddressView;

    private TextView syncModeView;

    private TextView syncStatusView;

    private ImageView logoView;
    
    View animatedView;
    
    /**
     * Dismissed by showResyncFailed and showResyncDone when it is non-null.
     */
    ProgressDialog progressDialog;
    
    /**
     * Acts as a guard. While it is non-null, showErrorDialog builds nothing, so repeated onResume
     * calls with the same error extra do not stack dialogs. It is reset by the OK button and by
     * cancel.
     */
    AlertDialog errorDialog = null;

    /**
     * Same guard for the package-update prompt. It is cleared by the negative button and by
     * cancel.
     */
    AlertDialog packageUpdateDialog = null;
    
    /**
     * The resync currently owned by this screen. startResync replaces it only when it is null or
     * not RUNNING, and cancelResync clears it after cancelling.
     */
    private ResyncTask resyncTask;
    
    /**
     * Set by updateProgressBars when any kind still has pending commands while its box is
     * unchecked. onResume then skips updateStatus, so the "canceling" text written by
     * updateProgressBars stays visible.
     */
    private boolean cancelPending;

    /**
     * Both MDM flags are re-read on every onResume. If either is true, updateMdmSettings decides
     * which check boxes stay enabled; if the sync-push record is present, it takes precedence over
     * delete mode.
     */
    private boolean mdmDataDeleteMode = false;

    private boolean mdmSyncPush = false;
    
    /**
     * Callbacks from ResyncTask. Progress for a specific folder shows the "initializing" text
     * through updateStatus. A user notification ignores its message text and posts the standard
     * sync notification. A package-update request opens the confirmation dialog.
     */
    private ProgressListener resyncListener = new ProgressListener() {

        @Override
        public void onProgress(long folderId, int folderKind) {
            updateStatus(true, folderId, folderKind);
        }

        @Override
        public void onNotifyUser(String notifyMessage) {
            showSyncNotification();
        }

        @Override
        public void onPackageUpdateConfirm(final String rootUri, final String filename) {
            showPackageUpdateDialog(rootUri, filename);
        }

    };
    
    /**
     * Reset by startResync before each new ResyncTask is created.
     */
    SyncNotifier syncNotifier;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // setContentView must run before bindViews, because findViewById returns views only from
        // the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_manager_activity);

        active = false;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        syncNotifier = new SyncNotifier(this, notificationManager);

        // Declare the buttons so that we can add click handlers.
        bindViews();
        
        // Listen for sync events.
        registerSyncReceiver();
    }
    
    /**
     * Asks Accounts for just the email_address column of the active account. When no values come
     * back, the text view keeps whatever it showed before.
     */
    private void loadAccountAddress() {
        // Get a few values from the account database.
        ContentResolver cr = getContentResolver();
        ContentValues values = Accounts.getActiveAccountValues(cr, 
                new String[] {
                    "email_address"
                });
        
        if (values != null) {
            accountAddressView.setText(values.getAsString("email_address"));
        }
    }
    
    private void updateSyncMode() {
        ContentResolver cr = getContentResolver();
        
        // ErrorMessages.getSyncMode is called with 2 as its second argument. Values 1 to 4 pick
        // the manual, direct push, polling or custom title; any other value leaves syncModeView
        // unchanged.
        int syncMode = ErrorMessages.getSyncMode(cr, 2);
        switch (syncMode) {
        case 1:
            syncModeView.setText(R.string.sync_time_title_manual);
            break;
        case 2:
            syncModeView.setText(R.string.sync_time_title_direct_push);
            break;
        case 3:
            syncModeView.setText(R.string.sync_time_title_polling);
            break;
        case 4:
            syncModeView.setText(R.string.sync_time_title_custom);
            break;
        }
    }
    
    /**
     * Replacing the stored intent lets the following onResume read the newest HttpStatusCode
     * extra, not the one the activity was first started with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        // Order matters here: MDM restrictions first, then account and mode labels, then the
        // account check. Only with an account present come the error dialog, check boxes, progress
        // bars, status and notes frame.
        super.onResume();

        mdmDataDeleteMode = MdmDataQuery.hasMdmRecord(this);
        mdmSyncPush = MdmDataQuery.hasSyncRecord(this);
        // With neither MDM record present, all five boxes are re-enabled, undoing any restriction
        // applied on an earlier resume.
        if(!mdmSyncPush && !mdmDataDeleteMode) {
        	emailCheck.setEnabled(true);
        	calendarCheck.setEnabled(true);
        	contactCheck.setEnabled(true);
        	taskCheck.setEnabled(true);
        	noteCheck.setEnabled(true);
        	
        } else {
        	updateMdmSettings();
        }
        
        // -1 is the sentinel for "no error extra", and getIntExtra returns it when the extra is
        // absent.
        int errorCode = -1;
        Intent intent = getIntent();
        if (intent != null) {
            errorCode = intent.getIntExtra("HttpStatusCode", -1);
        }

        loadAccountAddress();
        updateSyncMode();
        
        // Leave if we don't have any account.
        if (!Accounts.hasActiveAccount(getContentResolver())) {
            // SINGLE_TOP with CLEAR_TOP brings an existing dashboard instance forward and closes
            // activities above it, and finish removes this screen as well.
            Intent startIntent = new Intent(this, MoxierDashBoard.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP 
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startIntent);
            finish();
        } else {
            if (errorCode != -1) {
                // Only 401 and 500 produce a dialog; any other status code in the extra is
                // ignored.
                if (errorCode == HttpStatus.SC_UNAUTHORIZED
                        || errorCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    showErrorDialog(errorCode);
                }
            }

            // Update the UI with the existing settings.
            updateCheckboxes();
            // updateCheckboxes runs first because updateProgressBars reads isChecked to choose
            // between the start and stop bar.
            updateProgressBars();

            // Set account name and sync status labels.
            dateFormat = ErrorMessages.getDateFormat(this);
            timeFormat = ErrorMessages.getTimeFormat(this);

            // updateStatus formats the last sync time with dateFormat and timeFormat, so both must
            // be assigned before this call. When updateProgressBars has just set cancelPending,
            // the call is skipped to keep its "canceling" text.
            if (!cancelPending) {
                updateStatus(false, -1, -1);
            }

            // checkEngineVersion can itself finish the activity and return false, in which case
            // the notes frame is hidden as well.
            setNotesVisible(checkEngineVersion());
        }
    }

    /**
     * Show or hide the Notes frame depending on whether the version supports
     * notes.
     * 
     * @param enabled
     */
    private void setNotesVisible(boolean enabled) {
        View notesFrame = findViewById(R.id.notes_frame);
        // GONE rather than INVISIBLE, so the notes row takes no space when notes are unsupported.
        notesFrame.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * @return <code>true</code> if the account's protocol version supports notes.
     */
    private boolean checkEngineVersion() {
        // Compares the account's protocol version with ProtocolVersion.NOTES_MINIMUM, where a
        // compareTo result of 0 or more means notes are supported. A missing account or any
        // RuntimeException instead opens the setup wizard, finishes this activity and falls
        // through to false.
        try {
            AccountProvider provider = AccountProvider.getInstance(this);
            return provider.getProtocolVersion().compareTo(
                    ProtocolVersion.NOTES_MINIMUM) >= 0;
        } catch (AccountNotFoundException e) {
            ProviderUtils.startWizardUi(this);
            finish();
        } catch (RuntimeException e) {
            ProviderUtils.startWizardUi(this);
            finish();
        }

        return false;
    }
   

    /**
     * Builds the dialog only when none is tracked. Any RuntimeException while building or showing
     * is swallowed. If it comes after create, errorDialog keeps the new value, and later calls
     * build nothing until that value is cleared.
     */
    private void showErrorDialog(final int errorCode) {
        if (errorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            try {
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(R.string.exchange_sync_settings);
                builder.setMessage(R.string.error_internal_server);

                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Clearing the field allows a later error to be shown again. Only
                                // a 401 then leads to the account editor; for 500 the dialog just
                                // closes.
                                errorDialog = null;
                                // not shown again on return from the account screen
                                getIntent().removeExtra("HttpStatusCode");
                                if (errorCode == HttpStatus.SC_UNAUTHORIZED) {
                                    startActivity(new Intent(SyncActivity.this, 
                                            EditAccountActivity.class));
                                }
                            }
                        });

                // Cancel (back key or touch outside) must also clear the guard, otherwise no later
                // error dialog could appear.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        errorDialog = null;
                    }
                });
                errorDialog = builder.create();
                builder.show();
            } catch (RuntimeException e) {
                // ignore
            }
        }
    }
    
    /**
     * Looks up every widget in the inflated layout and makes this activity the click listener for
     * the eight settings buttons and the logo. The check box listeners are attached in
     * updateCheckboxes instead.
     */
    private void bindViews() {
        accountSettingButton = (ImageButton) findViewById(R.id.account_setting);
        profileSettingButton = (ImageButton) findViewById(R.id.profile_setting);
        generalOptionsButton = (ImageButton) findViewById(R.id.general_options);
        mailSettingButton = (ImageButton) findViewById(R.id.mail_setting);
        calendarSettingButton = (ImageButton) findViewById(R.id.calendar_setting);
        contactsSettingButton = (ImageButton) findViewById(R.id.contacts_setting);
        tasksSettingButton = (ImageButton) findViewById(R.id.tasks_setting);
        notesSettingButton = (ImageButton) findViewById(R.id.notes_setting);

        emailCheck = (CheckBox) findViewById(R.id.email_chk);
        calendarCheck = (CheckBox) findViewById(R.id.calendar_chk);
        contactCheck = (CheckBox) findViewById(R.id.contact_chk);
        taskCheck = (CheckBox) findViewById(R.id.task_chk);
        noteCheck = (CheckBox) findViewById(R.id.note_chk);

        // Progress bars after toggling check boxes.
        mailStartProgress = (ProgressBar) findViewById(R.id.mail_start_progress);
        mailStopProgress = (ProgressBar) findViewById(R.id.mail_stop_progress);
        calendarStartProgress = (ProgressBar) findViewById(R.id.calendar_start_progress);
        calendarStopProgress = (ProgressBar) findViewById(R.id.calendar_stop_progress);
        contactsStartProgress = (ProgressBar) findViewById(R.id.contacts_start_progress);
        contactsStopProgress = (ProgressBar) findViewById(R.id.contacts_stop_progress);
        tasksStartProgress = (ProgressBar) findViewById(R.id.tasks_start_progress);
        tasksStopProgress = (ProgressBar) findViewById(R.id.tasks_stop_progress);
        notesStartProgress = (ProgressBar) findViewById(R.id.notes_start_progress);
        notesStopProgress = (ProgressBar) findViewById(R.id.notes_stop_progress);

        syncStatusLayout = (LinearLayout) findViewById(R.id.sync_status_layout);

        accountAddressView = (TextView) findViewById(R.id.account_address);
        syncModeView = (TextView) findViewById(R.id.sync_mode);
        syncStatusView = (TextView) findViewById(R.id.sync_status);

        logoView = (ImageView) findViewById(R.id.logo);

        accountSettingButton.setOnClickListener(this);
        profileSettingButton.setOnClickListener(this);
        generalOptionsButton.setOnClickListener(this);
        mailSettingButton.setOnClickListener(this);
        calendarSettingButton.setOnClickListener(this);
        contactsSettingButton.setOnClickListener(this);
        logoView.setOnClickListener(this);
        tasksSettingButton.setOnClickListener(this);
        notesSettingButton.setOnClickListener(this);
    }
    
    /**
     * Make correct check marks on the check boxes. Find out if any background
     * synchronisations are failing.
     */
    final void updateCheckboxes() {
        ImageView emailSyncFailed = (ImageView) findViewById(R.id.email_sync_failed);
        ImageView calendarSyncFailed = (ImageView) findViewById(R.id.calendar_sync_failed);
        ImageView contactsSyncFailed = (ImageView) findViewById(R.id.contacts_sync_failed);
        ImageView tasksSyncFailed = (ImageView) findViewById(R.id.tasks_sync_failed);
        ImageView notesSyncFailed = (ImageView) findViewById(R.id.notes_sync_failed);
        
        // Detaching the listeners first keeps the setChecked calls below from reaching
        // onCheckedChanged. Otherwise they would write the flag back and start a sync service for
        // every checked kind.
        emailCheck.setOnCheckedChangeListener(null);
        calendarCheck.setOnCheckedChangeListener(null);
        contactCheck.setOnCheckedChangeListener(null);
        taskCheck.setOnCheckedChangeListener(null);
        noteCheck.setOnCheckedChangeListener(null);
        
        ContentResolver cr = getContentResolver();
        // Kind numbers pair with boxes as email 2, calendar 4, contacts 3, tasks 5 and notes 6,
        // the same pairing used in onCheckedChanged, updateProgressBars and hasActiveSync.
        if (FolderKinds.isSyncEnabled(cr, 2)) {
            emailCheck.setChecked(true);
        } else {
            emailCheck.setChecked(false);
        }

        if (FolderKinds.isSyncEnabled(cr, 4)) {
            calendarCheck.setChecked(true);
        } else {
            calendarCheck.setChecked(false);
        }

        if (FolderKinds.isSyncEnabled(cr, 3)) {
            contactCheck.setChecked(true);
        } else {
            contactCheck.setChecked(false);
        }

        if (FolderKinds.isSyncEnabled(cr, 5)) {
            taskCheck.setChecked(true);
        } else {
            taskCheck.setChecked(false);
        }

        if (FolderKinds.isSyncEnabled(cr, 6)) {
            noteCheck.setChecked(true);
        } else {
            noteCheck.setChecked(false);
        }
        
        if (FolderKinds.isSyncUnset(cr, 2) 
                || ProviderUtils.hasAutoSync(cr, 2)) {
            emailSyncFailed.setVisibility(View.VISIBLE);
        } else {
            emailSyncFailed.setVisibility(View.GONE);
        }
        
        if (FolderKinds.isSyncUnset(cr, 4) 
                || ProviderUtils.hasAutoSync(cr, 4)) {
            calendarSyncFailed.setVisibility(View.VISIBLE);
        } else {
            calendarSyncFailed.setVisibility(View.GONE);
        }
        
        if (FolderKinds.isSyncUnset(cr, 3) 
                || ProviderUtils.hasAutoSync(cr, 3)) {
            contactsSyncFailed.setVisibility(View.VISIBLE);
        } else {
            contactsSyncFailed.setVisibility(View.GONE);
        }
        
        if (FolderKinds.isSyncUnset(cr, 5) 
                || ProviderUtils.hasAutoSync(cr, 5)) {
            tasksSyncFailed.setVisibility(View.VISIBLE);
        } else {
            tasksSyncFailed.setVisibility(View.GONE);
        }
        
        if (FolderKinds.isSyncUnset(cr, 6) 
                || ProviderUtils.hasAutoSync(cr, 6)) {
            notesSyncFailed.setVisibility(View.VISIBLE);
        } else {
            notesSyncFailed.setVisibility(View.GONE);
        }
        
        // Reattached only after all five boxes hold the provider state, so from here on only real
        // toggles write back.
        emailCheck.setOnCheckedChangeListener(this);
        calendarCheck.setOnCheckedChangeListener(this);
        contactCheck.setOnCheckedChangeListener(this);
        taskCheck.setOnCheckedChangeListener(this);
        noteCheck.setOnCheckedChangeListener(this);
    }

    /**
     * Called when the user has changed the checked status of a CheckBox.
     * 
     * @param buttonView The check box that has been toggled.
     * @param isChecked The new check status.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
        // If the default account has vanished, the user is sent to the Welcome screen instead of
        // writing flags for a missing account.
        if (!AccountProvider.hasDefaultAccount(this)) {
            // The account has been deleted.
            Intent intent = new Intent(this, Welcome.class);
            startActivity(intent);
            finish();
        } else {
            // Create intent for synchronization. Depending on type of folder.
            Intent syncIntent = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");

            // When the user toggles a CheckBox the app should perform a
            // synchronization for the corresponding folder kind.
            
            // Update the database and start synchronization.
            if (buttonView == emailCheck) {
                FolderKinds.setSyncEnabled(getContentResolver(), 
                        2, isChecked);
                if (isChecked) {
                    syncIntent.putExtra("FolderKind", 2);
                    startService(syncIntent);
                }
            } else if (buttonView == calendarCheck) {
                FolderKinds.setSyncEnabled(getContentResolver(), 
                        4, isChecked);
                if (isChecked) {
                    syncIntent.putExtra("FolderKind", 4);
                    startService(syncIntent);
                }
            } else if (buttonView == contactCheck) {
                
                // Adjust the master sync settings.
                if (HermesUtils.isSdkAtLeast(true, 5)) {
                    try {
                        AccountSetup as = new AccountSetup();
                        String emailAddress = AccountProvider
                                .getInstance(this).getStringValue("email_address"); 
                        if (!as.createAccount(emailAddress)) {
                            return;
                        }
                        
                        boolean masterSyncEnabled = as.isMasterSyncEnabled();
                        ConnectivityManager connMgr = (ConnectivityManager) 
                                getSystemService(Context.CONNECTIVITY_SERVICE);
                        // When enabling while master auto-sync or background data is off, the box
                        // is turned back off. Because the listener is still attached, that
                        // setChecked(false) re-enters this method with isChecked false, which runs
                        // setContactsSync(false), writes the disabled flag and refreshes the bars
                        // before this call returns.
                        if (isChecked && (!masterSyncEnabled || !connMgr.getBackgroundDataSetting())) {
                            buttonView.setChecked(false);

                            // Show a warning that the user have to turn on 
                            // background data and auto-sync before proceeding.
                            final AlertDialog dialog = new AlertDialog.Builder(this)
                                    .setTitle(android.R.string.dialog_alert_title)
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setMessage(R.string.error_access_as_disabled_master_sync)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(
                                                    Settings.ACTION_SYNC_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create();
                            dialog.show();
                            return;
                        }
                        
                        // Only enabling shows the contacts notice; disabling goes straight to the
                        // platform sync setting.
                        if (isChecked) {
                            // Show dialog advising about new syncing of contacts.
                            final AlertDialog dialog = new AlertDialog.Builder(this)
                                .setMessage(R.string.contacts_sync_alert_message)
                                .setPositiveButton(android.R.string.ok, null)
                                .create();
                            dialog.show();
                        }
                        
                        // Turns platform sync for the contacts provider authority on or off to
                        // match the box.
                        as.setContactsSync("com.android.contacts", isChecked);
                    } catch (AccountNotFoundException e) {
                        // Couldnt find any account in database.
                        return;
                    }
                }
                
                // Reached on every contacts path except the early returns. On platforms where the
                // SDK check fails, this flag write is all that happens.
                FolderKinds.setSyncEnabled(getContentResolver(), 
                        3, isChecked);
            } else if (buttonView == taskCheck) {
                FolderKinds.setSyncEnabled(getContentResolver(),
                        5, isChecked);
                if (isChecked) {
                    syncIntent.putExtra("FolderKind", 5);
                    startService(syncIntent);
                }
            } else if (buttonView == noteCheck) {
                FolderKinds.setSyncEnabled(getContentResolver(),
                        6, isChecked);
                if (isChecked) {
                    syncIntent.putExtra("FolderKind", 6);
                    startService(syncIntent);
                }
            }

            // Runs after every toggle, so a box unchecked during a pending sync switches at once
            // to the stop bar and the "canceling" status.
            updateProgressBars();
        }
    }

    /**
     * Called when the user has clicked an item in this activity.
     *  
     * @param view The item that has been clicked.
     * 
     */
    @Override
    public void onClick(View view) {
        if (view == accountSettingButton) {
            startActivity(new Intent(this, EditAccountActivity.class));
        } else if (view == profileSettingButton) {
            startActivity(new Intent(this, GeneralSettings.class));
        } else if (view == generalOptionsButton) {
            startActivity(new Intent(this, GeneralOptionsPreferenceActivity.class));
        } else if (view == mailSettingButton) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (view == calendarSettingButton) {
            startActivity(new Intent(this, CalendarPreferenceActivity.class));
        } else if (view == contactsSettingButton) {
            startActivity(new Intent(this, ContactsSettingActivity.class));
        } else if (view == tasksSettingButton) {
            startActivity(new Intent(this, TasksSettingActivity.class));
        } else if (view == notesSettingButton) {
            startActivity(new Intent(this, NotesSettingsActivity.class));
        } else if (view == logoView) { 
            showAbout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids 1, 2, 3, 5, 7, 8 and 10 match those added in onPrepareOptionsMenu. Item 4
        // carries its own intent and needs no case here.
        switch (item.getItemId()) {
        case 1: {
            // Sync now checks the network first, then looks for any folder-kind row with
            // sync_status=1. Only if one exists is the service started with RunImmediately;
            // otherwise a toast explains that nothing is enabled.
            if (!ErrorMessages.isNetworkAvailable(this)) {
                Toast.makeText(this, getString(R.string.error_network_disconnect), Toast.LENGTH_SHORT).show();
            } else {
                ContentResolver cr = getContentResolver(); 
                // Are we able to perform synchronization?
                boolean hasSyncEnabledFolders = false;
                Cursor c = cr.query(FolderKinds.folderKindsUri, 
                        new String[] { "_id" }, 
                        "sync_status=1", null, null);
                // A null cursor is treated the same as no enabled kinds.
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            hasSyncEnabledFolders = true;
                        }
                    } finally {
                        c.close();
                    }
                }

                if (hasSyncEnabledFolders) {
                    Intent intent = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
                    intent.putExtra("RunImmediately", true);
                    startService(intent);
                } else {
                    Toast.makeText(
                            this, 
                            getString(R.string.has_no_sync_enabled_folder_kinds),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        break;
        
        case 2: {
            // Builds the body of the report mail. Each device field sits in its own try, so a
            // NullPointerException from one still lets the rest be appended. The fallback text has
            // no trailing newline.
            StringBuffer mailBody = new StringBuffer();
            
            mailBody.append("\n\n");
            
            try {
                mailBody.append(String.format("Brand : %s\n", Build.BRAND));
            } catch (NullPointerException e) {
                mailBody.append("Brand exception");
            }
            
            try {
                mailBody.append(String.format("SDK Version : %s\n", Build.VERSION.SDK));
            } catch (NullPointerException e) {
                mailBody.append("SDK Version exception");
            }
            
            try {
                mailBody.append(String.format("Release Version : %s\n", Build.VERSION.RELEASE));
            } catch (NullPointerException e) {
                mailBody.append("Release Version exception");
            }
            
            try {
                mailBody.append(String.format("Model : %s\n", Build.MODEL));
            } catch (NullPointerException e) {
                mailBody.append("Model exception");
            }
            
            try {
                mailBody.append(String.format("Nimbus version : %s\n", getString(R.string.version)));
            } catch (NullPointerException e) {
                mailBody.append("Nimbus version exception");
            }

            try {
                // The MDM API name and version code are fixed literals. Only the push status is
                // read at run time from MdmDataQuery.
                mailBody.append(String.format("Nimbus Mdm version : %s\n", "API for MDM 1.1.0"));
                mailBody.append(String.format("Nimbus Mdm version code : %s\n", Long.valueOf(110L)));
                mailBody.append(String.format("Nimbus Mdm pushed Info : %s\n", MdmDataQuery.describePushStatus(this)));
            } catch (NullPointerException e) {
                mailBody.append("Mdm support exception");
            }

            // Server info and the event log are appended after the device fields, then the
            // composer is opened with the body, recipient and subject as extras under the
            // event-log action.
            EventLog.dumpServerInfo(this, mailBody);
            EventLog.dumpEventLog(this, mailBody);
            
            startActivity(new Intent(this, Composer.class)
                    .setAction(Composer.EVENT_LOG_ACTION)
                    .putExtra("body", mailBody.toString())
                    .putExtra("To", "mail.support@nimbus.example")
                    .putExtra("Subject", "[Nimbus Mail] Event Logs"));
        }
        break;
        
        case 3: {
            showLicense();
        }
        break;
        
        case 5: {
            showAbout();
        }
        break;
        
        case 6: {
            // Item 6 starts a resync without asking, while item 10 goes through confirmResync
            // first.
            startResync();
        }
        break;
        
        case 10: {
            confirmResync();
        }
        break;
        
        case Menu.FIRST + 100: {
            // The ids based on Menu.FIRST send engine control actions to the service or act on
            // local state. onPrepareOptionsMenu does not add them.
            Intent intent = new Intent("com.dorrezo.hermes.intent.action.STOP_SYNC_ENGINE");
            startService(intent);
        }
        break;

        case Menu.FIRST + 101: {
            Intent intent = new Intent("com.dorrezo.hermes.intent.action.START_SYNC_ENGINE");
            startService(intent);
        }
        break;

        case Menu.FIRST + 102: {
            Intent intent = new Intent("com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE");
            startService(intent);
        }
        break;
        case Menu.FIRST + 103: {
            Intent intent = new Intent("com.dorrezo.hermes.intent.action.FULL_RESYNC");
            startService(intent);
        }
        break;
        case Menu.FIRST + 104: {
            File orgDatabase = getDatabasePath("");

            Log.i(TAG, orgDatabase.getAbsolutePath());

            File dst = new File("/sdcard");
            
            try {
                org.apache.commons.io.FileUtils.copyDirectory(orgDatabase, dst);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
 
        break;
        case Menu.FIRST + 105: {
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }
        break;
        
        case Menu.FIRST + 106: {
            // Clears every key in the default shared preferences. commit writes synchronously
            // before the method continues.
            SharedPreferences settings = 
                PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.clear();
            editor.commit();
        }
        break;

        case 7 : {
            Intent startIntent = new Intent(this, PolicySettingsActivity.class);
            startActivity(startIntent);
        }
        break;

        case 8 : {
            Intent startIntent = new Intent(this, ProvisionSettingsViewActivity.class);
            startActivity(startIntent);
        }
        break;
        }

        // The superclass is consulted for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirm re-synchronization.
     */
    private void confirmResync() {
        // Asks before resyncing. OK runs startResync, and cancel just dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(android.R.string.dialog_alert_title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(R.string.resync_question)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startResync();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        // Android calls onPrepareOptionsMenu before every display of the menu. Removing group 0,
        // which holds every item added below, keeps the items from piling up on each opening.
        menu.removeGroup(0);
        
        MenuItem syncMenu = menu.add(0, 1, 0, R.string.menu_sync_now)
            .setIcon(R.drawable.ic_menu_sync);
        
        menu.add(0, 2, 0, R.string.menu_report_logs)
            .setIcon(R.drawable.ic_menu_report_logs);
        
        menu.add(0, 3, 0, R.string.menu_legal_notice)
            .setIcon(R.drawable.ic_menu_legal_notice);

        // The lock item and the policies item are hidden together whenever
        // ProvisionManager.hidesLockSettings is true.
        if(!com.dorrezo.hermes.engine.provision.ProvisionManager.hidesLockSettings()) {
        	menu.add(0, 7, 0, R.string.lock)
            .setIcon(R.drawable.ic_menu_lock);
        }
        
        menu.add(0, 5, 0, R.string.menu_about)
            .setIcon(R.drawable.ic_menu_info);

        if(!com.dorrezo.hermes.engine.provision.ProvisionManager.hidesLockSettings()) {
        	menu.add(0, 8, 0, R.string.menu_policies)
			.setIcon(R.drawable.ic_menu_lock);
        }
		
        // The help item needs no onOptionsItemSelected case, because its ACTION_VIEW intent opens
        // the help page in a browser.
        menu.add(0, 4, 0, R.string.menu_help)
            .setIcon(R.drawable.ic_menu_help)
            .setIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.nimbus.example/detect-layout/?path=/mail/faq/")));
        
        MenuItem reSyncMenu = menu.add(0, 10, 0, R.string.menu_resync)
            .setIcon(R.drawable.ic_menu_resync);
              
        // Sync now and resync are disabled while any kind still has pending commands. The state is
        // re-evaluated each time the menu opens.
        if (this.hasActiveSync()) {
            syncMenu.setEnabled(false);
            reSyncMenu.setEnabled(false);
        } else {
            syncMenu.setEnabled(true);
            reSyncMenu.setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Returns true at the first kind with pending commands, in the order email, calendar,
     * contacts, tasks, notes, and false only when none has any.
     */
    private boolean hasActiveSync() {
        ContentResolver cr = getContentResolver();
        int[] folderKinds = new int[] {
            2,
            4,
            3,
            5,
            6
        };
        
        for (int folderKind : folderKinds) {
            if (ProviderUtils.hasPendingCommands(cr, folderKind)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the actions registered in registerSyncReceiver onto the UI. Failed, done and
     * ping-failed sync events show the idle status. Started events show the synchronizing status.
     * Resync and folder-initialize outcomes dismiss the progress dialog with a toast. Broadcasts
     * arriving while the activity is finishing are dropped.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            final String action = intent.getAction();
            
            if (!isFinishing()) {
    
                if (action.equals("com.dorrezo.hermes.intent.action.INITIALIZE_FOLDER_STARTED")) {
                    handleResyncStarted(intent);
                } else if (action.equals("com.dorrezo.hermes.intent.action.INITIALIZE_FOLDER_FAILED")) {
                    showResyncFailed(intent);
                } else if (action.equals("com.dorrezo.hermes.intent.action.INITIALIZE_FOLDER_DONE")) {
                    showResyncDone(intent);
                } else if (action.equals("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED")) { 
                    updateStatus(false, -1, -1); 
                } else if (action.equals("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE")) { 
                    updateStatus(false, -1, -1); 
                } else if (action.equals("com.dorrezo.hermes.intent.action.PING_FAILED")) {
                    updateStatus(false, -1, -1);
                } else if (action.equals("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED")
                        || action.equals("com.dorrezo.hermes.intent.action.RESYNC_STARTED")) {
                    updateStatus(true, -1, -1);
                } else if (action.equals("com.dorrezo.hermes.intent.action.RESYNC_DONE")) {
                    showResyncDone(intent);
                } else if (action.equals("com.dorrezo.hermes.intent.action.RESYNC_FAILED")) {
                    showResyncFailed(intent);
                }

            }
        }
    };

    /**
     * Dismisses the progress dialog only when one is set; the toast is shown either way.
     */
    protected void showResyncFailed(Intent intent) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, R.string.resync_failed, Toast.LENGTH_SHORT).show();
    }

    protected void showResyncDone(Intent intent) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        
        Toast.makeText(this, R.string.resync_done, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives INITIALIZE_FOLDER_STARTED and does nothing here. Being protected, a subclass can
     * override it.
     */
    protected void handleResyncStarted(Intent intent) {
    }
    
    /**
     * Walks three parallel arrays indexed together, so the entries must stay aligned by position.
     * For each kind it looks in the command table for a row with command=0 and sync_mark=1. The
     * first hit's folder_id is resolved to a row id in that kind's folder table and then to a
     * display name. Returns null when no kind has such a row.
     */
    private String getPendingFolderName() {
        
        Uri pendingUris[] = new Uri[] {
            EmailCommands.commandsUri,
            EasCalendarCommands.commandsUri,
            Commands.contentUri,
            EasTaskCommands.commandsUri,
            EasNotesCommands.commandsUri
        };
        
        Uri folderUris[] = new Uri[] {
            FolderUris.folders,
            EasCalendarFolders.foldersUri,
            EasContactFolders.contactFoldersUri,
            EasTaskFolders.foldersUri,
            Folders.contentUri
        };
        
        int folderKinds[] = new int[] {
                2,
                4,
                3, 
                5,
                6
        };
        
        ContentResolver cr = getContentResolver();
        // Kinds are tried in array order. If email has nothing pending but calendar does, i is 1,
        // and the EasCalendarCommands, EasCalendarFolders and kind 4 entries are used.
        for (int i = 0; i < folderUris.length; i++) {
            Cursor pc = cr.query(
                    pendingUris[i], 
                    new String[] { "folder_id" },
                    "command=0"  
                        + " AND sync_mark=1"
                        + " AND folder_kind="
                            + folderKinds[i], 
                    null, null);
            if (pc != null) {
                try {
                    if (pc.getCount() > 0) {
                        if (pc.moveToFirst()) {
                            String folderId = pc.getString(0);
                            // ..find the folder name as displayed in the
                            // user interface.
                            long itemId = findItemId(folderId, folderUris[i]);
                            return getItemName(itemId, folderKinds[i]);
                        }
                    }
                } finally {
                    pc.close();
                }
            }
        }
        
        return null;
    }
    
    /**
     * Looks up the row id of the folder with the given folder id. 
     * 
     * @param folderId
     * @return the row id, or -1 if not found
     */
    private long findItemId(String folderId, Uri folderUri) {
        
        // Binds folderId as a selection argument and returns the _id of the first matching row in
        // the given folder table. A null folderId, a null cursor or no match yields -1.
        if (folderId != null) {
            Cursor c = getContentResolver().query(
                    folderUri,
                    new String[] { "_id" },
                    "folder_id=?", new String[] { folderId }, null);
            if (c != null) {
                try {
                    if (c.getCount() > 0 && c.moveToFirst()) {
                        return c.getLong(0);
                    }
                } finally {
                    c.close();
                }
            }
        }
        
        return -1;
    }
    
    /**
     * Both formats are assigned in onResume from ErrorMessages and used only by updateStatus's
     * last-sync branch.
     */
    private DateFormat dateFormat;

    private DateFormat timeFormat;
    
    /**
     * The layout is made visible first and hidden again only in the idle case with no sync time.
     * In both modes a pending folder name takes precedence. The "initializing" text needs a
     * positive folderId and folderKind, which only resyncListener supplies. Otherwise a
     * synchronizing call with no pending folder leaves the text unchanged.
     */
    final void updateStatus(boolean isSynchronizing, 
            long folderId, int folderKind) {
        
        syncStatusLayout.setVisibility(View.VISIBLE);
        
        if (isSynchronizing) {
            String folderName = getPendingFolderName();
            if (folderName != null) {
                syncStatusView.setText(this.getString(R.string.synchronizing));
                syncStatusView.append(" ");
                syncStatusView.append(folderName);
            } else {
                if ((folderId > 0) && (folderKind > 0)) {
                    String name = getItemName(folderId, folderKind);
                    syncStatusView.setText(this.getString(R.string.initializing));
                    syncStatusView.append(" ");
                    syncStatusView.append(name);
                }
            }
        } else {
            String folderName = getPendingFolderName();
            if (folderName != null) {
                syncStatusView.setText(this.getString(R.string.synchronizing));
                syncStatusView.append(" ");
                syncStatusView.append(folderName);
            } else {    
                // Display when the mailbox was last synchronized.
                long syncTime = getLastSyncTime();
                if (syncTime > 0) {
                    syncStatusView.setText(this.getString(R.string.last_synchronized));
                    syncStatusView.append(" ");
                    Date date = new Date(syncTime);
                    syncStatusView.append(dateFormat.format(date));
                    syncStatusView.append(" ");
                    syncStatusView.append(timeFormat.format(date));
                } else {
                    syncStatusLayout.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Picks the folder table for the kind, using the same pairing as getPendingFolderName, and
     * reads display_name for the given _id. The id is a long, so concatenating it into the
     * selection needs no quoting. Returns null when no row is found.
     */
    private String getItemName(long id, int folderKind) {
    
        String name = null;
        Uri currentUri = null;

        switch (folderKind) {
        case 2:
            currentUri = FolderUris.folders;
            break;
        case 3:
            currentUri = EasContactFolders.contactFoldersUri;
            break;
        case 4:
            currentUri = EasCalendarFolders.foldersUri;
            break;
        case 5:
            currentUri = EasTaskFolders.foldersUri;
            break;
        case 6:
            currentUri = Folders.contentUri;
            break;
        default:
        }

        Cursor c = getContentResolver().query(
                currentUri, 
                new String[] { "display_name" },
                "_id=" + id, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    name = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        
        return name;
    }
    
    /**
     * Get the Unix time milliseconds when the last successful synchronisation 
     * was performed of any of the folder types: email, calendar, contacts 
     * and tasks.
     * 
     * @return Unix time milliseconds of the last successful synchronisation. 
     */
    private long getLastSyncTime() {

        long latestSyncDate = -1;
        ContentResolver cr = getContentResolver();
        
        Cursor c = cr.query(
                FolderUris.folders, 
                new String[] { "MAX(sync_date)" }, 
                null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    latestSyncDate = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }

        c = cr.query(
                EasCalendarFolders.foldersUri, 
                new String[] { "MAX(sync_date)" }, 
                null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    latestSyncDate = Math.max(latestSyncDate, c.getLong(0));
                }
            } finally {
                c.close();
            }
        }

        c = cr.query(
                EasContactFolders.contactFoldersUri, 
                new String[] { "MAX(sync_date)" }, 
                null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    latestSyncDate = Math.max(latestSyncDate, c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        
        c = cr.query(
                EasTaskFolders.foldersUri, 
                new String[] { "MAX(sync_date)" }, 
                null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    latestSyncDate = Math.max(latestSyncDate, c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        
        return latestSyncDate;
    }

    /**
     * cancelPending is reset and recomputed here, so it ends true only if at least one kind has
     * pending commands with its box unchecked.
     */
    final void updateProgressBars() {
        
        ContentResolver cr = getContentResolver();
        cancelPending = false;

        // Mail
        if (ProviderUtils.hasPendingCommands(cr, 
                2)) {
            if (emailCheck.isChecked()) {
                mailStartProgress.setVisibility(View.VISIBLE);
                mailStopProgress.setVisibility(View.GONE);
            } else {
                mailStartProgress.setVisibility(View.GONE);
                mailStopProgress.setVisibility(View.VISIBLE);
                // The checkbox has been toggled which means cancellation of 
                // synchronization is expected.
                cancelPending = true;
                syncStatusView.setText(this.getString(R.string.canceling));
            }
        } else {
            mailStartProgress.setVisibility(View.GONE);
            mailStopProgress.setVisibility(View.GONE);
        }

        // Calendars
        if (ProviderUtils.hasPendingCommands(cr, 
                4)) {
            if (calendarCheck.isChecked()) {
                calendarStartProgress.setVisibility(View.VISIBLE);
                calendarStopProgress.setVisibility(View.GONE);
            } else {
                calendarStartProgress.setVisibility(View.GONE);
                calendarStopProgress.setVisibility(View.VISIBLE);
                // The checkbox has been toggled which means cancellation of 
                // synchronization is expected.
                cancelPending = true;
                syncStatusView.setText(this.getString(R.string.canceling));
            }
        } else {
            calendarStartProgress.setVisibility(View.GONE);
            calendarStopProgress.setVisibility(View.GONE);
        }

        // Contacts
        if (ProviderUtils.hasPendingCommands(cr, 
                3)) {
            if (contactCheck.isChecked()) {
                contactsStartProgress.setVisibility(View.VISIBLE);
                contactsStopProgress.setVisibility(View.GONE);
            } else {
                contactsStartProgress.setVisibility(View.GONE);
                contactsStopProgress.setVisibility(View.VISIBLE);
                // The checkbox has been toggled which means cancellation of 
                // synchronization is expected.
                cancelPending = true;
                syncStatusView.setText(this.getString(R.string.canceling));
            }
        } else {
            contactsStartProgress.setVisibility(View.GONE);
            contactsStopProgress.setVisibility(View.GONE);
        }

        // Tasks
        if (ProviderUtils.hasPendingCommands(cr, 
                5)) {
            if (taskCheck.isChecked()) {
                tasksStartProgress.setVisibility(View.VISIBLE);
                tasksStopProgress.setVisibility(View.GONE);
            } else {
                tasksStartProgress.setVisibility(View.GONE);
                tasksStopProgress.setVisibility(View.VISIBLE);
                // The checkbox has been toggled which means cancellation of 
                // synchronization is expected.
                cancelPending = true;
                syncStatusView.setText(this.getString(R.string.canceling));
            }
        } else {
            tasksStartProgress.setVisibility(View.GONE);
            tasksStopProgress.setVisibility(View.GONE);
        }
        
        // Notes
        if (ProviderUtils.hasPendingCommands(cr, 
                6)) {
            if (noteCheck.isChecked()) {
                notesStartProgress.setVisibility(View.VISIBLE);
                notesStopProgress.setVisibility(View.GONE);
            } else {
                notesStartProgress.setVisibility(View.GONE);
                notesStopProgress.setVisibility(View.VISIBLE);
                // The checkbox has been toggled which means cancellation of 
                // synchronization is expected.
                cancelPending = true;
                syncStatusView.setText(this.getString(R.string.canceling));
            }
        } else {
            notesStartProgress.setVisibility(View.GONE);
            notesStopProgress.setVisibility(View.GONE);
        }
    }
    
    /**
     * The action set must match the strings compared in syncReceiver.onReceive. An action added
     * here but not handled there is received and ignored.
     */
    private void registerSyncReceiver() {
        
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.dorrezo.hermes.intent.action.INITIALIZE_FOLDER_STARTED");
        intentFilter.addAction("com.dorrezo.hermes.intent.action.INITIALIZE_FOLDER_FAILED");
        intentFilter.addAction("com.dorrezo.hermes.intent.action.INITIALIZE_FOLDER_DONE");

        intentFilter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED");
        intentFilter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED");
        intentFilter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE");

        intentFilter.addAction("com.dorrezo.hermes.intent.action.PING_FAILED");
        
        intentFilter.addAction("com.dorrezo.hermes.intent.action.RESYNC_STARTED");
        intentFilter.addAction("com.dorrezo.hermes.intent.action.RESYNC_FAILED");
        intentFilter.addAction("com.dorrezo.hermes.intent.action.RESYNC_DONE");
        
        // Paired with unregisterReceiver in onDestroy.
        this.registerReceiver(syncReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        // active is cleared here and in onCreate.
        super.onPause();
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(syncReceiver);
    }

    /**
     * The license text comes from the bundled asset through readLicenseText. An IOException there
     * reaches this method as a RuntimeException.
     */
    private void showLicense() {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.license_agreement_title);
        builder.setMessage(readLicenseText());
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create();
        builder.show();
    }
    
    private void showAbout() {
        
        // Inflates the about layout without a parent, because the dialog supplies the container
        // when it is shown.
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.about, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(R.string.about_title);
        builder.setView(v);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create();
        builder.show();
    }

    private String readLicenseText() {
        // Sizes the buffer from available(), reads once and decodes the bytes with the platform
        // default charset. IOException is rethrown unchecked, so callers need no throws clause.
        try {
            InputStream is = getAssets().open("license_asset.txt");
            
            // Read the whole asset into a string.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            return new String(buffer);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }
       
    private void startResync() {
        
        // Only allow one re-synch at a time.
        if ((resyncTask == null)
                || (resyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
            
            // The notifier is reset before the new task is created, so state from the previous
            // resync does not carry over.
            if (syncNotifier != null) {
                syncNotifier.reset();
            }
            
            // A fresh task is built on every allowed call, because an AsyncTask instance can be
            // executed only once. If prepare returns false, nothing further happens. Without a
            // network a toast is shown; otherwise the task runs against a fixed server host name.
            resyncTask = new ResyncTask(this, resyncListener);
            if (resyncTask.prepare()) {
                if (!ErrorMessages.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.error_network_disconnect), Toast.LENGTH_SHORT).show();
                } else {
                    resyncTask.execute(new String[] { "api.nimbus.example" });
                }
            }
        }
    }
    
    /**
     * Starts the slide animation and then sets the final visibility. A null view is ignored.
     * slideOut does the same in reverse.
     */
    private void slideIn(View view) {
        if (view != null) {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in));
            view.setVisibility(View.VISIBLE);
        }
    }
    
    private void slideOut(View view) {
        if (view != null) {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out));
            view.setVisibility(View.GONE);
        }
    }
  
    /**
     * Cancel running re-synchronization task.
     */
    final void cancelResync() {
        if (resyncTask != null && 
                resyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            resyncTask.cancel(true);
            resyncTask = null;
        }
    }

    /**
     * Shown at most once while tracked. OK tells resyncTask that the file named desiredName was
     * not received and posts the sync notification. Cancel and back clear the guard so the prompt
     * can appear again. Any RuntimeException while building or showing is swallowed.
     */
    private void showPackageUpdateDialog(final String serverPath, final String desiredName) {
        if (packageUpdateDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            try {
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.confrim_package_update);

                builder.setPositiveButton(android.R.string.ok, 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            resyncTask.notifyFileNotReceived(desiredName);
                            SyncActivity.this.showSyncNotification();
                        }
                });
                
                builder.setNegativeButton(android.R.string.cancel, 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            packageUpdateDialog = null;
                        }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        packageUpdateDialog = null;
                    }
                });
                packageUpdateDialog = builder.create();
                builder.show();
            } catch (RuntimeException e) {
                // ignore
            }
        }

    }
    
    /**
     * Posts through NotificationHelper with the shared notificationManager.
     */
    final void showSyncNotification() {
        NotificationHelper.showNotification(notificationManager, this, 0, 0);
    }

    /**
     * Every flag starts false, so a missing row, a null cursor or an exception leaves those boxes
     * disabled. With a sync-push record, a *_sync value of 2 enables a box. In delete mode, a
     * *_data_delete value of 0 enables it. For example, email_sync 2 and calendar_sync 1 enable
     * email and disable calendar.
     */
    private void updateMdmSettings() {

    	boolean bIsEmailSyncEnable = false;
    	boolean bIsCalendarSyncEnable = false;
    	boolean bIsContactsSyncEnable = false;
    	boolean bIsTasksSyncEnable = false;
    	boolean bIsNotesSyncEnable = false;
    	
    	if(mdmSyncPush) {
    		Cursor c = null;
    		try {
                Uri mdmUri = com.dorrezo.hermes.mdm.SyncDataColumns.SYNC_CONTENT_URI;
                c = getContentResolver().query(mdmUri, null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    bIsEmailSyncEnable = (c.getInt(c.getColumnIndexOrThrow("email_sync")) == 2)? true : false;
                    bIsCalendarSyncEnable = (c.getInt(c.getColumnIndexOrThrow("calendar_sync")) == 2)? true : false;
                    bIsContactsSyncEnable = (c.getInt(c.getColumnIndexOrThrow("contacts_sync")) == 2)? true : false;
                    bIsTasksSyncEnable = (c.getInt(c.getColumnIndexOrThrow("tasks_sync")) == 2)? true : false;
                    bIsNotesSyncEnable = (c.getInt(c.getColumnIndexOrThrow("notes_sync")) == 2)? true : false;                  
                }
            } catch (Exception E) {
                Log.e(TAG, E.getMessage());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
    		
    		// The computed flags are written to the event log so the restriction applied on each
    		// resume can be traced later.
    		StringBuffer sb = new StringBuffer();
    		sb.append("mIsMdmSyncPush : "); sb.append(mdmSyncPush); sb.append("\n");
    		sb.append("bIsEmailSyncEnable : "); sb.append(bIsEmailSyncEnable); sb.append("\n");
    		sb.append("bIsCalendarSyncEnable : "); sb.append(bIsCalendarSyncEnable); sb.append("\n");
    		sb.append("bIsContactsSyncEnable : "); sb.append(bIsContactsSyncEnable); sb.append("\n");
    		sb.append("bIsTasksSyncEnable : "); sb.append(bIsTasksSyncEnable); sb.append("\n");
    		sb.append("bIsNotesSyncEnable : "); sb.append(bIsNotesSyncEnable); sb.append("\n");
    		EventLog.logInfo(this, SyncActivity.TAG, sb.toString());
    	} else if (mdmDataDeleteMode) {
    		Cursor c = null;
    		try {
                Uri deleteUri = com.dorrezo.hermes.mdm.DeleteDataColumns.DELETE_CONTENT_URI;
                c = getContentResolver().query(deleteUri, null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    bIsEmailSyncEnable        = (c.getInt(c.getColumnIndexOrThrow("email_data_delete")) == 0)? true : false;
                    bIsCalendarSyncEnable     = (c.getInt(c.getColumnIndexOrThrow("calendar_data_delete")) == 0)? true : false;
                    bIsContactsSyncEnable     = (c.getInt(c.getColumnIndexOrThrow("contacts_data_delete")) == 0)? true : false;
                    bIsTasksSyncEnable        = (c.getInt(c.getColumnIndexOrThrow("tasks_data_delete")) == 0)? true : false;
                    bIsNotesSyncEnable        = (c.getInt(c.getColumnIndexOrThrow("notes_data_delete")) == 0)? true : false;
                }
            } catch (Exception E) {
                Log.e(TAG, E.getMessage());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
    		
    		StringBuffer sb = new StringBuffer();
    		sb.append("mIsMdmSyncPush : "); sb.append(mdmSyncPush); sb.append("\n");
    		sb.append("bIsEmailSyncEnable : "); sb.append(bIsEmailSyncEnable); sb.append("\n");
    		sb.append("bIsCalendarSyncEnable : "); sb.append(bIsCalendarSyncEnable); sb.append("\n");
    		sb.append("bIsContactsSyncEnable : "); sb.append(bIsContactsSyncEnable); sb.append("\n");
    		sb.append("bIsTasksSyncEnable : "); sb.append(bIsTasksSyncEnable); sb.append("\n");
    		sb.append("bIsNotesSyncEnable : "); sb.append(bIsNotesSyncEnable); sb.append("\n");
    		EventLog.logInfo(this, SyncActivity.TAG, sb.toString());
            
    	}
    	
    	
    	// Only enabled state changes here; checked state still comes from the provider through
    	// updateCheckboxes, so a disabled box can still be shown checked.
    	emailCheck.setEnabled(bIsEmailSyncEnable);
    	calendarCheck.setEnabled(bIsCalendarSyncEnable);
    	contactCheck.setEnabled(bIsContactsSyncEnable);
    	taskCheck.setEnabled(bIsTasksSyncEnable);
    	noteCheck.setEnabled(bIsNotesSyncEnable);
    	
    }
}
