package com.dorrezo.hermes.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.protocol.http.ClientCertManager;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The client certificate (PKCS#12) of the account: installs the one an MDM account row carries,
 * and runs the dialog that shows, installs (from a picked .pfx file) or removes it.
 */
class CertificateDialogHolder {

    private static final int PICK_CERTIFICATE = 200;

    final Welcome welcome;

    /** The context ClientCertManager keeps the certificate and its password in. */
    final Context alias;

    final Handler handler;

    View dialogView;
    Dialog dialog;
    TextView infoText;
    TextView passwordText;

    private ProgressDialog progress;

    CertificateDialogHolder(Welcome welcome) {
        this.welcome = welcome;
        this.alias = welcome.getApplicationContext();
        this.handler = new CertificateResultHandler(this);
    }

    /**
     * Installs the certificate of the account properties ("certificate_data" stream,
     * "certificate_password").
     */
    boolean installCertificate(Properties p) {
        InputStream in = (InputStream) p.get("certificate_data");
        if (in == null) {
            return false;
        }
        try {
            File file = copyToTemp(in);
            return ClientCertManager.getInstance().importCertificate(alias, file,
                    (String) p.get("certificate_password"));
        } catch (IOException e) {
            return false;
        }
    }

    private File copyToTemp(InputStream in) throws IOException {
        File file = File.createTempFile("client", ".pfx", alias.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            IOUtils.copy(in, out);
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    /** Shows the dialog once the installed certificate's name is read. */
    void show() {
        if (dialog == null) {
            dialogView = LayoutInflater.from(welcome).inflate(R.layout.client_certificate_dialog, null);
            infoText = (TextView) dialogView.findViewById(R.id.cert_info);
            passwordText = (TextView) dialogView.findViewById(R.id.cert_password);
            dialogView.findViewById(R.id.cert_install).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent("com.dorrezo.hermes.intent.action.FILE_GET_BY_EXT");
                    intent.setClassName(welcome, "com.dorrezo.hermes.ui.filepicker.FilePicker");
                    intent.setType(".pfx");
                    welcome.startActivityForResult(intent, PICK_CERTIFICATE);
                }
            });
            dialogView.findViewById(R.id.cert_remove).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ClientCertManager.getInstance().deleteCertificate(alias);
                    loadInfo();
                }
            });
            dialog = new AlertDialog.Builder(welcome).setTitle(R.string.button_client_certificate)
                    .setView(dialogView).setNegativeButton(android.R.string.cancel, null).create();
        }
        loadInfo();
    }

    private void loadInfo() {
        showProgress();
        new Thread() {
            public void run() {
                String name = ClientCertManager.getInstance().getCertificateCommonName(alias);
                if (TextUtils.isEmpty(name)) {
                    name = alias.getString(R.string.client_cert_none);
                }
                handler.obtainMessage(100, name).sendToTarget();
            }
        }.start();
    }

    /** The picked .pfx file is checked with the typed password and installed in the background. */
    void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_CERTIFICATE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        final File picked = new File(data.getData().getPath());
        final String password = passwordText.getText().toString();
        showProgress();
        new Thread() {
            public void run() {
                ClientCertManager manager = ClientCertManager.getInstance();
                boolean ok = false;
                int code = R.string.cert_read_error;
                try {
                    if (manager.validateCertificate(picked, password)) {
                        // import moves the file it is given, so it gets a copy of the picked one
                        ok = manager.importCertificate(alias, copyToTemp(new FileInputStream(picked)), password);
                        code = ok ? R.string.client_cert_installed : R.string.cert_read_error;
                    }
                } catch (IOException e) {
                    ok = false;
                }
                Message msg = handler.obtainMessage(1, Boolean.valueOf(ok));
                msg.arg1 = code;
                msg.sendToTarget();
            }
        }.start();
    }

    /** Reports an install; code is the text to show. */
    void onCertificateResult(Context context, Boolean ok, boolean quiet, int code) {
        if (!quiet) {
            Toast.makeText(context, code, Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgress() {
        if (progress == null) {
            progress = new ProgressDialog(welcome);
            progress.setCancelable(false);
            progress.setMessage(welcome.getString(R.string.loading));
        }
        progress.show();
    }

    void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    void release() {
        hideProgress();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
