package com.dorrezo.hermes.ui.contacts;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ContactCopyState;
import com.dorrezo.hermes.ui.common.LockActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Shows the vCard file named by the file_name extra (a path) and offers to copy it to the phone's
 * contacts. The card is read into eas_contacts column names, the reverse of io.vcard.VCardExporter.
 */
public class VCardViewActivity extends LockActivity {

    /** The card's fields under eas_contacts column names; read by ContactsCopyDialogListener. */
    public ContentValues contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vcard_view);

        String fileName = getIntent().getStringExtra("file_name");
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(fileName));
            contact = parse(IOUtils.toString(in, "UTF-8"));
        } catch (IOException e) {
            Toast.makeText(this, R.string.vcard_read_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        } finally {
            IOUtils.closeQuietly(in);
        }

        String name = contact.getAsString("file_as");
        ((TextView) findViewById(R.id.vcard_name)).setText(TextUtils.isEmpty(name) ? getString(R.string.no_title_label) : name);
        StringBuilder details = new StringBuilder();
        for (Map.Entry<String, Object> field : contact.valueSet()) {
            if (!"file_as".equals(field.getKey())) {
                details.append(field.getKey().replace('_', ' ')).append(": ").append(field.getValue()).append('\n');
            }
        }
        ((TextView) findViewById(R.id.vcard_details)).setText(details.toString().trim());
        ((Button) findViewById(R.id.vcard_copy)).setOnClickListener(new ContactCopyState(this));
    }

    /** Reads one vCard (2.1 or 3.0) into eas_contacts columns. */
    static ContentValues parse(String text) {
        ContentValues values = new ContentValues();
        // unfold continuation lines
        String[] lines = text.replace("\r\n", "\n").replace("\n ", "").replace("\n\t", "").split("\n");
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            String property = head[0].toUpperCase();
            int dot = property.indexOf('.');
            if (dot >= 0) {
                property = property.substring(dot + 1);
            }
            String type = line.substring(0, colon).toUpperCase();
            String value = line.substring(colon + 1);
            String[] parts = value.split("(?<!\\\\);", -1);
            if (property.equals("N")) {
                put(values, "last_name", part(parts, 0));
                put(values, "first_name", part(parts, 1));
                put(values, "middle_name", part(parts, 2));
                put(values, "title", part(parts, 3));
                put(values, "suffix", part(parts, 4));
            } else if (property.equals("FN")) {
                put(values, "file_as", unescape(value));
            } else if (property.equals("NICKNAME")) {
                put(values, "nick_name", unescape(value));
            } else if (property.equals("ORG")) {
                put(values, "company", part(parts, 0));
                put(values, "department", part(parts, 1));
            } else if (property.equals("TITLE")) {
                put(values, "job_title", unescape(value));
            } else if (property.equals("TEL")) {
                String column;
                if (type.contains("CELL")) {
                    column = "mobile_phone";
                } else if (type.contains("FAX")) {
                    column = type.contains("HOME") ? "home_fax" : "work_fax";
                } else if (type.contains("PAGER")) {
                    column = "pager";
                } else if (type.contains("CAR")) {
                    column = "car_phone";
                } else if (type.contains("HOME")) {
                    column = values.containsKey("home_phone") ? "home2_phone" : "home_phone";
                } else {
                    column = values.containsKey("work_phone") ? "work2_phone" : "work_phone";
                }
                put(values, column, unescape(value));
            } else if (property.equals("EMAIL")) {
                for (int i = 1; i <= 3; i++) {
                    if (!values.containsKey("email" + i)) {
                        put(values, "email" + i, unescape(value));
                        break;
                    }
                }
            } else if (property.equals("ADR")) {
                String prefix = type.contains("WORK") ? "work" : type.contains("HOME") ? "home" : "other";
                put(values, prefix + "_street", part(parts, 2));
                put(values, prefix + "_city", part(parts, 3));
                put(values, prefix + "_state", part(parts, 4));
                put(values, prefix + "_postal_code", part(parts, 5));
                put(values, prefix + "_country", part(parts, 6));
            } else if (property.equals("URL")) {
                put(values, "web_page", unescape(value));
            } else if (property.equals("BDAY")) {
                put(values, "birthday", unescape(value));
            } else if (property.equals("NOTE")) {
                put(values, "body", unescape(value));
            }
        }
        if (!values.containsKey("file_as")) {
            String first = values.getAsString("first_name");
            String last = values.getAsString("last_name");
            put(values, "file_as", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
        }
        return values;
    }

    private static String part(String[] parts, int index) {
        return index < parts.length ? unescape(parts[index]) : null;
    }

    private static void put(ContentValues values, String column, String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put(column, value);
        }
    }

    private static String unescape(String value) {
        return value.replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",").replace("\\;", ";")
                .replace("\\\\", "\\");
    }
}
