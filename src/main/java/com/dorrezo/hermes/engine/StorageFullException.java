/*
 * Checked exception with a fixed message stating that external storage is insufficient.
 */
package com.dorrezo.hermes.engine;

public class StorageFullException extends Exception
{
    
    public StorageFullException()
    {
        super("External storage is not enough.");
    }

}
