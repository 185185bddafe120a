package com.dorrezo.hermes.sync2;

/**
 * Callbacks of a resynchronization to the screen that started it.
 */
public interface ProgressListener {

    /** A folder of the given kind is being initialized. */
    void onProgress(long folderId, int folderKind);

    /** The user is to be told about the resynchronization. */
    void onNotifyUser(String notifyMessage);

    /** An update of the app was offered by the server at rootUri. */
    void onPackageUpdateConfirm(String rootUri, String filename);
}
