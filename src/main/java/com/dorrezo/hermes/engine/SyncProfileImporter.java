/*
 * Loads the sync schedule profiles from the sync_profiles.xml asset into the database. The
 * document's root version attribute is compared with the sync_profile_version engine setting, and
 * nothing is written when the two match. On a mismatch, AccountDatabaseHelper drops and recreates
 * its tables. Each profile element then becomes a sync_profiles row, each weekday child a
 * sync_days row and each sync grandchild a sync_times row, linked by the returned row ids. The new
 * version is stored last. Asset, parser and version-lookup errors are printed and end the import,
 * but errors during insertion propagate to the caller.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SyncProfileImporter {
    private static final String TAG = SyncProfileImporter.class.getSimpleName();

    /**
     * Maps weekday element names to 1 through 7, starting at sun. Only these names, including the
     * four-letter thur, produce sync_days rows.
     */
    private static final HashMap weekdayIndices = new HashMap();
    /**
     * Maps method attribute values to stored codes. An unlisted value makes get return null, and
     * unboxing that null for insertTime throws NullPointerException.
     */
    private static final HashMap syncMethodCodes;
    /**
     * One ContentValues shared by all insert helpers; each helper clears it first, so calls from
     * different threads must not interleave.
     */
    private static ContentValues values;

    static {
        weekdayIndices.put("sun", 1);
        weekdayIndices.put("mon", 2);
        weekdayIndices.put("tue", 3);
        weekdayIndices.put("wed", 4);
        weekdayIndices.put("thur", 5);
        weekdayIndices.put("fri", 6);
        weekdayIndices.put("sat", 7);

        syncMethodCodes = new HashMap();
        syncMethodCodes.put("push", 1);
        syncMethodCodes.put("polling", 2);
        syncMethodCodes.put("manual", 0);

        values = new ContentValues();
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    static long insertProfile(SQLiteDatabase sqLiteDatabase, String displayName, String description) {
        values.clear();
        values.put("display_name", displayName);
        values.put("description", description);
        return sqLiteDatabase.insert("sync_profiles", null, values);
    }

    static long insertDay(SQLiteDatabase sqLiteDatabase, long profile_id, int weekdayIndex) {
        values.clear();
        values.put("sync_profile_id", profile_id);
        values.put("weekday_index", weekdayIndex);
        return sqLiteDatabase.insert("sync_days", null, values);
    }

    static long insertTime(SQLiteDatabase sqLiteDatabase, long day_id, int begin, int end, int syncMethod) {
        values.clear();
        values.put("sync_day_id", day_id);
        values.put("begin", begin);
        values.put("end", end);
        values.put("sync_method", syncMethod);
        return sqLiteDatabase.insert("sync_times", null, values);
    }

    /**
     * Expects exactly five characters, such as 07:30. The first two are hours and the last two are
     * minutes, and the middle character is skipped without being checked. For example, 07:30 gives
     * 7*60+30 = 450, while non-digit parts throw NumberFormatException from Integer.valueOf.
     */
    static int parseTimeOfDay(String string) {
        if (string.length() != 5) {
            throw new NumberFormatException("Invalid time format:" + string);
        }

        int begin = Integer.valueOf(string.substring(0, 2)) * 60 + Integer.valueOf(string.substring(3));

        return begin;
    }

    static void importProfiles(Context context, SQLiteDatabase sqLiteDatabase) {
        InputStream inputStream;
        DocumentBuilder documentBuilder;
        Document document;
        DocumentBuilderFactory documentBuilderFactory;
        String version;
        NamedNodeMap namedNodeMap;
        Node node, nodeProfile, nodeWeekday, nodeTime, nodeVersion,
                nodeDisplayName, nodeDescription,
                nodeBegin, nodeEnd, nodeSyncMethod;

        long profileId, weekdayId;

        documentBuilderFactory = DocumentBuilderFactory.newInstance();

        try {
            // A missing asset is only printed and the method returns, leaving the database
            // unchanged.
            inputStream = context.getAssets().open("sync_profiles.xml");
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return;
        }

        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException parserConfigurationException) {
            parserConfigurationException.printStackTrace();
            try {
                // The stream is closed here because the finally that closes it further down is
                // never reached on this path.
                inputStream.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            return;
        }

        try {
            document = documentBuilder.parse(inputStream);
        } catch (SAXException saxException) {
            saxException.printStackTrace();
            return;
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return;
        } finally {
            try {
                // Closes the stream whether parsing succeeded or failed.
                inputStream.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }

        try {
            // A missing root element or version attribute leads to a null dereference, which is
            // caught here and skips the whole import.
            node = document.getElementsByTagName("sync_profiles").item(0);
            namedNodeMap = node.getAttributes();
            nodeVersion = namedNodeMap.getNamedItem("version");
            version = nodeVersion.getNodeValue();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (version != null) {
            // Work happens only when the file's version differs from the stored setting. On a
            // first run the stored value is null, so the import runs.
            if (!version.equals(EngineSettings.getSettingValue(sqLiteDatabase, "sync_profile_version"))) {
                // When the caller already holds a transaction, this method neither begins, marks
                // nor ends one, and commit is left to the caller.
                boolean isInTransaction = sqLiteDatabase.inTransaction();

                if (!isInTransaction) {
                    sqLiteDatabase.beginTransaction();
                }

                try {
                    // Dropping and recreating tables runs inside the same transaction, so when
                    // this method owns it, a later exception rolls these steps back too.
                    AccountDatabaseHelper.dropTables(sqLiteDatabase);
                    AccountDatabaseHelper.createTables(sqLiteDatabase);

                    NodeList nodeListProfiles = document.getElementsByTagName("profile");

                    for (int i = 0; i < nodeListProfiles.getLength(); ++i) {
                        nodeProfile = nodeListProfiles.item(i);
                        namedNodeMap = nodeProfile.getAttributes();

                        nodeDisplayName = namedNodeMap.getNamedItem("name");
                        nodeDescription = namedNodeMap.getNamedItem("description");

                        // getChildNodes also returns text nodes such as whitespace; the name
                        // checks below skip anything that is not a weekday or sync element.
                        NodeList nodeListWeekdays = nodeProfile.getChildNodes();

                        // A profile without a name or description attribute throws
                        // NullPointerException from getNodeValue, which propagates out of this
                        // method.
                        profileId = insertProfile(sqLiteDatabase, nodeDisplayName.getNodeValue(), nodeDescription.getNodeValue());

                        // A failed profile insert (-1) skips that profile's weekdays, but the loop
                        // goes on with the next profile.
                        if (profileId != -1 && nodeListWeekdays != null) {
                            for (int j = 0; j < nodeListWeekdays.getLength(); ++j) {
                                nodeWeekday = nodeListWeekdays.item(j);

                                if (weekdayIndices.containsKey(nodeWeekday.getNodeName())) {
                                    weekdayId = insertDay(sqLiteDatabase, profileId, (Integer) weekdayIndices.get(nodeWeekday.getNodeName()));
                                    NodeList nodeListTimes = nodeWeekday.getChildNodes();

                                    if (weekdayId != -1 && nodeListTimes != null) {
                                        for (int k = 0; k < nodeListTimes.getLength(); ++k) {
                                            nodeTime = nodeListTimes.item(k);

                                            if ("sync".equals(nodeTime.getNodeName())) {
                                                namedNodeMap = nodeTime.getAttributes();
                                                nodeBegin = namedNodeMap.getNamedItem("begin");
                                                nodeEnd = namedNodeMap.getNamedItem("end");
                                                nodeSyncMethod = namedNodeMap.getNamedItem("method");

                                                // The result of insertTime is not checked; begin and
                                                // end are stored as minutes since midnight.
                                                insertTime(sqLiteDatabase, weekdayId,
                                                        parseTimeOfDay(nodeBegin.getNodeValue()),
                                                        parseTimeOfDay(nodeEnd.getNodeValue()),
                                                        (Integer) syncMethodCodes.get(nodeSyncMethod.getNodeValue()));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The version is stored last, so an import that throws earlier leaves the
                    // stored version unchanged and the next call tries again.
                    EngineSettings.setSettingValue(sqLiteDatabase, "sync_profile_version", version);

                    if (!isInTransaction) {
                        // Reached only when nothing above threw, so the endTransaction below
                        // commits on success and rolls back otherwise.
                        sqLiteDatabase.setTransactionSuccessful();
                    }
                } finally {
                    if (!isInTransaction) {
                        sqLiteDatabase.endTransaction();
                    }
                }
            }
        }
    }
}
