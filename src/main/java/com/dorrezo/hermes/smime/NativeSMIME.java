package com.dorrezo.hermes.smime;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.mail.codec.binary.Base64EncodingStream;
import com.dorrezo.hermes.util.Messages;
import com.dorrezo.hermes.viewer.model.MessageData;
import com.dorrezo.hermes.viewer.model.MessageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * NativeSMIME implements native S/MIME logic. All signing, verifying, encryption and decryption
 * is done through this class.
 */
public class NativeSMIME {

    private static final String TAG = "SMIME";


    private boolean decrypted;
    private boolean signatureValid;


    public static String errorMessage(int errValue){
        String errMessage;
        String errString;
        switch(errValue){
            case -1: errString = "ERR_BIO_EXCEPTION"; break;
            case -2: errString = "ERR_READ_PEM"; break;
            case -3: errString = "ERR_SMIME_READ_CMS"; break;
            case -4: errString = "ERR_CMS_DECRYPT"; break;
            case -5: errString = "ERR_X509_STROE_ADD"; break;
            case -6: errString = "ERR_CMS_VERIFY"; break;
            case -7: errString = "ERR_CMS_GET_CERTS"; break;
            case -8: errString = "ERR_READING_PKCS12"; break;
            case -9: errString = "ERR_PARSING_PKCS12"; break;
            case -10: errString = "ERR_CMS_SIGN"; break;
            case -11: errString = "ERR_SMIME_WRITE_CMS"; break;
            case -12: errString = "ERR_CMS_ENCRYPT"; break;
            case -14: errString = "ERR_PEM_READ_X509"; break;
            default: errString = "SMIME UNKNOWN Err";
        }
        errMessage = errString;
        return errMessage;
    }

    public static String smimeName(long messageId) {
        return messageId + "_smime";
    }

    /**
     * Calls decryptMailByCMS in the native library. The data in input must be in one of the S/MIME
     * formats.
     * @param context Context of calling activity.
     * @param messageId Identifier for the message to be replaced.
     * @param input Input stream that the message will be read from.
     * @param raw If true, the input is written unchanged. If false, it is base64-encoded behind
     *            an S/MIME enveloped-data header.
     * @return result of the last native call, -17 if no content could be read, or -3 on I/O
     *         or MIME errors.
     */
    public int decryptAndVerify(Context context, long messageId, InputStream input, boolean raw) {
        /** Process control flow:
         *
         * 1. Open SmimeMailConfig to see if message is encrypted.
         * 2. Prepare temporary files for input, DECRYPTED and DECRYPTED_VERIFY.
         * 3. Write the input stream into a file at inputFile path. This is base64-encoded
         * behind a MIME header unless it is raw, otherwise written as-is
         * 4. Check if message is encrypted
         *  4a. If encrypted, then decrypt from encryptedFile to decryptedFile
         *   4aa. If decrypt successful, then verify signature of decryptedFile
         *   4ab. If decrypt failed with ERR_CMS_DECRYPT, then verify signature without
         *   decryption, then try again to decrypt the verified content
         *  4b. Else (not encrypted) verify signature of inputFile if signed - to DECRYPTED_VERIFY.
         * 5. Store message body into database using MessageLoader
         * 6. Close all streams and delete all files.
         */
        int errValue= -16;
        File encryptedFile = null, decryptedFile = null, decryptedVerifyFile = null;
        SmimeMailConfig smime = new SmimeMailConfig(context, messageId);
        BufferedInputStream decryptedVerifyIs = null;

        try {
            // Smime flag for decryption check
            boolean isEncrypted = smime.isEncrypted();

            File cacheDir = context.getCacheDir();

            encryptedFile = File.createTempFile("smime", null, cacheDir);
            decryptedFile = File.createTempFile("smime_out", null, cacheDir);
            decryptedVerifyFile = File.createTempFile("smime_verify_out", null, cacheDir);

            if (raw) {
                writeRawStream(encryptedFile, input);
            } else {
                writeEncodedMime(encryptedFile, input);
            }

            boolean certs_included = smime.includeCerts();

            if (!isEncrypted) {
                /*  message not encrypted - smime.p7s
                 */
                if (!smime.isSigned()) {
                    // neither encrypted nor signed
                    decryptedVerifyIs = null;
                } else {
                    // message is only signed
                    errValue = verifySignedDataAndGetSigningCert(
                            encryptedFile.getAbsolutePath(),
                            "",
                            decryptedVerifyFile.getAbsolutePath(),
                            certs_included
                    );
                    // results 0 and 1 both count as verified
                    if (errValue == 0 || errValue == 1) {
                        // without included certs, a signing certificate must be present
                        signatureValid = true;
                        if (!certs_included && !smime.hasSigningCert(decryptedVerifyFile)) {
                            signatureValid = false;
                        }
                        // set input stream to plaintext with body
                        decryptedVerifyIs = openBufferedFile(decryptedVerifyFile.getAbsolutePath());
                    }
                }
            } else {
                // message is encrypted - decrypt first
                String key = smime.getPassword();
                errValue = decryptMailByCMS(
                        key,
                        encryptedFile.getAbsolutePath(),
                        decryptedFile.getAbsolutePath()
                );

                if (errValue == 0) {
                    // decrypt successful
                    // verify signature of decryptedFile
                    decrypted = true;
                    errValue = verifySignedDataAndGetSigningCert(
                            decryptedFile.getAbsolutePath(),
                            "",
                            decryptedVerifyFile.getAbsolutePath(),
                            certs_included
                    );
                    if (errValue == 0 || errValue == 1) {
                        signatureValid = true;
                        if (!certs_included && !smime.hasSigningCert(decryptedVerifyFile)) {
                            signatureValid = false;
                        }
                        // decrypt succeeded and verify succeeded
                        decryptedVerifyIs = openBufferedFile(decryptedVerifyFile.getAbsolutePath());
                    } else {
                        // decrypt succeeded but verify failed
                        errValue = 0;
                        decryptedVerifyIs = openBufferedFile(decryptedFile.getAbsolutePath());
                    }
                } else {
                    // decrypt failed - try the signature layer first
                    if (errValue == -4) {
                        errValue = verifySignedDataAndGetSigningCert
                                (encryptedFile.getAbsolutePath(), "",
                                        decryptedVerifyFile.getAbsolutePath(), certs_included);

                        if (errValue == 0 || errValue == 1) {
                            signatureValid = true;
                            if (!certs_included && !smime.hasSigningCert(decryptedVerifyFile)) {
                                signatureValid = false;
                            }
                            // signed outer layer - the content may still be encrypted
                            decryptedVerifyIs = openBufferedFile(decryptedVerifyFile.getAbsolutePath());
                            // try to decrypt
                            if (decryptMailByCMS(
                                    key,
                                    decryptedVerifyFile.getAbsolutePath(),
                                    decryptedFile.getAbsolutePath()
                            ) == 0) {
                                decrypted = true;
                                // decrypted and verified
                                decryptedVerifyIs.close();
                                decryptedVerifyIs = openBufferedFile(decryptedFile.getAbsolutePath());
                            }
                        } else {
                            // could not verify or decrypt at the moment
                            logError(context, errValue);
                            decryptedVerifyIs = null;
                        }
                    } else {
                        // could not decrypt invalid text or maybe bad key
                        logError(context, errValue);
                        decryptedVerifyIs = null;
                    }
                }
            }

            // check if stream from before can be used to store into DB
            if (decryptedVerifyIs != null) {
                MessageLoader loader = MessageLoader.forMessage(context, messageId,
                        AccountProvider.getMailboxDir(), false);
                loader.setSaveAttachments(true);
                loader.load(decryptedVerifyIs);

                MessageData trueMessageData = loader.getMessage();
                ContentValues cv = new ContentValues();

                // replace field with plaintext body
                cv.put("body", trueMessageData.getBody());
                cv.put("body_truncated", 0);
                cv.put("body_type", 2);
                // mark the MIME size as unknown if none is set yet
                if (!cv.containsKey("mime_size"))
                    cv.put("mime_size", -1);
                // remove mime data - because it is now true body with true attachments
                cv.putNull("mime_data");
                // indicate whether message has attachments or not
                boolean hasAttachments = trueMessageData.hasAttachments();
                // store into DB
                smime.storeMessageBody(cv, hasAttachments);
            } else {
                // indicate that we failed
                errValue = -17;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errValue = -3;
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
            errValue = -3;
        } catch (org.w3c.www.mime.MimeParserException ex) {
            ex.printStackTrace();
            errValue = -3;
        } catch (org.w3c.www.mime.MimeTypeFormatException ex) {
            ex.printStackTrace();
            errValue = -3;
        } finally {
            if (encryptedFile != null)
                encryptedFile.delete();
            if (decryptedFile != null)
                decryptedFile.delete();
            if (decryptedVerifyFile != null)
                decryptedVerifyFile.delete();
            if (decryptedVerifyIs != null) {
                try {
                    decryptedVerifyIs.close();
                } catch (Exception e) {
                }
            }
        }
        return errValue;
    }


    private void logError(Context context, int errValue) {
        Log.w(TAG, "SMIME_ERR_Print errValue:" + errorMessage(errValue));
    }

    private static BufferedInputStream openBufferedFile(String path) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(path));
    }

    private void writeEncodedMime(File file, InputStream input) throws IOException {
        String mimeHeader = new StringBuffer()
                .append("MIME-Version: 1.0\r\n")
                .append("Content-Disposition: attachment; filename=\"smime.p7m\"\r\n")
                .append("Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"\r\n")
                .append("Content-Transfer-Encoding: base64\r\n\r\n")
                .toString();
        // Step 1: write to a new temp file
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // Write the MIME header first, no encoding
            fos.write(mimeHeader.getBytes("UTF-8"));

            // Get a stream with wrapped base64 encoding
            Base64EncodingStream base64Stream = new Base64EncodingStream(fos);

            // write out the body into the encoded stream
            org.apache.commons.io.IOUtils.copy(input, base64Stream);

            // flush and close streams
            base64Stream.close();
            fos.flush();
            fos.close();
            input.close();
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(fos);
            org.apache.commons.io.IOUtils.closeQuietly(input);
        }
    }


    private void writeRawStream(File file, InputStream input) throws IOException {
        // Step 1: write to a new temp file
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // write raw - without extra header
            org.apache.commons.io.IOUtils.copy(input, fos);
            // flush and close streams
            fos.flush();
        } finally {
            fos.close();
            input.close();
        }
    }

    public int getSmimeFlags() {
        int smimeFlags = 0;
        smimeFlags |= signatureValid ? 1 : 2;
        smimeFlags |= decrypted ? 4 : 8;
        return smimeFlags;
    }

    public void updateSmimeFlags(Context context, long messageId) {
        ContentResolver cr = context.getContentResolver();
        if (messageId != -1L) {
            ContentValues flags = new ContentValues();
            flags.put("smime_flags", getSmimeFlags());
            cr.update(ContentUris.withAppendedId(Messages.messagesUri,
                    messageId), flags, null, null);
        }
    }
    /*
     * Native OpenSSL entry points for CMS signing, encryption, decryption, verification
     * and PKCS#12 import.
     */
    public native int signingMailbyCMS(String p7mPath, String keyName, String destPath);

    public native int signingMailbyCMSaddHead(String p7mPath, String keyName, String destPath, String text);

    public native int encryptSMIMEbyCMSaddHead(String p7mPath, String certName, String destPath, String head, int flag);

    public native int decryptMailByCMS(String keyName, String filePath, String destPath);

    public native int verifySignedDataAndGetSigningCert(String decryptedFile, String emptyString,
                                                        String verifyDecryptFile, boolean keepSignature);

    public native int installPKCS12(String pkcs12Path, String pkcs12Pass, String alias, String roothPath,
                                    String rootCertAlias, String notifyCertPath);

    static {
        System.loadLibrary("openssl");
    }

}
