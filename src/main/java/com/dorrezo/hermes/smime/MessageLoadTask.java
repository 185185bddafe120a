package com.dorrezo.hermes.smime;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.viewer.model.MessageData;
import com.dorrezo.hermes.viewer.model.MessageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the S/MIME message shown by SMimeViewActivity: copies it to the cache, decrypts and
 * verifies it with the native library (as NativeSMIME.decryptAndVerify does) and parses the
 * plain MIME. Content that is neither encrypted nor signed (an .eml or a report) is parsed as is.
 */
class MessageLoadTask extends AsyncTask<InputStream, Void, MessageData> {
	final SMimeViewActivity activity;

	private File signedFile;
	private boolean certMissing;
	private int errValue;

	MessageLoadTask(SMimeViewActivity smimeviewactivity) {
		activity = smimeviewactivity;
	}

	@Override
	protected MessageData doInBackground(InputStream... params) {
		File cacheDir = activity.getCacheDir();
		File inputFile = null, decryptedFile = null;
		InputStream plain = null;
		try {
			inputFile = File.createTempFile("smime_view", null, cacheDir);
			decryptedFile = File.createTempFile("smime_view_out", null, cacheDir);
			copy(params[0], inputFile);

			long itemRowId = activity.itemRowId.longValue();
			File verifiedFile = itemRowId != -1L ? SignatureInfo.signedDataFile(activity, itemRowId)
					: File.createTempFile("smime_view_verify", null, cacheDir);

			NativeSMIME nativeSmime = activity.nativeSmime;
			CertStore store = CertStore.getInstance();
			String key = store.getKeystorePath(activity);
			File plainFile = null;

			if (activity.isNdr) {
				// a delivery report: plain MIME
				plainFile = inputFile;
			} else if ((errValue = nativeSmime.decryptMailByCMS(key, inputFile.getAbsolutePath(),
					decryptedFile.getAbsolutePath())) == 0) {
				// decrypted: the content may be signed
				plainFile = decryptedFile;
				if (verify(nativeSmime, decryptedFile, verifiedFile)) {
					plainFile = verifiedFile;
				} else if (errValue != -6) {
					errValue = 0;
				}
			} else {
				int decryptErr = errValue;
				if (verify(nativeSmime, inputFile, verifiedFile)) {
					plainFile = verifiedFile;
					// a signed outer layer may hold encrypted content
					if (nativeSmime.decryptMailByCMS(key, verifiedFile.getAbsolutePath(),
							decryptedFile.getAbsolutePath()) == 0) {
						plainFile = decryptedFile;
					}
				} else if (errValue == -6) {
					// the signature does not match: the content is shown as it came
					plainFile = inputFile;
				} else {
					// encrypted, but not for an installed key
					errValue = decryptErr;
					certMissing = !store.hasCertificate(activity);
				}
			}
			if (!activity.hasSignature) {
				verifiedFile.delete();
				new File(verifiedFile.getAbsolutePath() + ".pem").delete();
			}
			if (plainFile == null) {
				return null;
			}

			MessageLoader loader = MessageLoader.forFile(
					new File(cacheDir, NativeSMIME.smimeName(itemRowId)).getAbsolutePath(), false);
			loader.setSaveAttachments(true);
			plain = new BufferedInputStream(new FileInputStream(plainFile));
			loader.load(plain);
			return loader.getMessage();
		} catch (Exception e) {
			Log.w(SMimeViewActivity.logTag, "cannot load message: " + e);
			errValue = -3;
			return null;
		} finally {
			if (plain != null) {
				try {
					plain.close();
				} catch (IOException e) {
				}
			}
			if (inputFile != null)
				inputFile.delete();
			if (decryptedFile != null)
				decryptedFile.delete();
		}
	}

	/** Verifies the signature of inFile into verifiedFile; results 0 and 1 both count. */
	private boolean verify(NativeSMIME nativeSmime, File inFile, File verifiedFile) {
		errValue = nativeSmime.verifySignedDataAndGetSigningCert(inFile.getAbsolutePath(), "",
				verifiedFile.getAbsolutePath(), true);
		if (errValue == 0 || errValue == 1) {
			activity.hasSignature = true;
			signedFile = verifiedFile;
			errValue = 0;
			return true;
		}
		return false;
	}

	private static void copy(InputStream in, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			org.apache.commons.io.IOUtils.copy(in, out);
		} finally {
			out.close();
			in.close();
		}
	}

	@Override
	protected void onPostExecute(MessageData data) {
		activity.dismissLoadingDialog();
		if (errValue != 0) {
			activity.showErrorCode(activity, errValue);
		}
		if (certMissing) {
			activity.postToUiThread(activity);
		}
		if (data == null) {
			Toast.makeText(activity, R.string.could_not_open_file, Toast.LENGTH_SHORT).show();
			return;
		}
		SMimeViewActivity.access$400(activity, data);
		if (signedFile != null) {
			SMimeViewActivity.access$500(activity, signedFile);
		}
	}
}
