/*
 * A settings screen that manages S/MIME certificates and the encrypt and sign options tied to
 * them. On each resume it syncs the two checkboxes with CertStore and rebuilds the certificate
 * list. Adding a certificate launches a file picker (request 0); the picked file is read and
 * handed to CertInstaller (request 1), whose result returns to onActivityResult. Tapping a
 * certificate opens a CertActionDialog. A removal callback stores the name and shows a
 * confirmation dialog whose OK button is handled by CertSettingsClickListener, and
 * deleteSelectedCert then deletes the stored name.
 */
package com.dorrezo.hermes.smime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.smime.installer.CertFileUtils;
import com.dorrezo.hermes.smime.installer.CertInstaller;
import com.dorrezo.hermes.ui.filepicker.FilePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SMimeSettings extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        CertChangeListener {

    static String TAG = SMimeSettings.class.getSimpleName();

    private SharedPreferences preferences;
    /**
     * Set when a picked file is handed to the installer and cleared when the installer returns
     * RESULT_OK; read then to check whether the file lay on the SD card.
     */
    private File pendingCertFile;
    /**
     * Name awaiting confirmation in dialog 0; written by onCertRemoved and read by
     * deleteSelectedCert.
     */
    private String pendingDeleteName;
    private ProgressCategory certsCategory;
    private CheckBoxPreference encryptPreference;
    private CheckBoxPreference signPreference;
    private Preference addCertPreference;
    /**
     * Set to the tapped certificate row, or null when the add-certificate row starts a new import.
     */
    private CertPreference selectedCert;
    private CertStore certStore;

    /**
     * The casts assume the keys in smime_settings declare a CheckBoxPreference for each option and
     * a ProgressCategory for certs_list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.smime_settings);
        pendingDeleteName = null;
        certStore = CertStore.getInstance();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        PreferenceScreen screen = getPreferenceScreen();
        encryptPreference = (CheckBoxPreference) screen.findPreference("encrypt_mail");
        signPreference = (CheckBoxPreference) screen.findPreference("sign_mail");
        certsCategory = (ProgressCategory) findPreference("certs_list");
        // With ordering-as-added off, the category orders its children by order value and title
        // rather than keeping insertion order.
        certsCategory.setOrderingAsAdded(false);
        addCertPreference = findPreference("add_certificate");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on every return to the screen, including after the picker and installer activities
     * finish, so the checkboxes and list reflect any certificate change.
     */
    @Override
    protected void onResume() {

        super.onResume();
        refreshCheckboxes();
        reloadCertList();
    }

    /**
     * Pairs with the registration in onCreate so the listener does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Each handled case returns true; checkbox clicks copy the already-toggled checkbox state into
     * CertStore, and unknown preferences fall back to the default handling.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference instanceof CertPreference) {
            selectedCert = (CertPreference) preference;
            showCertDetails(selectedCert, false);
        } else if ("encrypt_mail".equals(preference.getKey())) {
            CertStore.setSmimeEncryptEnabled(this, encryptPreference.isChecked());
        } else if ("sign_mail".equals(preference.getKey())) {
            CertStore.setSmimeKeyEnabled(this, signPreference.isChecked());
        } else if (preference == addCertPreference) {
            selectedCert = null;
            launchFilePicker();
        } else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("encrypt_mail".equals(key)) {
        } else if ("sign_mail".equals(key)) {
        }
    }

    /**
     * Without any certificate, both options are forced off in CertStore as well as in the UI, and
     * disabled, so a stored true flag cannot outlive the last certificate; otherwise the boxes are
     * enabled and show the stored flags.
     */
    void refreshCheckboxes() {

        if (!CertStore.getInstance().hasCertificate(this)) {
            CertStore.setSmimeEncryptEnabled(this, false);
            encryptPreference.setChecked(false);
            encryptPreference.setEnabled(false);

            CertStore.setSmimeKeyEnabled(this, false);
            signPreference.setChecked(false);
            signPreference.setEnabled(false);
        } else {

            encryptPreference.setEnabled(true);
            boolean encryptPref = CertStore.isSmimeEncryptEnabled(this);

            encryptPreference.setChecked(encryptPref);

            signPreference.setEnabled(true);
            boolean signPref = CertStore.isSmimeKeyEnabled(this);

            signPreference.setChecked(signPref);
        }
    }

    /**
     * Builds all new rows before clearing the category, walking names from last to first; only the
     * name at index 0 gets true as the last constructor argument. Example: names [a, b, c] produce
     * rows c, b, a, with a flagged true. Each summary is the expires_on string followed by the
     * formatted expiry, and a null names list just empties the category.
     */
    void reloadCertList() {

        List<CertPreference> prefToAdd = new ArrayList<CertPreference>();

        List<String> names = certStore.getCertNames(this);
        String expiryDate = null;

        if (names != null) {
            for (int i = names.size() - 1; i >= 0; --i) {
                expiryDate = getExpiryDate(names.get(i));
                String summary = getResources().getString(R.string.expires_on) + expiryDate;
                if (i == 0) {
                    prefToAdd.add(new CertPreference(this, names.get(i), summary, true));
                } else {
                    prefToAdd.add(new CertPreference(this, names.get(i), summary, false));
                }
            }
        }

        certsCategory.removeAll();

        for (CertPreference toAdd : prefToAdd) {
            certsCategory.addPreference(toAdd);
        }
    }

    /**
     * Fetches the certificates stored under the row's name and opens the action dialog; if
     * CertStore throws or returns null, nothing is shown.
     */
    private void showCertDetails(CertPreference cert, boolean addedOrUpdated) {
        CertActionDialog dialog = new CertActionDialog(this);
        CertStore store = certStore;
        List certs = null;
        try {
            Log.e(TAG, "cert name:" + cert.getCertName());
            certs = store.getCertificates(this, cert.getCertName());
        } catch (CertException e) {
            e.printStackTrace();
        }
        if (certs == null) {
            Log.e(TAG, "certs == null");
            return;
        }
        dialog.show(this, certs, cert, true);

    }

    /**
     * Creates a CertActionDialog only to use its formatExpiry on the certificates found for the
     * name; certs stays null when CertStore throws, and a null result is logged and returned as
     * is.
     */
    public String getExpiryDate(String certName) {

        CertActionDialog dialog = new CertActionDialog(this);
        CertStore store = certStore;
        List certs = null;
        try {
            Log.e(TAG, "cert name:" + certName);
            certs = store.getCertificates(this, certName);
        } catch (CertException e) {
            e.printStackTrace();
        }
        String expiryDate = dialog.formatExpiry(certs);
        if (expiryDate == null) {
            Log.e(TAG, "expiresDate == null");
        }
        return expiryDate;
    }

    /**
     * Uses the app's own FilePicker with a custom action, and passes the .pfx extension as the
     * intent type instead of a MIME type; the result returns with request code 0.
     */
    private void launchFilePicker() {
        Intent getFileIntent = new Intent(this, FilePicker.class);
        getFileIntent.setAction("com.dorrezo.hermes.intent.action.FILE_GET_BY_EXT");
        getFileIntent.setType(".pfx");
        startActivityForResult(getFileIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        switch (requestCode) {
            case 0: {
                if (resultCode == RESULT_OK&& resultData != null && resultData.getData() != null) {
                    handlePickedUri(resultData.getData());
                }
                break;
            }
            // When the installer's result action is CERT_DELETE_TRUE and the picked file was on an
            // SD card that is no longer mounted, a toast reports the missing card; any OK result
            // clears pendingCertFile.
            case 1:
                if (resultCode == RESULT_OK && resultData != null) {
                    boolean isDeleted;
                    if (resultData.getAction() != null) {
                        isDeleted = resultData.getAction().equals("CERT_DELETE_TRUE");
                        isDeleted = isDeleted || "CERT_DELETE_TRUE".equals(resultData.getAction());
                    } else {
                        isDeleted = false;
                    }
                    if (isDeleted && CertFileUtils.isOnSdCard(pendingCertFile) && !isSdCardMounted()) {
                        Toast.makeText(this, R.string.error_sd_not_insert, Toast.LENGTH_SHORT).show();
                    }
                    pendingCertFile = null;
                }
                break;
            default:
                Log.w(TAG, "unknown request code: " + requestCode);
        }
    }

    /**
     * Treats the URI path as a local file path: a null uri returns true without doing anything, a
     * directory returns false, and anything else returns the result of loadCertFile.
     */
    boolean handlePickedUri(Uri uri) {
        boolean found = true;
        if (uri != null) {
            String path = uri.getPath();
            if (path == null) Log.e(TAG, "path == null ");
            File certFile = new File(path);
            if (certFile.isDirectory()) {
                Log.w(TAG, "impossible to pick a directory! " + certFile);
                found = false;
            } else {
               found = loadCertFile(certFile);
            }
        }
        return found;
    }

    /**
     * Accepts only existing files under 1,000,000 bytes; for example a 999,999-byte file is read,
     * while a 1,000,000-byte one is rejected with cert_too_large_error. Each failure shows a long
     * toast and passes the same string id to onStorageChecked.
     */
    private boolean loadCertFile(File certFile) {
        boolean found = false;
        if (certFile.exists()) {
            if (certFile.length() < 1000000L) {
                byte[] certBytes = CertFileUtils.readFileBytes(certFile);
                if (certBytes == null) {
                    showToast(R.string.cert_read_error);
                    onStorageChecked(R.string.cert_read_error);
                } else {
                    // Kept so onActivityResult can check the file's storage location after the
                    // installer returns.
                    pendingCertFile = certFile;
                    startCertInstaller(certFile.getName(), certFile.getAbsolutePath(), certBytes);
                    found = true;
                }
            } else {
                showToast(R.string.cert_too_large_error);
                onStorageChecked(R.string.cert_too_large_error);
            }
        } else {
            showToast(R.string.cert_missing_error);
            onStorageChecked(R.string.cert_missing_error);
        }
        return found;
    }

    /**
     * The bytes go under the PKCS12 extra only when the name ends in .pfx, matched
     * case-sensitively, and under CERT otherwise; request code 1 routes the result to the
     * installer branch of onActivityResult.
     */
    private void startCertInstaller(String name, String fullPath, byte[] certBytes) {
        Intent intent = new Intent(this, CertInstaller.class);
        intent.putExtra("name", name);
        intent.putExtra("full_path", fullPath);
        if (name.endsWith(".pfx")) {
            intent.putExtra("PKCS12", certBytes);
        } else {
            intent.putExtra("CERT", certBytes);
        }
        startActivityForResult(intent, 1);
    }

    protected boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void showToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_LONG).show();
    }

    /**
     * Empty hook that subclasses can override; it receives the string id of each load failure.
     */
    protected void onStorageChecked(int errorResId) {
    }

    /**
     * Updates CertStore's name list first, so that refreshCheckboxes and reloadCertList read the
     * changed store.
     */
    @Override
    public void onCertAdded(String name) {
        certStore.removeCertName(this, name);
        refreshCheckboxes();
        reloadCertList();
    }

    /**
     * Deletion is deferred: the name is stored and dialog 0 asks for confirmation before anything
     * is removed.
     */
    @Override
    public void onCertRemoved(String name) {
        pendingDeleteName = null;
        pendingDeleteName = name;
        showDialog(0);
    }

    /**
     * Only id 0 is built; other ids yield null. Cancel only dismisses the dialog, while OK goes to
     * a CertSettingsClickListener given this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.delete_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.confirm_delete_cert)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new CertSettingsClickListener(this))
                        .create();
                break;
        }
        return dialog;
    }

    /**
     * Deletes pendingDeleteName through the CertStore singleton; a null name or a false result
     * from deleteCertificate shows fail_delete_cert followed by the name.
     */
    final void deleteSelectedCert() {
        CertStore certStore = CertStore.getInstance();
        Resources res = getResources();
        if (pendingDeleteName == null || !certStore.deleteCertificate(this, pendingDeleteName)) {
            Toast.makeText(this, res.getString(R.string.fail_delete_cert) + pendingDeleteName, Toast.LENGTH_SHORT).show();
        }
    }
}
