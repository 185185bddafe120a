package com.dorrezo.hermes.smime;

import android.app.AlertDialog;
import android.content.Context;

import com.dorrezo.hermes.R;

import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.List;

/**
 * Shows the details of an installed certificate (subject, issuer, serial number, validity) with
 * the actions on it: set as default, delete, cancel. Creating one shows nothing.
 */
public class CertActionDialog {

	static String TAG = CertActionDialog.class.getSimpleName();

	CertChangeListener certChangeListener;
	String certName;

	private final Context context;
	private AlertDialog dialog;

	public CertActionDialog(Context context) {
		this.context = context;
	}

	/**
	 * @param listener receives "select" (onCertAdded) and "delete" (onCertRemoved)
	 * @param certs the X509Certificate list of CertStore.getCertificates, user certificate first
	 * @param cert the preference of the certificate
	 * @param withActions false shows the details with a cancel button only
	 */
	public void show(CertChangeListener listener, List certs, CertPreference cert, boolean withActions) {
		certChangeListener = listener;
		certName = cert.getCertName();

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(certName)
				.setMessage(describe(certs));
		if (!withActions) {
			builder.setNegativeButton(android.R.string.cancel, new CertDialogCancelListener3(this));
		} else if (cert.isSignaled()) {
			// the default certificate: it can only be deleted
			builder.setPositiveButton(R.string.smime_cert_delete, new CertDialogDeleteListener2(this));
			builder.setNegativeButton(android.R.string.cancel, new CertDialogCancelListener2(this));
		} else {
			builder.setPositiveButton(R.string.smime_cert_set_default, new CertDialogSelectListener(this));
			builder.setNeutralButton(R.string.smime_cert_delete, new CertDialogDeleteListener(this));
			builder.setNegativeButton(android.R.string.cancel, new CertDialogCancelListener(this));
		}
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * @return the expiry date of the first certificate, or null
	 */
	public String formatExpiry(List certs) {
		if (certs == null || certs.isEmpty()) {
			return null;
		}
		X509Certificate cert = (X509Certificate) certs.get(0);
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(cert.getNotAfter());
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	private String describe(List certs) {
		StringBuilder sb = new StringBuilder();
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
		for (Object o : certs) {
			X509Certificate cert = (X509Certificate) o;
			if (sb.length() > 0) {
				sb.append("\n\n");
			}
			sb.append(context.getString(R.string.cert_issued_to)).append(":\n")
					.append(cert.getSubjectX500Principal().getName()).append('\n');
			sb.append(context.getString(R.string.cert_issued_by)).append(":\n")
					.append(cert.getIssuerX500Principal().getName()).append('\n');
			sb.append(context.getString(R.string.smime_cert_serial_number)).append(' ')
					.append(cert.getSerialNumber().toString(16)).append('\n');
			sb.append(context.getString(R.string.cert_issued_on)).append(' ')
					.append(format.format(cert.getNotBefore())).append('\n');
			sb.append(context.getString(R.string.cert_expires_on)).append(' ')
					.append(format.format(cert.getNotAfter()));
		}
		return sb.toString();
	}
}
