package com.dorrezo.hermes.smime.installer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.smime.CertStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Installs a PKCS#12 certificate picked in the S/MIME settings: asks for its name and password,
 * imports it into the CertStore and lists it first (the default). Extras: "name" (file name),
 * "full_path", and the file content as "PKCS12" or "CERT". Answers RESULT_OK, with the action
 * CERT_DELETE_TRUE when the user chose to delete the source file.
 */
public class CertInstaller extends Activity implements View.OnClickListener {

	static final String TAG = CertInstaller.class.getSimpleName();

	private EditText nameEdit;
	private EditText passwordEdit;
	private CheckBox deleteSourceCheck;
	private Button okButton;
	private Button cancelButton;

	private String fullPath;
	private byte[] certBytes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cert_installer);

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		fullPath = intent.getStringExtra("full_path");
		certBytes = intent.getByteArrayExtra("PKCS12");
		if (certBytes == null) {
			certBytes = intent.getByteArrayExtra("CERT");
		}

		nameEdit = (EditText) findViewById(R.id.cert_installer_name);
		passwordEdit = (EditText) findViewById(R.id.cert_installer_password);
		deleteSourceCheck = (CheckBox) findViewById(R.id.cert_installer_delete_source);
		okButton = (Button) findViewById(R.id.cert_installer_ok);
		cancelButton = (Button) findViewById(R.id.cert_installer_cancel);

		nameEdit.setText(toCertName(name));
		deleteSourceCheck.setVisibility(fullPath != null ? View.VISIBLE : View.GONE);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			install();
		} else if (v == cancelButton) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** The name is stored in a "/"-separated list and names the files of the certificate. */
	private static String toCertName(String fileName) {
		if (fileName == null) {
			return "";
		}
		String name = fileName.replace('/', '_');
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	void install() {
		String name = toCertName(nameEdit.getText().toString().trim());
		if (name.length() == 0) {
			Toast.makeText(this, R.string.smime_cert_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		String password = passwordEdit.getText().toString();

		File p12File = null;
		boolean installed;
		try {
			p12File = writeTempFile();
			CertStore store = CertStore.getInstance();
			installed = p12File != null && store.importPkcs12(p12File.getAbsolutePath(), password, name);
			if (installed) {
				if (store.containsCertName(this, name)) {
					// installed again under the same name: it becomes the default
					store.removeCertName(this, name);
				} else {
					store.addCertName(this, name);
				}
			}
		} finally {
			if (p12File != null && certBytes != null) {
				p12File.delete();
			}
		}

		if (!installed) {
			Log.w(TAG, "cannot install " + name);
			if (!CertStore.getInstance().containsCertName(this, name)) {
				// the empty keystore file importPkcs12 made for a new name
				CertStore.getInstance().deleteCertFiles(name);
			}
			passwordEdit.setText("");
			Toast.makeText(this, R.string.smime_cert_install_failed, Toast.LENGTH_LONG).show();
			return;
		}

		Toast.makeText(this, getString(R.string.smime_cert_installed, name), Toast.LENGTH_SHORT).show();
		Intent result = new Intent();
		if (fullPath != null && deleteSourceCheck.isChecked()
				&& CertFileUtils.deleteFile(new File(fullPath))) {
			result.setAction("CERT_DELETE_TRUE");
		}
		setResult(RESULT_OK, result);
		finish();
	}

	/** The content passed by the caller, or else the source file. */
	private File writeTempFile() {
		if (certBytes == null) {
			return fullPath != null ? new File(fullPath) : null;
		}
		try {
			File file = File.createTempFile("pkcs12", null, getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(certBytes);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			Log.w(TAG, "cannot write " + e);
			return null;
		}
	}
}
