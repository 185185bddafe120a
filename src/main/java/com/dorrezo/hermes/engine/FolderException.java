/*
 * Checked exception whose message names the folder, in the form FolderException - folderId:<id>.
 */
package com.dorrezo.hermes.engine;

public class FolderException extends Exception {

    public FolderException(String folderId) {
        super(FolderException.class.getSimpleName() + " - folderId:" + folderId);
    }
}
