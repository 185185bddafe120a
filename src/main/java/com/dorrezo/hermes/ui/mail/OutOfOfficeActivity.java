/*
 * Lets the user view and edit the account's out-of-office reply settings. onCreate registers a
 * receiver for the six GET_OOF and SET_OOF broadcast actions, then either shows a network error
 * dialog or builds the form, shows progress and starts the device settings job. The form state
 * lives in shared fields: applyState copies oofState, the texts and the external flags into the
 * widgets, and readFormState copies the widgets back. The date and time listeners receive the same
 * startDate and endDate objects that updateDateLabels formats and keeps ordered.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.SettingsOofRequest;
import com.dorrezo.hermes.engine.OofSettingsJob;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.LockActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OutOfOfficeActivity extends LockActivity implements DialogInterface.OnDismissListener {

    public static String TAG = OutOfOfficeActivity.class.getSimpleName();

    static String TEXT_TYPE = "TEXT";

    /**
     * Literal T and Z in the pattern; dateFormat is built with Locale.US so digits and fields do
     * not follow the device locale.
     */
    private static String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * savedState starts at STATE_DISABLED in onCreate.
     */
    static int STATE_DISABLED = 0;
    static int STATE_ENABLED = 1;

    /**
     * Single slot for the current progress dialog; showProgress and showCancelProgress replace it,
     * dismissProgress and onDestroy dismiss it.
     */
    private ProgressDialog progressDialog;

    OofSettingsJob syncController;
    int savedState;

    private Button saveButton;

    /**
     * status receiver for intent from SYNC engine with progress status and result  
     */
    private final BroadcastReceiver statusReceiver;
        
    Button startTimeButton;
    private Button endDateButton;
    private Button endTimeButton;
    Button startDateButton;
    private RadioButton knownUserRadio;
    private RadioButton unknownUserRadio;
    CheckBox sendExternalCheck;

    private CheckBox oofCheck;
    CheckBox timeBaseCheck;
    EditText internalMessage;
    private EditText externalMessage;

    OutOfOfficeTimeClickListener startTimeListener;
    OutOfOfficeTimeClickListener endTimeListener;
    OutOfOfficeDateClickListener startDateListener;
    OutOfOfficeDateClickListener endDateListener;

    /**
     * Mutable dates shared by reference with the date and time click listeners; updateDateLabels
     * may move startDate.
     */
    Date startDate;
    Date endDate;
    /**
     * Set by showCancelProgress.
     */
    boolean cancelRequested = false;
    SimpleDateFormat dateFormat;

    /**
     * 0 when the reply is off, 1 when on without a time range, 2 when on with a time range, as
     * readFormState sets it; applyState treats any value other than 0 and 1 like 2.
     */
    int oofState;
    private AlertDialog dateErrorDialog;
    private AlertDialog endTimeErrorDialog;
    SettingsOofRequest oofHelper;

    boolean oofEnabled;
    /**
     * readFormState never sets sendExternalUnknown without also setting sendExternalKnown.
     */
    boolean sendExternalKnown;
    boolean sendExternalUnknown;
    String internalText;
    String externalText;
    /**
     * Equal to externalText after readFormState, both null when the external message is empty.
     */
    String externalTextOrNull;

    public OutOfOfficeActivity() {
        super();
        // Created in the constructor so the final field is set before onCreate registers it.
        statusReceiver = new OutOfOfficeReceiver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the network check, so onDestroy can unregister it on both paths.
        registerStatusReceiver();
        // Without a network the form is never built; dismissing the alert goes to
        // OutOfOfficeDismissListener.
        if (!ErrorMessages.isNetworkAvailable(this)) {
            AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
                    android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes,
                    null).setMessage(this.getResources().getString(R.string.error_network_disconnect)).create();
            dialog.setOnDismissListener(new OutOfOfficeDismissListener(this));
            dialog.show();
        } else {

            setContentView(R.layout.out_of_office);
            
            // Both dates start at the current time; the listeners below receive these same
            // objects.
            startDate = new Date();
            endDate = new Date();
            dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.US);

            // Progress appears before the job starts, so its cancel button covers the settings
            // fetch.
            showProgress(getResources().getString(R.string.get_info));
            syncController = SyncControllerService.startDeviceSettings(this);
    
            savedState = STATE_DISABLED;
    
            startDateButton = (Button)findViewById(R.id.start_date);
            startDateListener = new OutOfOfficeDateClickListener(this, startDate);
            startDateButton.setOnClickListener(startDateListener);
    
            endDateButton = (Button)findViewById(R.id.end_date);
            endDateListener = new OutOfOfficeDateClickListener(this, endDate);
            endDateButton.setOnClickListener(endDateListener);
    
            startTimeButton = (Button)findViewById(R.id.start_time);
            startTimeListener = new OutOfOfficeTimeClickListener(this, startDate);
            startTimeButton.setOnClickListener(startTimeListener);
    
            endTimeButton = (Button)findViewById(R.id.end_time);
            endTimeListener = new OutOfOfficeTimeClickListener(this, endDate);
            endTimeButton.setOnClickListener(endTimeListener);
    
            oofCheck = (CheckBox)findViewById(R.id.use_oof);
    
            timeBaseCheck = (CheckBox)findViewById(R.id.time_base_check);
    
            internalMessage = (EditText)findViewById(R.id.internal_message);
    
            externalMessage = (EditText)findViewById(R.id.external_message);
    
            sendExternalCheck = (CheckBox)findViewById(R.id.send_external_people_check);
    
            knownUserRadio = (RadioButton)findViewById(R.id.known_user);
    
            unknownUserRadio = (RadioButton)findViewById(R.id.unknown_user);
    
            saveButton = (Button)findViewById(R.id.save);
            saveButton.setOnClickListener(new SaveClickListener(this));
    
            Button cancelButton = (Button)findViewById(R.id.cancel);
            cancelButton.setOnClickListener(new CancelClickListener(this));
        }
    }

    /**
     * Codes -1 and -2 each pick one error text; any other code shows the dialog with no message.
     * Dismissing it leaves the activity open, unlike showDateError.
     */
    void showTimeError(int errorCode) {
        endTimeErrorDialog = new AlertDialog.Builder(this).setIcon(
                android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, null).create();
        switch (errorCode) {
            case -1:
                endTimeErrorDialog.setMessage(this.getResources().getString(
                        R.string.error_end_time_later_start_time));
                break;
            case -2:
                endTimeErrorDialog.setMessage(this.getResources().getString(
                        R.string.error_end_time_earlier_now_time));
                break;
        }
        endTimeErrorDialog.show();
    }

    /**
     * The text comes from ErrorMessages.getErrorMessage with 6 and the given code; dismissing this
     * dialog calls onDismiss, which finishes the activity.
     */
    void showDateError(int errorCode) {
        dateErrorDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, null).create();
        dateErrorDialog.setMessage(ErrorMessages.getErrorMessage(this, 6, errorCode));
        dateErrorDialog.setOnDismissListener(this);
        dateErrorDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.finish();
    }

    private void registerStatusReceiver() {
        // Covers the started, done and failed actions for both reading and writing the settings,
        // all delivered to statusReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorrezo.hermes.intent.action.GET_OOF_STARTED");
        filter.addAction("com.dorrezo.hermes.intent.action.GET_OOF_DONE");
        filter.addAction("com.dorrezo.hermes.intent.action.GET_OOF_FAILED");
        filter.addAction("com.dorrezo.hermes.intent.action.SET_OOF_STARTED");
        filter.addAction("com.dorrezo.hermes.intent.action.SET_OOF_DONE");
        filter.addAction("com.dorrezo.hermes.intent.action.SET_OOF_FAILED");
        registerReceiver(statusReceiver, filter);
    }

    /**
     * Keeps start no later than end, then writes the date and time of both into the four buttons
     * using the device date and time formats. For example, an end of 10:00:05.750 before the start
     * moves the start to 10:00:05.000.
     */
    final void updateDateLabels() {
        if (endDate.before(startDate)) {
            // Start moves to the end time, truncated to whole seconds
            startDate.setTime(endDate.getTime() - (endDate.getTime() % 1000L));
        }
        java.text.DateFormat dateFormat = ErrorMessages.getDateFormat(this);
        java.text.DateFormat timeFormat = ErrorMessages.getTimeFormat(this);
        this.startDateButton.setText(dateFormat.format(startDate));
        this.endDateButton.setText(dateFormat.format(endDate));
        this.startTimeButton.setText(timeFormat.format(startDate));
        this.endTimeButton.setText(timeFormat.format(endDate));
        
    }

    /**
     * Listeners are attached before the checkboxes are set, so the setChecked calls below can fire
     * them when a state changes. State 0 disables nearly the whole form and picks the known-users
     * radio; state 1 checks the main box, unchecks time base and disables date and time; other
     * states check both.
     */
    final void applyState() {
        this.oofCheck.setOnCheckedChangeListener(new OutOfOfficeCheckedListener(this));
        this.timeBaseCheck.setOnCheckedChangeListener(new TimeBaseCheckedListener(this));
        this.sendExternalCheck.setOnCheckedChangeListener(new SendExternalCheckedListener(this));
        switch (oofState) {
            case 0:
                this.oofCheck.setChecked(false);
                this.timeBaseCheck.setEnabled(false);
                this.setDateTimeEnabled(false);
                this.internalMessage.setEnabled(false);
                knownUserRadio.setChecked(true);
                this.sendExternalCheck.setEnabled(false);
                setReplyOptionsEnabled(false);
                break;
            case 1:
                this.oofCheck.setChecked(true);
                this.timeBaseCheck.setChecked(false);
                this.setDateTimeEnabled(false);
                break;
            default:
                this.oofCheck.setChecked(true);
                this.timeBaseCheck.setChecked(true);
                break;
        }

        updateDateLabels();

        // CRLF pairs become LF for the editor and the cursor is placed at the end; the field keeps
        // the converted text.
        if (internalText != null) {
            EditText inputText = (EditText)findViewById(R.id.internal_message);
            internalText = internalText.replace("\r\n", "\n");
            inputText.setText(internalText);
            inputText.setSelection(internalText.length());
        }
        
        if (externalText != null) {
            EditText inputText = (EditText)findViewById(R.id.external_message);
            externalText = externalText.replace("\r\n", "\n");
            inputText.setText(externalText);
            inputText.setSelection(externalText.length());
        }

        // For enabled states, unknown takes priority over known; with neither, the reply options
        // are disabled but the send-external checkbox stays enabled so the user can turn it on.
        if (oofState != 0) {
            if (sendExternalUnknown) {
                unknownUserRadio.setChecked(true);
                sendExternalCheck.setChecked(true);
            } else if (sendExternalKnown) {
                knownUserRadio.setChecked(true);
                sendExternalCheck.setChecked(true);
            } else {
                knownUserRadio.setChecked(true);
                setReplyOptionsEnabled(false);
                sendExternalCheck.setEnabled(true);
            }
        }
    }

    /**
     * Inverse of applyState: derives oofState from the two checkboxes, so main checked with time
     * base unchecked gives 1. Empty texts become null. Checking send-external always sets
     * sendExternalKnown and takes sendExternalUnknown from the radio.
     */
    final void readFormState() {
        if (this.oofCheck.isChecked()) {
            if (timeBaseCheck.isChecked()) {
                oofState = 2;
            } else {                
                oofState = 1;
            }
            oofEnabled = true;
        } else {
            oofState = 0;
            oofEnabled = false;
        }

        internalText = ((EditText)findViewById(R.id.internal_message)).getText().toString();
        if (internalText.length() <= 0) {
            internalText = null;
        }
        
        externalText = externalTextOrNull = ((EditText)findViewById(R.id.external_message)).getText().toString();
        if (externalText.length() <= 0) {
            externalTextOrNull = null;
            externalText = null;
        }
        
        if (sendExternalCheck.isChecked()) {
            if (unknownUserRadio.isChecked()) {
                sendExternalUnknown = true;
            } else {
                sendExternalUnknown = false;
            }
            sendExternalKnown = true;
        } else {
            sendExternalKnown = false;
            sendExternalUnknown = false;
        }
    }

    /**
     * Toggles all four date and time buttons together.
     */
    void setDateTimeEnabled(boolean enable) {
        if (enable) {
            startDateButton.setEnabled(true);
            endDateButton.setEnabled(true);
            startTimeButton.setEnabled(true);
            endTimeButton.setEnabled(true);
        } else {
            startDateButton.setEnabled(false);
            endDateButton.setEnabled(false);
            startTimeButton.setEnabled(false);
            endTimeButton.setEnabled(false);
        }
    }

    /**
     * Toggles both audience radios and the external message editor together.
     */
    void setReplyOptionsEnabled(boolean enable) {
        if (enable) {
            knownUserRadio.setEnabled(true);
            unknownUserRadio.setEnabled(true);
            externalMessage.setEnabled(true);
        } else {
            knownUserRadio.setEnabled(false);
            unknownUserRadio.setEnabled(false);
            externalMessage.setEnabled(false);
        }
    }

    /**
     * Replaces the current dialog with a non-cancelable canceling one and records the request in
     * cancelRequested.
     */
    final void showCancelProgress() {
        progressDialog = new ProgressDialog(OutOfOfficeActivity.this);
        progressDialog.setMessage(this.getResources().getString(R.string.canceling));
        progressDialog.setCancelable(false);
        progressDialog.show();
        cancelRequested = true;
    }

    /**
     * Cancelable progress with a cancel button; button presses and back cancellation go to
     * separate listeners.
     */
    void showProgress(String text) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(true);
        progressDialog.setButton(getResources().getString(android.R.string.cancel),
                new ProgressButtonClickListener(this));
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));

        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Clears the field, so a second call does nothing.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate and dismisses any dialog still
        // referenced.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (dateErrorDialog != null) {
            dateErrorDialog.dismiss();
        }

        if (endTimeErrorDialog != null) {
            endTimeErrorDialog.dismiss();
        }
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
