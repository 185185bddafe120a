/*
 * Writes error, warning and info rows to the email provider's event log table. It also formats
 * that log, plus the account's server address and protocol version, into a caller-supplied
 * StringBuffer. The three ContentResolver log methods build the same row shape and differ only in
 * the one-letter type. The Context overloads fetch the resolver and delegate. dumpEventLog appends
 * one pipe-separated line per row, newest first, while dumpServerInfo reads from AccountProvider
 * and catches every exception.
 */
package com.dorrezo.hermes.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Accesses the event log.
 * Stores error, warning and informative messages.
 */
public final class EventLog implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri eventLogUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/eventlog");

    /**
     * Stores one row holding type "E", the tag, the message and the current time in epoch
     * milliseconds. A null tag or message is stored as the text "(empty)", so the tag and msg
     * columns are always given a value.
     */
    public static void logError(ContentResolver cr, String tag, String msg) {
        ContentValues values = new ContentValues();
        values.put("type", "E");
        if (tag != null)
            values.put("tag", tag);
        else
            values.put("tag", "(empty)");
        if (msg != null)
            values.put("msg", msg);
        else
            values.put("msg", "(empty)");
        values.put("date", System.currentTimeMillis());
        cr.insert(eventLogUri, values);
    }
    
    /**
     * Builds the same row as logError, with type "W".
     */
    public static void logWarning(ContentResolver cr, String tag, String msg) {
        ContentValues values = new ContentValues();
        values.put("type", "W");
        if (tag != null)
            values.put("tag", tag);
        else
            values.put("tag", "(empty)");
        if (msg != null)
            values.put("msg", msg);
        else
            values.put("msg", "(empty)");
        values.put("date", System.currentTimeMillis());
        cr.insert(eventLogUri, values);
    }
    
    /**
     * Builds the same row as logError, with type "I".
     */
    public static void logInfo(ContentResolver cr, String tag, String msg) {
        ContentValues values = new ContentValues();
        values.put("type", "I");
        if (tag != null)
            values.put("tag", tag);
        else
            values.put("tag", "(empty)");
        if (msg != null)
            values.put("msg", msg);
        else
            values.put("msg", "(empty)");
        values.put("date", System.currentTimeMillis());
        cr.insert(eventLogUri, values);
    }
    
    /**
     * The context must be non-null because getContentResolver is called on it.
     */
    public static void logError(Context context, String tag, String msg) {
        logError(context.getContentResolver(), tag, msg);
    }

    public static void logWarning(Context context, String tag, String msg) {
        logWarning(context.getContentResolver(), tag, msg);
    }
    
    public static void logInfo(Context context, String tag, String msg) {
        logInfo(context.getContentResolver(), tag, msg);
    }
    
    public static void dumpEventLog(Context context, StringBuffer sb) {
        ContentResolver cr = context.getContentResolver();
        // A null projection returns all columns, and ordering by date DESC puts the newest entry
        // first.
        Cursor c = cr.query(eventLogUri, null, null, null, "date" + " DESC");
        sb.append("--- Acme Client Event log ---\n");
        // The pattern has no year and uses the device's default time zone. For example, an entry
        // logged at 14:05:09.007 on 3 March prints as 03-03 14:05:09.007.
        SimpleDateFormat sdf = new SimpleDateFormat ("MM-dd HH:mm:ss.SSS");
        try {
            // With a null cursor or an empty table, only the header line is appended.
            if (c != null && c.moveToFirst()) {
                do {
                    // Each row becomes date|type|tag|msg plus a newline, for example 03-03
                    // 14:05:09.007|E|Sync|timeout.
                    sb.append(sdf.format(new Date(
                            c.getLong(c.getColumnIndex("date")))));
                    sb.append('|');
                    sb.append(c.getString(c.getColumnIndex("type")));
                    sb.append('|');
                    sb.append(c.getString(c.getColumnIndex("tag")));
                    sb.append('|');
                    sb.append(c.getString(c.getColumnIndex("msg")));
                    sb.append('\n');
                } while(c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Appends the account's email_address value, or "unknown" when it is null or empty, followed
     * by the protocol version. Nothing is appended when getInstance returns null.
     */
    public static void dumpServerInfo(Context context, StringBuffer sb) {
        try {
            AccountProvider ap = AccountProvider.getInstance(context);
            if (ap != null) {
                ProtocolVersion ver = ap.getProtocolVersion();
                String addr = ap.getStringValue("email_address");
                if (TextUtils.isEmpty(addr))
                    addr = "unknown";
                try {
                    sb.append("Server Address : " + addr + "\n");
                } catch (NullPointerException e) {
                    sb.append("Server Address exception");
                }
                try {
                    // The ternary promotes the int 0 to double, so a null version prints as
                    // "ProtocolVersion : 0.0".
                    sb.append("ProtocolVersion : " + (ver != null ? ver.doubleValue(): 0) + "\n");
                } catch (NullPointerException e) {
                    sb.append("Server Address exception");
                }
            }
        } catch (AccountNotFoundException e) {
            // Both catch clauses only print the stack trace. The method then returns normally, and
            // sb keeps whatever was appended before the failure.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
