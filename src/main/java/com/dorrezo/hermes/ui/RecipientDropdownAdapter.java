/*
 * Feeds a recipient auto-complete dropdown from three cursor sources merged in order. First come
 * contacts from the EasContactEmails filter URI matching the typed text, sorted by file_as, then
 * results from ContactAccessor, then the GAL search URI sorted by display name. Each source is
 * wrapped in its own cursor class before the merge. Rows are grouped by the label in column 3: a
 * row whose label differs from the previous one gets the layout with a header, and getItemViewType
 * reports the same split so recycled views keep the right layout. A chosen row becomes an address
 * string through AddressUtils.
 */
package com.dorrezo.hermes.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.ContactUris;
import com.dorrezo.hermes.util.AddressUtils;
import com.dorrezo.hermes.util.EasContactEmails;

public class RecipientDropdownAdapter extends ResourceCursorAdapter {
	public static final String className = RecipientDropdownAdapter.class.getName();

    /**
     * Projection for the local filtered query; position matters, since index 1 is read as the name
     * and index 2 as the email.
     */
    private static final String[] fileAsProjection = {
        "_id", 				// 0
        "file_as",		    // 1
        "email"		// 2
    };

    /**
     * Projection for the GAL query, laid out in the same order so the shared index-based reads
     * work for it too.
     */
    private static final String[] displayNameProjection = {
        "_id", 				// 0
        "display_name", 		// 1
        "email_address"		// 2
    };

    /**
     * Typed text from the last queryByName call, made on the background thread; read by
     * buildDisplayText and null until the first query.
     */
    private String filterText;

    private ContentResolver resolver;
    /**
     * Reused for every row's display text; bindView reads it right after buildDisplayText fills
     * it.
     */
    private StringBuffer textBuffer = new StringBuffer(64);
    LayoutInflater inflater;
    Context context;

    public RecipientDropdownAdapter(Context context, boolean autoRequery) {
	super(context, R.layout.recipient_dropdown_item, null, autoRequery);
	resolver = context.getContentResolver();
	inflater = LayoutInflater.from(context);
	this.context = context;
    }

    public RecipientDropdownAdapter(Context context) {
	super(context, R.layout.recipient_dropdown_item, null);
	resolver = context.getContentResolver();
	inflater = LayoutInflater.from(context);
	this.context = context;
    }

    /**
     * Formats the selected entry as an address.
     */
    @Override
    public final String convertToString(Cursor cursor) {
	// Column 1 holds the name; AddressUtils combines it with the email that buildDisplayText
	// returns.
	String address = cursor.getString(1);
	String result = AddressUtils.formatAddress(address, buildDisplayText(cursor));
	return result;
    }

    /**
     * Fills the text buffer with the e-mail address of the current row.
     */
    private String buildDisplayText(Cursor cursor) {
	// Emptied on each call so no text from an earlier row remains; an empty or null email leaves
	// it empty and an empty string is returned.
	textBuffer.delete(0, textBuffer.length());

        int filterLength = (filterText != null) ? filterText.length() : 0;

        String email = cursor.getString(2);
        if (!TextUtils.isEmpty(email)) {
            textBuffer.append(email);
            if (email.length() >= filterLength && filterLength != 0) {
                if (email.substring(0, filterLength - 1).equals(filterText)) {
                    // matched email address
                    return textBuffer.toString();
                }
            }
        }

	return textBuffer.toString();
    }

    /**
     * Merges the name matches and the directory matches with the GAL results.
     *
     * @see ResourceCursorAdapter#runQueryOnBackgroundThread(java.lang.CharSequence)
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor;
	// A FilterQueryProvider, when set, replaces all three sources.
	if (getFilterQueryProvider() != null) {
	    return getFilterQueryProvider().runQuery(constraint);
	}

	Cursor primary = queryByName(constraint);
	Cursor localC = new ContactNameCursor(this, primary);
	Cursor remote = queryDirectory(constraint);
	Cursor remoteC = new ContactEmailCursor(this, remote);
	
    // Local name matches come first, then ContactAccessor results; the GAL rows are appended after
    // both.
    Cursor merge1 = new MergeCursor(new Cursor[] {localC , remoteC});
    
	cursor = merge1;

	Cursor directoryC;
	Cursor directory = resolver.query(ContactUris.SEARCH_GAL_URI, displayNameProjection,
		null, null, "display_name COLLATE NOCASE ASC");
	directoryC = new DirectoryCursor(this, directory);

	return new MergeCursor(new Cursor[] {cursor, directoryC});
    }

    private Cursor queryByName(CharSequence constraint) {
		// A null constraint becomes an empty string, which is also kept in filterText for
		// buildDisplayText.
		filterText = (constraint == null) ? "" : constraint.toString();
	// The text is URI-encoded and appended as a path segment of the filter URI.
	Uri uri = Uri.withAppendedPath(EasContactEmails.filterUri, Uri.encode(filterText));
	return resolver.query(uri, fileAsProjection, null, null, "file_as COLLATE NOCASE ASC");
    }

    private Cursor queryDirectory(CharSequence constraint) {
    	return ContactAccessor.getInstance().query(resolver, constraint);
    }

    // implemented for separation into sections
    @Override
    public int getViewTypeCount() {
	return 2;
    }
    @Override
    public int getItemViewType(int position) {
	// Row 0 always gets type 0, the header layout; later rows get type 1 unless their group label
	// changes, mirroring the layout choice in newView.
	if (position != 0) {
	    Cursor cursor = getCursor();
	    cursor.moveToPosition(position);
	    if (!startsNewGroup(cursor, position)) {
		return 1;
	    }
	}
	return 0;

    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	int position = cursor.getPosition();
	// Same test as getItemViewType, so the inflated layout matches the view type used for
	// recycling.
	boolean topVisible = position == 0 || startsNewGroup(cursor, position);
	int layout;

	if (topVisible) {
	    layout = R.layout.contact_list_item_with_header;
	} else {
	    layout = R.layout.contact_list_item;
	}
	View view = inflater.inflate(layout, parent, false);

	if (topVisible) {
	    View headerView = view.findViewById(R.id.contacts_item_when_header);
	    // Only the header layout contains this view, so the header click listener is attached only
	    // to header rows.
	    headerView.setOnClickListener(new HeaderClickListener(this));
	}

	return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	TextView nameTextView = (TextView)view.findViewById(R.id.contact_item_name);
    	TextView addressTextView = (TextView)view.findViewById(R.id.contact_item_mail);
    	TextView headerTextView = (TextView) view.findViewById(R.id.contacts_item_when_header);

    	// Falls back to the platform's unknown-name string when column 1 is empty.
    	String firstField = cursor.getString(1);
    	if(!TextUtils.isEmpty(firstField))
    		nameTextView.setText(firstField);
    	else
    		nameTextView.setText(context.getText(android.R.string.unknownName));

    	// special string format
    	buildDisplayText(cursor);
    	String address = textBuffer.toString();
    	addressTextView.setText(address);

    	// headerTextView is null for the layout without a header, so only header rows get the
    	// group label from column 3.
    	if (headerTextView != null) {
    		String label = cursor.getString(3);
    		headerTextView.setText(label);
    	}
    }

    // implemented for separation into sections
    private boolean startsNewGroup(Cursor cursor, int position) {
    	// Example: rows 4 and 5 labelled A and B make row 5 start a new group. The cursor is moved
    	// back to position before returning, so callers can keep reading that row; position must
    	// be at least 1.
    	cursor.moveToPosition(position - 1);
    	String groupBefore = cursor.getString(3);
    	cursor.moveToPosition(position);
    	return !TextUtils.equals(groupBefore, cursor.getString(3));
    }
}
