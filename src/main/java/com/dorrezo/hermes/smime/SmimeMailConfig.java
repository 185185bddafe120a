package com.dorrezo.hermes.smime;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorrezo.hermes.util.Messages;

import java.io.File;

/**
 * The S/MIME state of one received message (its messages row) for NativeSMIME.decryptAndVerify:
 * message_type 2 is encrypted, 3 (and 16) signed.
 */
public class SmimeMailConfig {

	private final Context context;
	private final long messageId;

	private int messageType;
	private int infoBits;
	private String signatureCert;

	public SmimeMailConfig(Context context, long messageId) {
		this.context = context;
		this.messageId = messageId;
		Cursor cursor = context.getContentResolver().query(Messages.messagesUri,
				new String[] { "message_type", "info_bits", "signature_cert" },
				"_id=?", new String[] { Long.toString(messageId) }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					messageType = cursor.getInt(0);
					infoBits = cursor.getInt(1);
					signatureCert = cursor.getString(2);
				}
			} finally {
				cursor.close();
			}
		}
	}

	public boolean isEncrypted() {
		return messageType == 2;
	}

	public boolean isSigned() {
		return messageType == 3 || messageType == 16;
	}

	/**
	 * @return true while no signer certificate of the message is stored: the certificates that
	 *         come with the signature are then used to check the signer
	 */
	public boolean includeCerts() {
		return signatureCert == null;
	}

	/**
	 * @return true when the verification wrote the signer certificate beside its output
	 */
	public boolean hasSigningCert(File verifiedOut) {
		return new File(verifiedOut.getAbsolutePath() + ".pem").exists();
	}

	/**
	 * @return the keystore (key and certificate) that decrypts the message: the default one
	 */
	public String getPassword() {
		return CertStore.getInstance().getKeystorePath(context);
	}

	/**
	 * Stores the decrypted body with the attachment bit (0x2) of info_bits.
	 */
	public void storeMessageBody(ContentValues cv, boolean hasAttachments) {
		cv.put("info_bits", hasAttachments ? (infoBits | 2) : (infoBits & ~2));
		context.getContentResolver().update(
				ContentUris.withAppendedId(Messages.messagesUri, messageId), cv, null, null);
	}
}
