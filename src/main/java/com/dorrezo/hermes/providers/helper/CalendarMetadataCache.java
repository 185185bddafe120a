package com.dorrezo.hermes.providers.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Caches the single row of cal_metadata and hands out copies of it.
 */
public class CalendarMetadataCache {

	/**
	 * The order must match the cursor indexes read in queryMetadata.
	 */
	private static final String[] METADATA_COLUMNS = {
        "localTimezone", "minInstance", "maxInstance", "minBusyBits",
        "maxBusyBits" };

	private boolean metadataLoaded;
    
    /**
     * Field mapping: label holds localTimezone, startMillis and endMillis hold min/maxInstance,
     * and startHour and endHour hold min/maxBusyBits.
     */
    private ScheduleRecord cachedMetadata = new ScheduleRecord(this);

    
    /**
     * Returns a copy of the cached calendar metadata, reading it from the
     * cal_metadata table inside a transaction if it isn't loaded.
     *
     * @param db The database
     * @return a copy of the cached metadata
     */
    public ScheduleRecord loadMetadata(
            final SQLiteDatabase db) {

    	// A new record is returned, so callers cannot change the cache through it.
    	ScheduleRecord schedule = new ScheduleRecord(this);

        db.beginTransaction();
        try {
            // Read the metadata if it isn't loaded
            if (!metadataLoaded) {
                queryMetadata(db);
            }

            
            // Copy the cached values
            schedule.label = cachedMetadata.label;
            schedule.startMillis = cachedMetadata.startMillis;
            schedule.endMillis = cachedMetadata.endMillis;
            schedule.startHour = cachedMetadata.startHour;
            schedule.endHour = cachedMetadata.endHour;

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        
        return schedule;
    }

    
    /**
     * Returns a copy of the cached calendar metadata, reading it from the
     * cal_metadata table if it isn't loaded.
     * <p>
     * Unlike loadMetadata, this doesn't open a transaction.
     *
     * @param db The database
     * @return a copy of the cached metadata
     */
    public ScheduleRecord getMetadata(
            final SQLiteDatabase db) {

    	ScheduleRecord schedule = new ScheduleRecord(this);

            // Read the metadata if it isn't loaded
            if (!metadataLoaded) {
                queryMetadata(db);
            }

            // Copy the cached values
            schedule.label = cachedMetadata.label;
            schedule.startMillis = cachedMetadata.startMillis;
            schedule.endMillis = cachedMetadata.endMillis;
            schedule.startHour = cachedMetadata.startHour;
            schedule.endHour = cachedMetadata.endHour;


        return schedule;
    }


    /**
     * Reads the metadata row from the cal_metadata table into the cache.
     * If there is no row, the cache is reset to empty values.
     *
     * @param db The database
     */
    private void queryMetadata(SQLiteDatabase db) {

        String localTimezone = null;
        long minInstance = 0;
        long maxInstance = 0;
        int minBusyBits = 0;
        int maxBusyBits = 0;
        // Metadata query results
        Cursor cursor;
        

        // Query the metadata table
        cursor = db.query("cal_metadata", METADATA_COLUMNS,
                null, null, null, null, null);
        try {
            // Only the first row is read. With no row the cache gets null and zeros.
            if (cursor.moveToNext()) {
                localTimezone = cursor.getString(0);
                minInstance = cursor.getLong(1);
                maxInstance = cursor.getLong(2);
                minBusyBits = cursor.getInt(3);
                maxBusyBits = cursor.getInt(4);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        cachedMetadata.label = localTimezone;
        cachedMetadata.startMillis = minInstance;
        cachedMetadata.endMillis = maxInstance;
        cachedMetadata.startHour = minBusyBits;
        cachedMetadata.endHour = maxBusyBits;
        metadataLoaded = true;
    }
    
    /**
     * Write metadata to the DB table and the cache.
     * If the write fails, the cache is reset and the exception rethrown.
     */
    public void writeMetadata(SQLiteDatabase db, String localTimezone,
            long minInstance, long maxInstance, int minBusyBits,
            int maxBusyBits) {

        ContentValues metaValues;
        metaValues = new ContentValues();

        // The fixed _id of 1 with replace keeps the table at one row, which each write overwrites.
        metaValues.put("_id", 1);
        metaValues.put("localTimezone", localTimezone);
        metaValues.put("minInstance", minInstance);
        metaValues.put("maxInstance", maxInstance);
        metaValues.put("minBusyBits", minBusyBits);
        metaValues.put("maxBusyBits", maxBusyBits);

        try {
            db.replace("cal_metadata", null /* nullColumnHack */, metaValues);
        } catch (RuntimeException e) {
            cachedMetadata.label = null;
            cachedMetadata.endMillis = cachedMetadata.startMillis = 0;
            cachedMetadata.endHour = cachedMetadata.startHour = 0;
            throw e;
        }

        // The cache changes only after the row was stored.
        cachedMetadata.label = localTimezone;
        cachedMetadata.startMillis = minInstance;
        cachedMetadata.endMillis = maxInstance;
        cachedMetadata.startHour = minBusyBits;
        cachedMetadata.endHour = maxBusyBits;
    }
    
    /**
     * Resets the instance range and busy bits of the metadata to zero,
     * keeping the stored local timezone.
     *
     * @param db The database
     */
    public void clearMetadata(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Read the metadata if it isn't loaded
            if (!metadataLoaded) {
                queryMetadata(db);
            }
            
            // The stored local timezone is kept and everything else is zeroed. The read and the
            // write share one transaction.
            writeMetadata(db, cachedMetadata.label, 0, 0, 0, 0);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
