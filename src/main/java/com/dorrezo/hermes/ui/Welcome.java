/*
 * Runs the first-time account setup screen. When a default account already exists it sends the
 * user on to SyncActivity; otherwise it checks an allowed-model list and a license agreement. It
 * then walks the user through a basic form (email, user id, password) and a detail form (server,
 * domain, device type, SSL and client-certificate options). Form values are kept in static fields
 * so they survive each setContentView switch, and a stored account row pre-fills and locks fields.
 * submitAccount packs the values into Properties for EngineLauncher, handleVerifyResult and
 * onSyncResult take apart the Messages that come back, and finishActivation starts MDM services
 * and opens the dashboard.
 */
package com.dorrezo.hermes.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.ModelRestrictions;
import com.dorrezo.hermes.R;
import com.dorrezo.hermes.dashboard.MoxierDashBoard;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.EngineLauncher;
import com.dorrezo.hermes.engine.protocol.http.TrustStore;
import com.dorrezo.hermes.engine.provision.ChooseLockPasswordActivity;
import com.dorrezo.hermes.engine.provision.ProvisionManager;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.mdm.AccountColumns;
import com.dorrezo.hermes.mdm.MdmDataQuery;
import com.dorrezo.hermes.mdm.MdmIntentService;
import com.dorrezo.hermes.mdm.crypto.ObfuscationException;
import com.dorrezo.hermes.mdm.crypto.StringObfuscator;
import com.dorrezo.hermes.paypal.util.PayPalUseController;
import com.dorrezo.hermes.ui.common.LockActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Activation activity.
 */
public class Welcome extends LockActivity implements
        DialogInterface.OnDismissListener, ViewTextSetter {

    public static String TAG = Welcome.class.getSimpleName();

    ////////////////////////////////////////////////////////////////////////
    // User info.
    ////////////////////////////////////////////////////////////////////////
    static String userEmail;
    /**
     * These are static, like userEmail above, so values typed on one form stay readable after
     * setContentView swaps layouts and by later steps; finishActivation and the back key clear
     * them.
     */
    static String userId;
    static String deviceType;
    /**
     * Defaults to on; both stored-account loaders overwrite the two flags from the stored row
     * unless its column holds 2, and the detail form's checkboxes are seeded from them.
     */
    private static boolean useSsl = true;
    private static boolean useClientCert = false;

    /**
     * Set from the message object in onSyncResult and handed to EngineLauncher.startWhenReady by
     * startSync.
     */
    Properties serverProperties;

    /**
     * Chain delivered with an SSL warning (msg.arg1 of -4); fillCertificateFields casts it to
     * X509Certificate[].
     */
    static Object sslCertificates;

    /**
     * Dialog that shows the details of a server certificate.
     */
    private AlertDialog certDialog;
    private AlertDialog alertDialog;
    /**
     * Assigned once by showLicenseAgreement; while non-null, later calls to that method build no
     * new dialog.
     */
    private AlertDialog licenseDialog;

    private AlertDialog sslWarningDialog;

    /**
     * Installs a client certificate from the stored account's properties in onCreate and is
     * released in onDestroy.
     */
    CertificateDialogHolder certInstaller;

    // Account activation services
    ProgressDialog activationDialog;
    /**
     * setupFormForStage and startSync replace this with a new dialog, so a reference taken earlier
     * can point at a dialog that is no longer shown.
     */
    ProgressDialog progressDialog;

    /**
     * Passed to every EngineLauncher call, so the engine's results arrive through WelcomeHandler.
     */
    final Handler handler;

    /**
     * setupFormForStage binds these for the basic form; the detail form binds a different set, so
     * code checks the step or tests for null before reading a view.
     */
    EditText addressEditText;
    EditText userIdEditText;

    /**
     * Per instance, unlike the static email and user id; it is copied back into the password field
     * each time a form is rebuilt.
     */
    private String password;
    EditText passwordEditText;

    /**
     * Bound only on the detail form; setupFormForStage nulls it for the basic form, and
     * showAccountDetail relies on that null to keep the saved domain.
     */
    EditText domainEditText;
    EditText deviceTypeEditText;

    /**
     * Server field on the detail form; its hint and auto-completion come from the email domain
     * through setText.
     */
    ServerAddressView serverAddressView;
    TextView detailAddressView;
    TextView detailUserIdView;

    CheckBox useSslCheckBox;
    CheckBox clientCertCheckBox;

    /**
     * Carry the server details between the forms and into submitAccount when the basic form is
     * submitted.
     */
    String host;
    String domain;

    /**
     * Chooses which failure toast showActivationFailure shows; onCreate resets it.
     */
    boolean serverReturnedNoMessage = false;
    /**
     * Set by either stored-account loader when the account provider returns a row; it makes
     * setupFormForStage lock each field that has a stored value.
     */
    boolean hasStoredAccount = false;
    String storedDeviceType = "";

    private String storedEmail = "";
    private String storedUserId = "";
    private String storedPassword = "";
    private String storedHost = "";
    private String storedDomain = "";
    /**
     * 2 marks a stored row that gave no SSL or client-certificate choice; any other stored value
     * locks the matching checkbox on the detail form.
     */
    private int storedUseSsl = 2;
    private int storedUseClientCert = 2;

    /**
     * Request code for ChooseLockPasswordActivity; onActivityResult starts the sync once it
     * returns RESULT_OK.
     */
    private static final int ACCOUNT_REQUEST = 100;

    //////////////////////////////////////////////////////////////////////
    // Activation steps:                                                
    //  0 - no config setting                                           
    //  1 - main activitation form                                      
    //  2 - server details form                                         
    ////////////////////////////////////////////////////////////////////
    static final int CONFIG_NO_SETTING = 0;
    static final int CONFIG_DETAIL = 1;
    static final int START_SYNC = 2;

    // Initialize activation activity step.
    static int activationStep = CONFIG_NO_SETTING;

    public Welcome() {
        // The handler is built here because the field is final.
        handler = new WelcomeHandler(this);
    }

    ////////////////////////////////////////////////////////////////////////
    // Android Activity lifecycle hooks 
    ////////////////////////////////////////////////////////////////////////

    public void onCreate(Bundle savedInstanceState) {

        // When a default account exists, everything below is skipped and onResume routes to
        // SyncActivity, leaving the dialogs, views and certInstaller null.
        super.onCreate(savedInstanceState);

        if (AccountProvider.hasDefaultAccount(this)) {
            // no activation UI
            return;
        }

        // Load the Account details of any previously configured account,
        // so that we can pre-populate the account settings form
        loadStoredAccount();

        // The step is static, so it is reset on each creation or it would carry over from an
        // earlier instance; at CONFIG_NO_SETTING the switch below shows the welcome layout.
        activationStep = CONFIG_NO_SETTING;

        serverReturnedNoMessage = false;

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.verify_account));

        // Clears any trust-all-certificates setting before a new activation attempt reaches a
        // server.
        TrustStore.setTrustAllCertificates(this, false);

        switch (activationStep) {
        case CONFIG_DETAIL:
            setContentView(R.layout.add_account);
            break;

        case START_SYNC:
            setContentView(R.layout.add_account_detail);
            break;

        case CONFIG_NO_SETTING: //fall thru
        default:
            setContentView(R.layout.welcome);
            setTitle(R.string.welcome);
            break;
        }

        setupActivationDialog();

        // setup event handlers
        Button nextButton = (Button) findViewById(R.id.NextButton);
        // Looked up without a null check, so the layout set above must contain a view with this
        // id.
        nextButton.setOnClickListener(new AddAccountClickListener(this));

        certInstaller = new CertificateDialogHolder(this);

        // A stored account whose use_client_cert converts to "T" (a stored 1) gets its certificate
        // installed before any form is shown. loadStoredAccountInto also refreshes host, domain
        // and the SSL flags here.
        if (hasStoredAccount) {
            Properties p = new Properties();
            loadStoredAccountInto(p);
            String val = p.getProperty("use_client_cert");
            if (!TextUtils.isEmpty(val) && val.equals("T")) {
                if (certInstaller.installCertificate(p)) {
                    Log.i(TAG, "install Certificate");
                }
            }
        }
    }

    private void setupActivationDialog() {

        Resources res = getResources();

        // Non-cancelable, so while it is registering the only way out is its cancel button, which
        // WelcomeContinueListener handles.
        activationDialog = new ProgressDialog(this);
        activationDialog.setCancelable(false);
        activationDialog.setMessage(res.getString(R.string.activation_registering));
        activationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(android.R.string.cancel),
                new WelcomeContinueListener(this));
    }

    ////////////////////////////////////////////////////////////////////////
    // Android Activity lifecycle hooks 
    ////////////////////////////////////////////////////////////////////////

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (certInstaller != null) {
            certInstaller.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Checked on every resume, so provisioning starts again each time the activity returns to
        // the foreground while it is still required.
        if (ProvisionManager.isProvisionRequired()) {
            new ProvisionManager(this, false).start();
        }

        // Check license first 
        if (!PayPalUseController.verifyLicense(this)) {
            // A failed license check closes the activity before any account routing.
            finish();
        } else if (AccountProvider.hasDefaultAccount(this)) {
            // accounts already configured; go to sync
            Intent input = getIntent();
            // An HttpStatusCode extra on the launching intent is copied to SyncActivity, and only
            // then are the new-task and single-top flags set; -1 means the extra is absent.
            Intent outI = new Intent(Intent.ACTION_VIEW);
            outI.setClass(this, SyncActivity.class);

            if (input != null) {
                int code = input.getIntExtra("HttpStatusCode", -1);
                if (code != -1) {
                    // Pass the http status code on to the new intent
                    outI.putExtra("HttpStatusCode", code);
                    outI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }

            // Null here when onCreate returned early.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            startActivity(outI);
            finish();
        } else {
            // need activation; handle restrictions and license agreement
            boolean exit = false;
            // The message names only the first allowed model, then the current model in brackets:
            // with allowed models A and B on device C, it is formatted with A and ends in "[C]".
            if (ModelRestrictions.allowedModels != null && !isModelAllowed()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(android.R.string.dialog_alert_title);
                builder.setMessage(getString(R.string.model_restriction_violation_fmt,
                        ModelRestrictions.allowedModels[0]) + "[" + ModelRestrictions.currentModel + "]");
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new WelcomeExitListener(this));
                builder.show();
                // Keeps the license dialog from opening on top of the restriction alert.
                exit = true;
            }
            // The license dialog appears until the preference_license_agreement flag is true.
            if (!exit
                    && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_license_agreement",
                            false)) {
                showLicenseAgreement();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only ACCOUNT_REQUEST, started by handleVerifyResult when a device password is needed,
        // leads to a sync.
        switch (requestCode) {
        case ACCOUNT_REQUEST:
            if (resultCode == RESULT_OK) {
                startSync();
            }
            break;
       }

        // Every result is also passed on, so certificate-install requests are handled whatever
        // their request code. certInstaller is null when onCreate returned early.
        if (certInstaller != null) {
            certInstaller.handleResult(requestCode, resultCode, data);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Restrictions 
    ////////////////////////////////////////////////////////////////////////

    private boolean isModelAllowed() {
        // Exact, case-sensitive match of the current model against the list. A null list gives
        // false, which is why onResume checks for null first and treats no list as unrestricted.
        boolean result = false;
        if (ModelRestrictions.allowedModels != null) {
            String[] models = ModelRestrictions.allowedModels;
            int count = models.length;
            for (int index = 0; index < count; ++index) {
                String model = models[index];
                if (model.equals(ModelRestrictions.currentModel)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////
    // License agreement 
    ////////////////////////////////////////////////////////////////////////

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Each dialog that has this activity as its dismiss listener ends the activity when it
        // goes away.
        finish();
    }

    private void showLicenseAgreement() {
        // A missing or unreadable license asset reaches here as a RuntimeException from
        // readLicenseText and closes the activity instead of showing the dialog.
        if (licenseDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            try {
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(R.string.license_agreement_title);
                builder.setMessage(readLicenseText());
                builder.setPositiveButton(R.string.license_agreement_accept_btn, new LicenseAcceptListener(this));
                builder.setNegativeButton(R.string.license_agreement_cancel_btn, new WelcomeDeclineListener(this));
                builder.setOnCancelListener(new LicenseCancelListener(this));

                licenseDialog = builder.create();
                builder.show();
            } catch (RuntimeException ex) {
                finish();
            }
        }
    }

    private String readLicenseText() {
        try {
            // Sizes the buffer from available(), fills it with one read and decodes it with the
            // platform default charset. An IOException is rethrown unchecked so
            // showLicenseAgreement's catch can finish the activity.
            InputStream is = getAssets().open("license_asset.txt");
            byte[] b = new byte[is.available()];
            is.read(b);
            is.close();
            return new String(b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Activation 
    ////////////////////////////////////////////////////////////////////////

    final void showActivationFailure() {
        // Both paths close the activity after the toast.
        if (serverReturnedNoMessage) {
            Toast.makeText(this, getString(R.string.activiation_no_message), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.activation_fail_message), Toast.LENGTH_LONG).show();
        }
        finish();
    }

    final void storeLicenseActivation(String keystoreName) {
        // commit writes synchronously, so the value is stored before the caller continues.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("preference_license_activation", keystoreName);
        editor.commit();
    }

    void onSyncResult(Message m) {
        // Skips the dialog when the activity is closing. progressDialog must be non-null, which
        // holds once onCreate has run past its early return.
        if (!isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Reads whichever form is current into the static fields and trims each one; only the
        // detail form supplies the device type and the two checkbox flags.
        if (activationStep == CONFIG_DETAIL) {
            userEmail = addressEditText.getText().toString();
            userId = userIdEditText.getText().toString();
        } else {
            userEmail = detailAddressView.getText().toString();
            userId = detailUserIdView.getText().toString();
            deviceType = deviceTypeEditText.getText().toString();
            useSsl = useSslCheckBox.isChecked();
            useClientCert = clientCertCheckBox.isChecked();
        }

        if (userEmail != null) {
            userEmail = userEmail.trim();
        }

        if (userId != null) {
            userId = userId.trim();
        }

        if (deviceType != null) {
            deviceType = deviceType.trim();
        }

        // Taken untrimmed, unlike the other fields.
        password = passwordEditText.getText().toString();

        // The message object must be a Properties instance; it is the server configuration that
        // startSync hands to the engine.
        serverProperties = (Properties) m.obj;
        startSync();
    }

    final void startSync() {
        // A new non-cancelable dialog replaces the verify dialog to show sync progress; none is
        // shown while the activity is finishing.
        if (!isFinishing()) {
            progressDialog = null;
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.synchronizing));
            progressDialog.show();
        }

        // The engine gets the application context rather than this activity and reports back
        // through handler.
        EngineLauncher EL = new EngineLauncher(getApplicationContext()); 
        EL.startWhenReady(serverProperties, handler);
    }

    final void finishActivation() {
        // Start an MdmIntentService for each kind of MDM data that is present.
        if (MdmDataQuery.hasDeviceRecord(this)) {
            startMdmProfileSync();
        }
        if (MdmDataQuery.hasSettingsRecord(this)) {
            startMdmSettingsSync();
        }
        if (MdmDataQuery.hasSyncRecord(this)) {
            startMdmSyncService();
        }

        if (!isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Category settings are applied before the dashboard is launched.
        CategoryEnableSettingsActivity.applyCategorySettings(this);

        // Activity is no longer needed.
        finish();

        // finish only schedules the close, so the statics can still be reset here; left set, they
        // would pre-fill the next activation. The step returns to CONFIG_DETAIL.
        activationStep = CONFIG_DETAIL;
        deviceType = null;
        userId = null;
        userEmail = null;

        // Start up the top level UI
        Intent mv = new Intent(this, MoxierDashBoard.class);
        // CLEAR_TOP with SINGLE_TOP reuses a dashboard already in the task and removes the
        // activities above it instead of stacking a new copy.
        mv.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mv);
    }

    void handleVerifyResult(final Message msg) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Same form capture as onSyncResult, so the values survive the layout switch that
        // showAccountDetail may make below.
        if (activationStep == CONFIG_DETAIL) {
            userEmail = addressEditText.getText().toString();
            userId = userIdEditText.getText().toString();
        } else {
            userEmail = detailAddressView.getText().toString();
            userId = detailUserIdView.getText().toString();
            deviceType = deviceTypeEditText.getText().toString();
            useSsl = useSslCheckBox.isChecked();
            useClientCert = clientCertCheckBox.isChecked();
        }

        if (userEmail != null) {
            userEmail = userEmail.trim();
        }

        if (userId != null) {
            userId = userId.trim();
        }

        if (deviceType != null) {
            deviceType = deviceType.trim();
        }

        password = passwordEditText.getText().toString();
        // arg1 decides the outcome: -4 leads to the SSL warning with msg.obj as the certificate
        // chain, -17 asks for a device password, and any other code shows an error.
        if (msg.arg1 == -4) {
            // With SSL warning, show the warning dialog and 
            // Proceed only if user proceeds
            sslCertificates = msg.obj;
            showSslWarning(sslCertificates);
        } else if (msg.arg1 == -17) {
            // Password is required - we just need to enable the security lock now
            if (ProvisionManager.isProvisionRequired()) {
                // While provisioning is pending it is started with its policy instead of asking
                // for a lock password directly.
                new ProvisionManager(this, false).startWithPolicy(false);
            } else {
                Intent intent = new Intent(this, ChooseLockPasswordActivity.class);
                // The result returns to onActivityResult under ACCOUNT_REQUEST.
                startActivityForResult(intent, ACCOUNT_REQUEST);
            }
        } else {
            showErrorForCode(msg.arg1);
           
            // For -7 and -107 the user stays on the current form; every other error code moves on
            // to the detail form so that server settings can be entered.
            if (msg.arg1 != -7 && msg.arg1 != -107) {
                showAccountDetail();
            }
        }
    }

    // Handle steps
    final void showAccountDetail() {
        // The step is set before setupFormForStage so that it binds the detail form's views.
        activationStep = START_SYNC;

        // Domain and host are read from the old form before setContentView replaces it; on the
        // basic form both references are null and the saved values are kept.
        if (domainEditText != null) {
            domain = domainEditText.getText().toString();
        }

        if (serverAddressView != null) {
            host = serverAddressView.getText().toString();
        }

        setContentView(R.layout.add_account_detail);

        setupFormForStage();

        detailAddressView.setText(userEmail);
        passwordEditText.setText(password);
        domainEditText.setText(domain);
        serverAddressView.setText(host);

        useSslCheckBox.setChecked(useSsl);
        clientCertCheckBox.setChecked(useClientCert);

        String components[] = null;

        if (userId != null) {
            components = userId.split("\\\\|/", 2);
        }

        if (components != null) {
            if (components.length > 1) {
                if (domainEditText != null) {
                    // domainEditText now points at the detail form's field, so a domain typed as
                    // part of the user id replaces the one set above. userIdEditText is not
                    // rebound for this step, so the write below reaches the basic form's view if
                    // one was bound.
                    domainEditText.setText(components[0]);
                }

                if (userIdEditText != null) {
                    userIdEditText.setText(components[1]);
                }

                detailUserIdView.setText(components[1]);
            } else {
                detailUserIdView.setText(components[0]);
            }

            String u[] = userEmail.split("@");

            if (u.length > 1) {
                serverAddressView.setHint(getString(R.string.server_address_hint) + u[1]);
                serverAddressView.bindActivity(this);
            }

            serverAddressView.requestFocus();
        } // End if (components != null)
    }

    /**
     * Completes the server address from the email domain in two cases: right after the first dot
     * is typed at the end of the text, or when the text after the first dot is a prefix of that
     * domain.
     */
    @Override
    public void setText(View editView, CharSequence input) {
        // Auto-completes the server address with the domain part of the e-mail address
        EditText et = (EditText) editView; 

        String addrText = et.getText().toString();
        int len = addrText.length();

        if (len >= 1) {
            char lastCharacter = addrText.charAt(len - 1);
            int dot = addrText.indexOf(".");
            if (lastCharacter == '.' && dot == et.getSelectionEnd() - 1 && dot + 1 == len && dot != 0) {

                // Automatically complete it with the rest part of email address
                if (!TextUtils.isEmpty(userEmail)) {
                    String u[] = userEmail.split("@");
                    if (u.length > 1) {
                        ServerAddressView serverEditText = serverAddressView; 

                        serverEditText.append(u[1]);
                        serverEditText.setSelection(dot + 1, serverEditText.length());
                    }
                }
            }

            // Following code handles the case in which the user modifies some mid part of the server address:
            // if what follows the '.' is a prefix of the e-mail domain, append the rest of it
            ServerAddressView serverEditText = serverAddressView; 

            int curStart = serverEditText.getSelectionStart();
            // Uses the text captured before any append above: after the first branch fires, dot +
            // 1 equals len and this branch is skipped.
            if (dot > 0 && dot < addrText.length() - 1) {
                String comp[] = addrText.split("\\.", 2);
                if (userEmail != null) {
                    String u[] = userEmail.split("@");
                    // Nothing is appended when the text after the first dot already equals the
                    // whole domain.
                    if (comp.length >= 2 && u.length >= 2 && !comp[1].equals(u[1])) {
                        // Applies only when the text after the first dot is a proper prefix of the
                        // email domain. The tail starts right after that typed prefix; for
                        // example, "mail.exa" appends "mple.com".
                        if (comp[1].equals(u[1].substring(0, Math.min(u[1].length(), comp[1].length())))) {
                            serverEditText.append(u[1].substring(comp[1].length(), u[1].length()));
                            // Selecting the appended tail lets the next keystroke replace it.
                            serverEditText.setSelection(addrText.length(), serverEditText.getText().length());
                        }
                    }
                }
            }
        }
    }

    private void showErrorForCode(int code) {
        // Built with the generic failure text; the branch below either keeps that text or replaces
        // it with a code-specific one.
        alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, null).setMessage(R.string.verify_failure).create();

        // On the basic form most codes get only the generic text. -7 and -107, and every code on
        // the detail form, get the message from ErrorMessages plus a second button for reporting
        // logs.
        if (activationStep == CONFIG_DETAIL
                && code != -7
                && code != -107) {
            // Error occurred during step 1: don't offer the button for reporting logs
            alertDialog.setMessage(getResources().getString(R.string.verify_failure));
            alertDialog.show();
        } else {
            alertDialog.setMessage(ErrorMessages.messageFor(this, 0, code));
            // setButton2 fills the dialog's negative-button slot.
            alertDialog.setButton2(getString(R.string.menu_report_logs), new ReportLogsListener(this));
            alertDialog.show();
        }
    }

    final void sendEventLog() {
        // Each device detail is appended inside its own try block, so a NullPointerException
        // replaces only that line with a short marker.
        StringBuffer info = new StringBuffer();

        info.append("\n\n");

        try {
            info.append(String.format("Brand : %s\n", android.os.Build.BRAND));
        } catch (NullPointerException e) {
            info.append("Brand exception");
        }

        try {
            info.append(String.format("SDK Version : %s\n", android.os.Build.VERSION.SDK));
        } catch (NullPointerException e) {
            info.append("SDK Version exception");
        }

        try {
            info.append(String.format("Release Version : %s\n", android.os.Build.VERSION.RELEASE));
        } catch (NullPointerException e) {
            info.append("Release Version exception");
        }

        try {
            info.append(String.format("Model : %s\n", android.os.Build.MODEL));
        } catch (NullPointerException e) {
            info.append("Model exception");
        }

        try {
            info.append(String.format("Sample version : %s\n", getString(R.string.version)));
        } catch (NullPointerException e) {
            info.append("Sample version exception");
        }

        // The event log follows the device details in the message body.
        EventLog.dumpEventLog(this, info);

        // Sent through a chooser so the user picks the app that sends it; the subject and body are
        // filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@vendor.example", null));

        intent.putExtra(Intent.EXTRA_SUBJECT, "[Sample Mail] Event Logs");
        intent.putExtra(Intent.EXTRA_TEXT, info.toString());

        startActivity(Intent.createChooser(intent, null));
    }

    ////////////////////////////////////////////////////////////////////////
    // SSL certificate management 
    ////////////////////////////////////////////////////////////////////////

    void showSslWarning(Object certificates) {
        // Any verify dialog is closed first; a null chain shows no warning.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (certificates != null) {
            // The launcher is created here and given to the continue listener along with the
            // chain, so that listener can act on the chain with it.
            EngineLauncher EL = new EngineLauncher(getApplicationContext()); 

            LayoutInflater factory = LayoutInflater.from(this);
            View textEntryView = factory.inflate(R.layout.ssl_warnings, null);

            sslWarningDialog = (new AlertDialog.Builder(this))
                    .setTitle(R.string.security_warning)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(textEntryView)
                    .setPositiveButton(R.string.button_continue, new ContinueCertListener(this, certificates, EL))
                    .setNeutralButton(R.string.view_certificate, new ViewCertListener(this, certificates))
                    .setNegativeButton(android.R.string.cancel, new CertCancelListener(this)).create();

            if (sslWarningDialog != null) {
                sslWarningDialog.show();
            }
        }
    }

    final void showCertificateDialog(Object certificates) {
        if (certificates != null) {

            LayoutInflater factory = LayoutInflater.from(this);
            View textEntryView = factory.inflate(R.layout.certificate_view, null);

            certDialog = (new AlertDialog.Builder(this)).setTitle(R.string.ssl_certificate)
                    .setIcon(R.drawable.ic_dialog_certificate_partially_secure).setView(textEntryView)
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(android.R.string.ok), new CertOkListener(this, certificates))
                    .create();

            // Shown before fillCertificateFields runs; the fields are then filled on the view the
            // dialog already displays.
            certDialog.show();

            fillCertificateFields(textEntryView, certificates);
        }
    }

    private void fillCertificateFields(View textEntryView, Object certificates) {
        if (certificates != null) {

            TextView toName = (TextView) textEntryView.findViewById(R.id.to_name);
            TextView toOrganization = (TextView) textEntryView.findViewById(R.id.to_organization);
            TextView toOrganizationUnit = (TextView) textEntryView.findViewById(R.id.to_organization_unit);

            TextView byName = (TextView) textEntryView.findViewById(R.id.by_name);
            TextView byOrganization = (TextView) textEntryView.findViewById(R.id.by_organization);
            TextView byOrganizationUnit = (TextView) textEntryView.findViewById(R.id.by_organization_unit);

            TextView IssuedOn = (TextView) textEntryView.findViewById(R.id.issued_on);
            TextView ExpiresOn = (TextView) textEntryView.findViewById(R.id.expires_on);

            // certificates must be an X509Certificate[]; any other type throws a
            // ClassCastException here.
            X509Certificate[] chain = (X509Certificate[]) certificates;

            // Only the first certificate in the chain, the server's own, fills the fields.
            for (X509Certificate x509Certificate : chain) {
                // Parts 0, 1 and 2 ask extractDnField for CN, O and OU. A missing part returns
                // null and leaves that field's layout text in place.
                String s = extractDnField(x509Certificate.getSubjectDN().toString(), 0);
                if (s != null) {
                    toName.setText(s);
                }

                s = extractDnField(x509Certificate.getSubjectDN().toString(), 1);
                if (s != null) {
                    toOrganization.setText(s);
                }

                s = extractDnField(x509Certificate.getSubjectDN().toString(), 2);
                if (s != null) {
                    toOrganizationUnit.setText(s);
                }

                s = extractDnField(x509Certificate.getIssuerDN().toString(), 0);
                if (s != null) {
                    byName.setText(s);
                }

                s = extractDnField(x509Certificate.getIssuerDN().toString(), 1);
                if (s != null) {
                    byOrganization.setText(s);
                }

                s = extractDnField(x509Certificate.getIssuerDN().toString(), 2);
                if (s != null) {
                    byOrganizationUnit.setText(s);
                }

                // Validity dates use formatDate's month-day-year pattern.
                s = formatDate(x509Certificate.getNotBefore().getTime());
                if (s != null) {
                    IssuedOn.setText(s);
                }

                s = formatDate(x509Certificate.getNotAfter().getTime());
                if (s != null) {
                    ExpiresOn.setText(s);
                }
                break;
            }
        }
    }

    private String formatDate(long time) {
        // Formats with the default locale and time zone; the pattern MM-dd-yyyy gives a two-digit
        // month and day and a four-digit year joined by dashes.
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        StringBuffer dateString = new StringBuffer(16);
        dateString.delete(0, dateString.length());
        format.format(date, dateString, new FieldPosition(0));
        return dateString.toString();
    }

    private String extractDnField(String subjectDN, int part) {
        // Splits the DN on commas and returns the text after the marker in the first part that
        // contains it. For "CN=mail.example.com, O=Example Inc, OU=IT", part 1 matches " O=Example
        // Inc" and returns "Example Inc". The contains test ignores case but the split does not,
        // so a lower-case marker gives one piece and the loop moves on. A value holding a comma is
        // cut at that comma.
        String result = null;

        if (subjectDN != null) {
            String[] parts = subjectDN.split(",");

            switch (part) {
            case 0:
                for (String s : parts) {
                    if (s.toUpperCase().contains("CN=")) {
                        String[] cns = s.split("CN=");
                        if (cns == null) {
                            break;
                        } else if (cns.length >= 2) {
                            result = cns[1];
                            break;
                        } else {
                            continue;
                        }
                    }
                }
                break;

            case 1:
                for (String s : parts) {
                    if (s.toUpperCase().contains("O=")) {
                        String[] cns = s.split("O=");
                        if (cns == null) {
                            break;
                        } else if (cns.length >= 2) {
                            result = cns[1];
                            break;
                        } else {
                            continue;
                        }
                    }
                }
                break;

            case 2:
                for (String s : parts) {
                    if (s.toUpperCase().contains("OU=")) {
                        String[] cns = s.split("OU=");
                        if (cns == null) {
                            break;
                        } else if (cns.length >= 2) {
                            result = cns[1];
                            break;
                        } else {
                            continue;
                        }
                    }
                }
                break;
            }
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////
    // Configure account settings 
    ////////////////////////////////////////////////////////////////////////

    private boolean validateInput() {

        // Fields are checked in order. The first failure focuses that field, usually with a shake
        // and an alert, and returns false; true needs every check to pass, including a non-empty
        // password.
        boolean result = false;

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        if (activationStep == CONFIG_DETAIL) {
            // If the current step's views are not bound, the input counts as invalid and no
            // message is shown.
            if (addressEditText == null || userIdEditText == null) {
                return result;
            }

            // Get all info; 
            String email = addressEditText.getText().toString();
            String userId = userIdEditText.getText().toString();

            if (email != null) {
                email = email.trim();
            }

            if (userId != null) {
                userId = userId.trim();
            }

            if (email == null || email.length() == 0) {
                addressEditText.startAnimation(shake);
                showMissingFieldError(addressEditText);
                addressEditText.requestFocus();
                return result;
            } else {
                // A non-empty email must also parse into at least one Address.
                Address[] addresses = Address.parse(email);
                if (addresses.length <= 0) {
                    showMessageDialog(getResources().getString(R.string.alert_check_email_addr));
                    addressEditText.requestFocus();
                    return result;
                }
            }

            if (userId == null || userId.length() == 0) {
                userIdEditText.startAnimation(shake);
                showMissingFieldError(userIdEditText);
                userIdEditText.requestFocus();
                return result;
            }
        } else {
            if (detailAddressView == null
                    || detailUserIdView == null
                    || serverAddressView == null
                    || deviceTypeEditText == null) {
                return result;
            }

            // Get all info; 
            String email = detailAddressView.getText().toString();
            String userId = detailUserIdView.getText().toString();
            String server = serverAddressView.getText().toString();
            String dType = deviceTypeEditText.getText().toString();

            if (email != null) {
                email = email.trim();
            }

            if (userId != null) {
                userId = userId.trim();
            }

            if (server != null) {
                server = server.trim();
            }

            if (dType != null) {
                dType = dType.trim();
            }

            // On the detail form the email and user id come from read-only text views, so empty
            // values fail without a message.
            if (email == null || email.length() == 0) {
                return result;
            }

            if (userId == null || userId.length() == 0) {
                return result;
            }

            if (server == null || server.length() == 0) {
                showMessageDialog(getResources().getString(R.string.alert_input_server_addr));
                return result;
            }

            if (dType == null || dType.length() == 0) {
                deviceTypeEditText.startAnimation(shake);
                showMissingFieldError(deviceTypeEditText);
                deviceTypeEditText.requestFocus();
                return result;
            }
        }

        // Checked untrimmed, so a password made of spaces passes.
        String password = passwordEditText.getText().toString();

        if (password.length() == 0) {
            passwordEditText.startAnimation(shake);
            showMissingFieldError(passwordEditText);
            passwordEditText.requestFocus();
        } else {
            result = true;
        }

        return result;
    }

    private void showMissingFieldError(View passedView) {

        int resId;

        // Matches the view by equality; any other view, including the email field, gets the email
        // message.
        if (passedView.equals(userIdEditText)) {
            resId = R.string.alert_check_userid;
        } else if (passedView.equals(passwordEditText)) {
            resId = R.string.alert_check_password;
        } else if (passedView.equals(deviceTypeEditText)) {
            resId = R.string.alert_input_device_type;
        } else {
            resId = R.string.alert_check_email_addr;
        }

        String alertString = getResources().getString(resId);

        showMessageDialog(alertString);
    }

    final void showMessageDialog(String message) {
        // Each call replaces alertDialog; the yes button only closes the dialog.
        alertDialog = (new AlertDialog.Builder(this))
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, null)
                .setMessage(message).create();
        alertDialog.show();
    }

    final void setupFormForStage() {
        // A new verify dialog is created for the layout just set.
        progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.verify_account));

        // The caller must set the step and call setContentView with the matching layout first,
        // since the step decides which views are looked up.
        if (activationStep == CONFIG_DETAIL) {
            addressEditText = (EditText) findViewById(R.id.address_edittext);
            addressEditText.requestFocus();
            userIdEditText = (EditText) findViewById(R.id.userID_editview);
            passwordEditText = (EditText) findViewById(R.id.password_edittext);
            // Detail-only references are cleared so that code checking them for null knows the
            // basic form is showing.
            domainEditText = null;
            serverAddressView = null;
            useSslCheckBox = null;
            clientCertCheckBox = null;

            if (userEmail != null) {
                addressEditText.setText(userEmail);
            }

            if (domain != null && domain.length() > 0) {
                userIdEditText.setText(domain.concat("\\" + userId));
            } else if (userId != null) {
                userIdEditText.setText(userId);
            }

            if (password != null) {
                passwordEditText.setText(password);
            }

            // Falls back to the account provider's device type when empty. submitAccount puts
            // Welcome.deviceType into Properties, which rejects null values.
            if (TextUtils.isEmpty(deviceType)) {
                deviceType = AccountProvider.getDeviceType(this);
            }

            addressEditText.setOnFocusChangeListener(addressFocusListener);
            userIdEditText.setOnFocusChangeListener(userIdFocusListener);

            addressEditText.setEnabled(true);
            userIdEditText.setEnabled(true);
            passwordEditText.setEnabled(true);

            // Fields whose value came from the stored account are locked, so only the missing
            // details can be typed.
            if (hasStoredAccount) {
                if (!TextUtils.isEmpty(storedEmail)) {
                    // Disable the editable region
                    addressEditText.setEnabled(false);
                }
                if (!TextUtils.isEmpty(storedUserId)) {
                    userIdEditText.setEnabled(false);
                }
                if (!TextUtils.isEmpty(storedPassword)) {
                    passwordEditText.setEnabled(false);
                }
            }
        } else if (activationStep == START_SYNC) {
            detailAddressView = (TextView) findViewById(R.id.detail_address_textview);
            detailUserIdView = (TextView) findViewById(R.id.detail_userID_textview);
            passwordEditText = (EditText) findViewById(R.id.detail_password_edittext);
            domainEditText = (EditText) findViewById(R.id.detail_domain_edittext);
            serverAddressView = (ServerAddressView) findViewById(R.id.detail_server_edittext);
            deviceTypeEditText = (EditText) findViewById(R.id.detail_devicetype_edittext);
            useSslCheckBox = (CheckBox) findViewById(R.id.use_ssl);
            clientCertCheckBox = (CheckBox) findViewById(R.id.use_client_certificate);

            if (userEmail != null) {
                detailAddressView.setText(userEmail);
            }

            if (userId != null) {
                detailUserIdView.setText(userId);
            }

            if (domain != null) {
                domainEditText.setText(domain);
            }

            if (TextUtils.isEmpty(deviceType)) {
                deviceType = AccountProvider.getDeviceType(this);
            }

            deviceTypeEditText.setText(deviceType);
            // Places the cursor at the end of the prefilled device type.
            deviceTypeEditText.setSelection(deviceType.length());

            useSslCheckBox.setChecked(useSsl);
            clientCertCheckBox.setChecked(useClientCert);

            passwordEditText.setEnabled(true);
            domainEditText.setEnabled(true);
            serverAddressView.setEnabled(true);
            useSslCheckBox.setEnabled(true);
            clientCertCheckBox.setEnabled(true);
            deviceTypeEditText.setEnabled(true);

            // A stored device type also replaces the value filled in above. Each checkbox locks
            // unless its stored value is the 2 marker.
            if (hasStoredAccount) {
                if (!TextUtils.isEmpty(storedPassword)) {
                    passwordEditText.setEnabled(false);
                }
                if (!TextUtils.isEmpty(storedDomain)) {
                    domainEditText.setEnabled(false);
                }
                if (!TextUtils.isEmpty(storedHost)) {
                    serverAddressView.setEnabled(false);
                }
                if (!TextUtils.isEmpty(storedDeviceType)) {
                    deviceTypeEditText.setEnabled(false);
                    deviceTypeEditText.setText(storedDeviceType);
                    deviceTypeEditText.setSelection(storedDeviceType.length());
                }
                if (storedUseSsl != 2) {
                    useSslCheckBox.setEnabled(false);
                }
                if (storedUseClientCert != 2) {
                    clientCertCheckBox.setEnabled(false);
                }
            }
        }

        // Buttons are looked up in the current layout and wired only when present.
        Button nextButton = (Button) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(new NextStepListener(this));
        }

        Button prevButton = (Button) findViewById(R.id.previous);
        if (prevButton != null) {
            prevButton.setOnClickListener(new PreviousStepListener(this));
        }

        Button clientCert = (Button) findViewById(R.id.client_certificate);
        if (clientCert != null) {
            clientCert.setOnClickListener(new ClientCertListener(this));
        }

        if (useSslCheckBox != null) {
            useSslCheckBox.setOnCheckedChangeListener(new SslCheckListener(this));
        }

        Button manual = (Button) findViewById(R.id.manual);
        if (manual != null) {
            manual.setOnClickListener(new ManualSetupListener(this));
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // UI handlers 
    ////////////////////////////////////////////////////////////////////////

    final void onNextClicked() {
        // Reads the basic form's views, so it serves the CONFIG_DETAIL step; after validation it
        // saves the values and moves on to the detail form.
        if (validateInput()) {
            userEmail = addressEditText.getText().toString();
            userId = userIdEditText.getText().toString();

            if (userEmail != null) {
                userEmail = userEmail.trim();
            }

            if (userId != null) {
                userId = userId.trim();
            }

            password = passwordEditText.getText().toString();
            showAccountDetail();
        }
    }

    final void goBack() {
        // Back from the basic form closes the activity. Back from the detail form saves the
        // checkbox and domain values and rebuilds the basic form.
        if (activationStep == CONFIG_DETAIL) {
            finish();
        } else if (activationStep == START_SYNC) {
            activationStep = CONFIG_DETAIL;
            useSsl = useSslCheckBox.isChecked();
            useClientCert = clientCertCheckBox.isChecked();

            // For this step userIdEditText is the view kept from the basic form, if one was bound.
            if (userIdEditText != null) {
                userId = userIdEditText.getText().toString();
            }

            if (domainEditText != null && domainEditText.getText() != null) {
                domain = domainEditText.getText().toString();
            }

            setContentView(R.layout.add_account);
            setupFormForStage();
        }
    }

    private void loadStoredAccount() {
        // Reads only the first row of the account provider; the locals start empty, so with no row
        // the fields stay as they are.
        String email = "";
        String userId = "";
        String password = "";
        String host = "";
        String domain = "";
        String accType = "";
        String deviceType = "";
        int useSsl = 0;
        int useClientCert = 0;

        hasStoredAccount = false;
        Cursor c = null;

        try {
            c = getContentResolver().query(AccountColumns.CONTENT_URI, null, null, null, null);

            if (c != null && c.moveToFirst()) {
                hasStoredAccount = true;
                // A missing column throws from getColumnIndexOrThrow; the catch logs it,
                // hasStoredAccount stays true and the values read up to that point are kept.
                c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
                accType = c.getString(c.getColumnIndexOrThrow("account_type"));
                email = c.getString(c.getColumnIndexOrThrow("email_address"));
                userId = c.getString(c.getColumnIndexOrThrow("user_id"));
                password = c.getString(c.getColumnIndexOrThrow("password"));
                host = c.getString(c.getColumnIndexOrThrow("host"));
                domain = c.getString(c.getColumnIndexOrThrow("domain"));
                useSsl = c.getInt(c.getColumnIndexOrThrow("use_ssl"));
                useClientCert = c.getInt(c.getColumnIndexOrThrow("use_client_cert"));
                deviceType = c.getString(c.getColumnIndexOrThrow("device_type"));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // step to decrypt password from account
        String key = MdmDataQuery.getClientEncryptionKey(this);
        // Decrypted with a key made of the account type followed by the client key from
        // MdmDataQuery; on failure the password keeps the text as read.
        try {
            password = StringObfuscator.decrypt(password, accType + key);
            password = password.trim();
        } catch (ObfuscationException e) {
            e.printStackTrace();
        }

        // Each stored value also becomes the working value the forms start from, and the stored
        // copies later decide which fields are locked. A stored SSL or client-certificate value of
        // 2 leaves both the default and the unlocked marker in place.
        if (hasStoredAccount) {
            this.storedEmail = email;
            this.userEmail = email;
            this.storedUserId = userId;
            this.userId = userId;
            this.storedPassword = password;
            this.password = password;
            this.storedHost = host;
            this.host = host;
            this.storedDomain = domain;
            this.domain = domain;

            if (useSsl != 2) {
                storedUseSsl = useSsl;
                this.useSsl = (useSsl == 1);
            }
            if (useClientCert != 2) {
                storedUseClientCert = useClientCert;
                this.useClientCert = (useClientCert == 1);
            }
            this.storedDeviceType = deviceType;
        }
    }

    /**
     * Re-reads the same first row, this time for the values the engine needs, and writes them into
     * p, replacing any value already there under the same key.
     */
    private void loadStoredAccountInto(Properties p) {
        String password = "";
        String host = "";
        String domain = "";
        String accType = "";
        String deviceType = "";
        int useSsl = 1;
        int useClientCert = 0;
        String clientCertPassword = "";
        byte[] certData = null;

        hasStoredAccount = false;
        Cursor c = null;

        try {
            c = getContentResolver().query(AccountColumns.CONTENT_URI, null, null, null, null);

            if (c != null && c.moveToFirst()) {
                hasStoredAccount = true;
                c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
                accType = c.getString(c.getColumnIndexOrThrow("account_type"));
                c.getString(c.getColumnIndexOrThrow("email_address"));
                c.getString(c.getColumnIndexOrThrow("user_id"));
                password = c.getString(c.getColumnIndexOrThrow("password"));
                host = c.getString(c.getColumnIndexOrThrow("host"));
                domain = c.getString(c.getColumnIndexOrThrow("domain"));
                useSsl = c.getInt(c.getColumnIndexOrThrow("use_ssl"));
                useClientCert = c.getInt(c.getColumnIndexOrThrow("use_client_cert"));
                clientCertPassword = c.getString(c.getColumnIndexOrThrow("certificate_password"));
                certData = c.getBlob(c.getColumnIndexOrThrow("certificate_data"));
                deviceType = c.getString(c.getColumnIndexOrThrow("device_type"));
            }
        } catch (Exception e) {
            // ignore database error for now
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // step to decrypt passwords from account
        String key = MdmDataQuery.getClientEncryptionKey(this);
        try {
            StringObfuscator.decrypt(password, accType + key).trim();
            clientCertPassword = StringObfuscator.decrypt(clientCertPassword, accType + key);
            clientCertPassword = clientCertPassword.trim();
        } catch (ObfuscationException e) {
            e.printStackTrace();
        }

        if (host != null) {
            p.setProperty("host", stripScheme(host));
        }
        if (domain != null) {
            p.setProperty("domain", domain);
        }
        if (deviceType != null) {
            p.setProperty("user_device_type", deviceType);
        }
        // Convert USE_XXX from integer to string in properties, 1, then T
        if (useSsl == 1) {
            // Only a stored 1 sets the T flag; any other value leaves the key absent.
            p.setProperty("use_ssl", "T");
        }
        if (useClientCert == 1) {
            p.setProperty("use_client_cert", "T");
        }
        if (certData != null) {
            // The certificate bytes go in as a stream object, so this key must be read with get;
            // getProperty returns null for values that are not Strings.
            p.put("certificate_data", new BufferedInputStream(new ByteArrayInputStream(certData)));
        }
        p.put("certificate_password", clientCertPassword);

        // Also refreshes the working host, domain and checkbox state, so a later detail form
        // starts from the stored row.
        this.storedHost = host;
        this.host = host;
        this.storedDomain = domain;
        this.domain = domain;
        if (useSsl != 2) {
            storedUseSsl = useSsl;
            this.useSsl = (useSsl == 1);
        }
        if (useClientCert != 2) {
            storedUseClientCert = useClientCert;
            this.useClientCert = (useClientCert == 1);
        }
        this.storedDeviceType = deviceType;
    }

    final void submitAccount() {
        // Runs only when validateInput passes. If a default account already exists, the engine is
        // skipped and activation finishes directly.
        if (validateInput()) {
            if (!isFinishing() && !progressDialog.isShowing()) {
                progressDialog.show();
            }

            if (AccountProvider.hasDefaultAccount(this)) {
                finishActivation();
            } else {
                Properties props = new Properties();

                String email, userId, deviceType, host, domain;
                EditText passwordEditText = this.passwordEditText;

                // On the basic form only the email, user id and password come from views; host and
                // domain come from the saved fields, and a stored account then adds its values.
                if (activationStep == CONFIG_DETAIL) {
                    email = addressEditText.getText().toString();
                    userId = userIdEditText.getText().toString();

                    if (email != null) {
                        email = email.trim();
                    }

                    if (userId != null) {
                        userId = userId.trim();
                    }

                    props.setProperty("email_address", email);
                    props.setProperty("user_id", userId);
                    // Welcome.deviceType is the static field, not the local declared above.
                    props.setProperty("user_device_type", Welcome.deviceType);
                    props.setProperty("password", passwordEditText.getText().toString());

                    if (this.host != null && this.host.length() > 0) {
                        props.setProperty("host", stripScheme(this.host));
                    }

                    if (this.domain != null && this.domain.length() > 0) {
                        props.setProperty("domain", this.domain);
                    }

                    // Loading stored account if available
                    if (hasStoredAccount) {
                        if (!TextUtils.isEmpty(storedDeviceType)) {
                            // Gather back stored devicetype and update 
                            props.setProperty("user_device_type", storedDeviceType);
                        }
                        // Runs last, so the stored host, domain, device type and certificate
                        // values replace those set above.
                        loadStoredAccountInto(props);
                    }
                } else if (activationStep == START_SYNC) {
                    email = detailAddressView.getText().toString();
                    userId = detailUserIdView.getText().toString();
                    deviceType = deviceTypeEditText.getText().toString();
                    host = serverAddressView.getText().toString();
                    domain = domainEditText.getText().toString();

                    if (email != null) {
                        email = email.trim();
                    }

                    if (userId != null) {
                        userId = userId.trim();
                    }

                    if (deviceType != null) {
                        deviceType = deviceType.trim();
                    }

                    if (host != null) {
                        host = host.trim();
                    }

                    if (domain != null) {
                        domain = domain.trim();
                    }

                    props.setProperty("email_address", email);
                    props.setProperty("user_id", userId);
                    props.setProperty("user_device_type", deviceType);
                    props.setProperty("password", passwordEditText.getText().toString());
                    // Host and domain from the detail views are always set. The SSL flags are
                    // added only when checked, so an absent key means off.
                    props.setProperty("host", stripScheme(host));
                    props.setProperty("domain", domain);
                    if (useSslCheckBox.isChecked()) {
                        props.setProperty("use_ssl", "T");
                    }
                    if (clientCertCheckBox.isChecked()) {
                        props.setProperty("use_client_cert", "T");
                    }
                }

                // The engine runs in the background and reports through handler.
                new EngineLauncher(getApplicationContext()).startInBackground(props, handler);
            }
        }
    }

    final String stripScheme(String hostname) {
        if (hostname != null && hostname.length() > 0) {
            String lowerName = hostname.toLowerCase();

            if (lowerName != null) {
                if (lowerName.startsWith("http://")) {
                    hostname = hostname.substring("http://".length());
                } else if (lowerName.startsWith("https://")) {
                    hostname = hostname.substring("https://".length());
                }
            }
        }
        return hostname;
    }

    /**
     * The back key steps back through the activation forms.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // goBack refills the rebuilt form from userEmail and userId before they are cleared here,
        // so the clearing only affects later steps. On the welcome step the key gets default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && activationStep != CONFIG_NO_SETTING) {
            goBack();
            userEmail = null;
            userId = null;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    ////////////////////////////////////////////////////////////////////////
    // Observers
    ////////////////////////////////////////////////////////////////////////
    
    View.OnFocusChangeListener addressFocusListener = new AddressFocusListener(this);
    /**
     * Both listeners are created with the activity and attached to the basic form's fields by
     * setupFormForStage.
     */
    View.OnFocusChangeListener userIdFocusListener = new UserIdFocusListener(this);

    /**
     * Each MDM starter sends MdmIntentService an action naming the kind of data, plus a boolean
     * extra that marks that kind as changed.
     */
    private void startMdmProfileSync() {
        Intent serviceIntent = new Intent(this, MdmIntentService.class);
        serviceIntent.setAction("com.dorrezo.hermes.intent.action.MDM.PROFILEDATA");
        // These settings are only relevant if the intent service is started.
        // They indicate the type of change that has occured
        serviceIntent.putExtra("profile_data_change", true);
        startService(serviceIntent);
    }

    private void startMdmSyncService() {
        Intent serviceIntent = new Intent(this, MdmIntentService.class);
        serviceIntent.setAction("com.dorrezo.hermes.intent.action.MDM.SYNCDATA");
        // These settings are only relevant if the intent service is started.
        // They indicate the type of change that has occued
        serviceIntent.putExtra("sync_data_change", true);
        startService(serviceIntent);
    }

    private void startMdmSettingsSync() {
        Intent serviceIntent = new Intent(this, MdmIntentService.class);
        serviceIntent.setAction("com.dorrezo.hermes.intent.action.MDM.SETTINGSDATA");
        // These settings are only relevant if the intent service is started.
        // They indicate the type of change that has occued
        serviceIntent.putExtra("settings_data_change", true);
        startService(serviceIntent);
    }


}
