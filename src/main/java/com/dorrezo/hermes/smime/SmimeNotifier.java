package com.dorrezo.hermes.smime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorrezo.hermes.R;

import java.util.ArrayList;

/**
 * Tells the sender which recipients of an encrypted message have no usable certificate and lets
 * them send the message unencrypted, encrypted for the others (when some certificates were found)
 * or not at all. The choice goes to the context's SmimeListener.
 */
public class SmimeNotifier implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Context context;
	private AlertDialog dialog;
	private int certCount;

	public SmimeNotifier(Context context) {
		this.context = context;
	}

	public void show(Context ctx, ArrayList<String> addresses, int certCount) {
		this.certCount = certCount;
		StringBuilder message = new StringBuilder(ctx.getString(R.string.not_exist_user_cert));
		for (String address : addresses) {
			message.append('\n').append(address);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.notice)
				.setMessage(message.toString())
				.setPositiveButton(R.string.smime_send_unencrypted, this)
				.setNegativeButton(android.R.string.cancel, this)
				.setOnCancelListener(this);
		if (certCount > 0) {
			builder.setNeutralButton(R.string.smime_send_encrypted, this);
		}
		dialog = builder.create();
		dialog.show();
	}

	public boolean isActive() {
		return dialog != null && dialog.isShowing();
	}

	/** Closes the dialog without an answer (the composer pauses). */
	public void stop() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/** Closes the dialog after the sending was cancelled. */
	public void cancel() {
		stop();
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		dialog = null;
		SmimeListener listener = (SmimeListener) context;
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				listener.onSendNormalMail(certCount);
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				listener.onSendSMimeMail(certCount);
				break;
			default:
				listener.onSmimeCancel(certCount);
				break;
		}
	}

	@Override
	public void onCancel(DialogInterface d) {
		dialog = null;
		((SmimeListener) context).onSmimeCancel(certCount);
	}
}
