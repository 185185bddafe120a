package com.dorrezo.hermes.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.EngineLauncher;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.util.ProviderUtils;

import java.util.Properties;

/**
 * Edits the connection settings of the account (password, domain, server, SSL, client
 * certificate, device type). Saving hands them to the engine, which stores them and restarts.
 */
public class EditAccountActivity extends LockActivity implements View.OnClickListener {

    private TextView addressView;
    private TextView userIdView;
    private EditText passwordEditText;
    private EditText domainEditText;
    private EditText serverEditText;
    private EditText deviceTypeEditText;
    private CheckBox useSslCheckBox;
    private CheckBox clientCertCheckBox;

    private AccountProvider account;
    private ProgressDialog progressDialog;

    /** what 3: the account was updated; -1: it was not (arg1 the status). */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (msg.what == 3) {
                Toast.makeText(EditAccountActivity.this, R.string.account_saved, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(EditAccountActivity.this,
                        ErrorMessages.messageFor(EditAccountActivity.this, 0, msg.arg1), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            account = AccountProvider.getInstance(this);
        } catch (AccountNotFoundException e) {
            ProviderUtils.startWizardUi(this);
            finish();
            return;
        }
        setContentView(R.layout.edit_account);
        setTitle(R.string.label_account_settings);

        addressView = (TextView) findViewById(R.id.detail_address_textview);
        userIdView = (TextView) findViewById(R.id.detail_userID_textview);
        passwordEditText = (EditText) findViewById(R.id.detail_password_edittext);
        domainEditText = (EditText) findViewById(R.id.detail_domain_edittext);
        serverEditText = (EditText) findViewById(R.id.detail_server_edittext);
        deviceTypeEditText = (EditText) findViewById(R.id.detail_devicetype_edittext);
        useSslCheckBox = (CheckBox) findViewById(R.id.use_ssl);
        clientCertCheckBox = (CheckBox) findViewById(R.id.use_client_certificate);

        addressView.setText(account.getStringValue("email_address"));
        userIdView.setText(account.getStringValue("user_id"));
        passwordEditText.setText(account.getStringValue("password"));
        domainEditText.setText(account.getStringValue("domain"));
        serverEditText.setText(account.getStringValue("host"));
        deviceTypeEditText.setText(account.getStringValue("user_device_type"));
        useSslCheckBox.setChecked(account.getBooleanValue("use_ssl"));
        clientCertCheckBox.setChecked(account.getBooleanValue("use_client_cert"));

        ((Button) findViewById(R.id.save)).setOnClickListener(this);
        ((Button) findViewById(R.id.cancel)).setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.verify_account));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            finish();
        } else if (v.getId() == R.id.save) {
            save();
        }
    }

    private void save() {
        String password = passwordEditText.getText().toString();
        String host = serverEditText.getText().toString().trim();
        if (password.length() == 0) {
            Toast.makeText(this, R.string.alert_check_password, Toast.LENGTH_SHORT).show();
            return;
        }
        if (host.length() == 0) {
            Toast.makeText(this, R.string.alert_input_server_addr, Toast.LENGTH_SHORT).show();
            return;
        }

        // modifyAccount writes every column it is given, so the unchanged ones go along.
        Properties props = new Properties();
        props.setProperty("account_uuid", account.getStringValue("account_uuid"));
        props.setProperty("email_address", account.getStringValue("email_address"));
        props.setProperty("user_id", account.getStringValue("user_id"));
        putIfSet(props, "protocol_version", account.getStringValue("protocol_version"));
        putIfSet(props, "server_as_version", account.getStringValue("server_as_version"));
        props.setProperty("password", password);
        props.setProperty("host", host);
        props.setProperty("domain", domainEditText.getText().toString().trim());
        props.setProperty("user_device_type", deviceTypeEditText.getText().toString().trim());
        if (useSslCheckBox.isChecked()) {
            props.setProperty("use_ssl", "T");
        }
        if (clientCertCheckBox.isChecked()) {
            props.setProperty("use_client_cert", "T");
        }
        if (account.getBooleanValue("use_sdcard")) {
            props.setProperty("use_sdcard", "T");
        }

        progressDialog.show();
        new EngineLauncher(getApplicationContext()).startWithSettings(account, props, handler);
    }

    private static void putIfSet(Properties props, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            props.setProperty(key, value);
        }
    }
}
