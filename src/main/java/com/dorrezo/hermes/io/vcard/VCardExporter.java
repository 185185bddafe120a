package com.dorrezo.hermes.io.vcard;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

/**
 * Writes an eas_contacts row as a vCard 3.0 text.
 */
public class VCardExporter {

    private static final String[][] PHONES = {
        { "work_phone", "WORK,VOICE" }, { "work2_phone", "WORK,VOICE" }, { "company_main_phone", "WORK,PREF" },
        { "work_fax", "WORK,FAX" }, { "home_phone", "HOME,VOICE" }, { "home2_phone", "HOME,VOICE" },
        { "home_fax", "HOME,FAX" }, { "mobile_phone", "CELL" }, { "car_phone", "CAR" }, { "radio_phone", "VOICE" },
        { "pager", "PAGER" }, { "mms", "MSG" }, { "assistant_phone", "VOICE" }
    };

    private static final String[][] ADDRESSES = {
        { "work", "WORK" }, { "home", "HOME" }, { "other", "POSTAL" }
    };

    /** "<file_as>.vcf" of the contact (characters not allowed in file names become '_'); null without a row. */
    public static String buildFileName(Cursor c) {
        if (c.isBeforeFirst() && !c.moveToFirst()) {
            return null;
        }
        String name = value(c, "file_as");
        if (TextUtils.isEmpty(name)) {
            name = join(" ", value(c, "first_name"), value(c, "last_name"));
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".vcf";
    }

    /** The vCard of the row the cursor stands on. */
    public static String buildVCard(Cursor c) {
        StringBuilder sb = new StringBuilder();
        line(sb, "BEGIN", "VCARD");
        line(sb, "VERSION", "3.0");
        line(sb, "N", join(";", escape(value(c, "last_name")), escape(value(c, "first_name")),
                escape(value(c, "middle_name")), escape(value(c, "title")), escape(value(c, "suffix"))));
        String fn = value(c, "file_as");
        if (TextUtils.isEmpty(fn)) {
            fn = join(" ", value(c, "first_name"), value(c, "middle_name"), value(c, "last_name")).trim();
        }
        line(sb, "FN", escape(fn));
        property(sb, "NICKNAME", value(c, "nick_name"));
        if (!TextUtils.isEmpty(value(c, "company")) || !TextUtils.isEmpty(value(c, "department"))) {
            line(sb, "ORG", join(";", escape(value(c, "company")), escape(value(c, "department"))));
        }
        property(sb, "TITLE", value(c, "job_title"));
        for (String[] phone : PHONES) {
            property(sb, "TEL;TYPE=" + phone[1], value(c, phone[0]));
        }
        for (int i = 1; i <= 3; i++) {
            property(sb, "EMAIL;TYPE=INTERNET", value(c, "email" + i));
        }
        for (String[] address : ADDRESSES) {
            String street = value(c, address[0] + "_street");
            String city = value(c, address[0] + "_city");
            String state = value(c, address[0] + "_state");
            String postal = value(c, address[0] + "_postal_code");
            String country = value(c, address[0] + "_country");
            if (!TextUtils.isEmpty(street) || !TextUtils.isEmpty(city) || !TextUtils.isEmpty(state)
                    || !TextUtils.isEmpty(postal) || !TextUtils.isEmpty(country)) {
                line(sb, "ADR;TYPE=" + address[1], join(";", "", "", escape(street), escape(city), escape(state),
                        escape(postal), escape(country)));
            }
        }
        property(sb, "URL", value(c, "web_page"));
        property(sb, "BDAY", value(c, "birthday"));
        property(sb, "X-ANNIVERSARY", value(c, "anniversary"));
        property(sb, "X-ASSISTANT", value(c, "assistant_name"));
        property(sb, "X-MANAGER", value(c, "manager_name"));
        property(sb, "X-SPOUSE", value(c, "spouse"));
        for (int i = 0; i < 3; i++) {
            property(sb, "IMPP", value(c, i == 0 ? "im_address" : "im_address" + (i + 1)));
        }
        String categories = value(c, "categories");
        if (!TextUtils.isEmpty(categories)) {
            String[] parts = categories.split("\n");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = escape(parts[i]);
            }
            line(sb, "CATEGORIES", TextUtils.join(",", parts));
        }
        property(sb, "NOTE", value(c, "body"));
        int picture = c.getColumnIndex("picture");
        if (picture >= 0 && !c.isNull(picture)) {
            byte[] data = c.getBlob(picture);
            if (data != null && data.length > 0) {
                line(sb, "PHOTO;ENCODING=b", Base64.encodeToString(data, Base64.NO_WRAP));
            }
        }
        sb.append("END:VCARD");
        return sb.toString();
    }

    private static String value(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return (index < 0 || c.isNull(index)) ? null : c.getString(index);
    }

    private static void property(StringBuilder sb, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            line(sb, name, escape(value));
        }
    }

    private static void line(StringBuilder sb, String name, String value) {
        sb.append(name).append(':').append(value).append("\r\n");
    }

    /** Backslash, comma, semicolon and line breaks escaped as vCard 3.0 wants. */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }

    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            if (parts[i] != null) {
                sb.append(parts[i]);
            }
        }
        return sb.toString();
    }
}
