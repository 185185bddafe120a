/*
 * Turns sync data held in ContentValues into ContentProviderOperations for the Android contacts
 * provider and appends them to a shared CommandQueue. The target is either a raw contact created
 * in the same batch or one that already has a row id. The constructor chosen fixes the mode: the
 * new-contact path queues the RawContacts insert first, and each later data-row insert
 * back-references its batch position, while the existing path writes the known id into each
 * insert. The put methods clear one scratch ContentValues, copy mapped keys into it, may queue a
 * delete of the old rows of that kind, then insert. The update methods fill the same scratch set,
 * queue an update on a given URI and return a distinct power of two.
 */
package com.dorrezo.hermes.providers.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.dorrezo.hermes.R;

public class ContactOperationBuilder {
	/**
	 * Shared queue that receives every built operation; this class only appends to it and reads
	 * its size.
	 */
	private final CommandQueue batch;
    private String defaultStatus;
	/**
	 * Decides in queueInsert whether RAW_CONTACT_ID comes from a back reference to rawContactIndex
	 * or from rawContactId.
	 */
	private boolean isNewContact;
    /**
     * Position of the RawContacts insert inside batch, used as the back-reference target for every
     * data-row insert of a new contact.
     */
    private int rawContactIndex;
	/**
	 * Existing raw contact row id; it stays 0 for a new contact, which is why the delete guards
	 * below test rawContactId > 0.
	 */
	private long rawContactId;
    private int insertIndex = 0;
    private int updateIndex = 0;
    /**
     * Scratch row reused by every put and update method; each one clears it first, so its contents
     * only matter until the next queue call.
     */
    private final ContentValues values = new ContentValues();
    /**
     * True until the first helper-queued operation, which is the only one the helpers build with
     * withYieldAllowed(true).
     */
    private boolean firstOperation = true;
    private ContentProviderOperation.Builder operationBuilder;

    /**
     * Setup shared by both modes; the context is read only for the status string here.
     */
    public ContactOperationBuilder(Context context, CommandQueue contactBatch ){
        batch = contactBatch;
        defaultStatus = context.getString(R.string.status_unknown);
    } 
    
    /**
     * Factory for the new-contact mode; the five-argument constructor it calls queues the raw
     * contact insert at once.
     */
    public static ContactOperationBuilder forNewRawContact( Context context, String sId, String eSync, String accountName, CommandQueue contactBatch) {
        ContactOperationBuilder builder = new ContactOperationBuilder( context, sId, eSync, accountName, contactBatch);
    	return builder;
    }
    /**
     * Factory for the existing-contact mode; nothing is queued until a put or update method runs.
     */
    public static ContactOperationBuilder forRawContact( Context context, long rawContactId, CommandQueue contactBatch ) {
        ContactOperationBuilder builder = new ContactOperationBuilder( context, rawContactId, contactBatch);
    	return builder;
    }
    
    //This is if we are adding a new raw contact
    public ContactOperationBuilder( Context context, String sId, String eSync, String accountName, CommandQueue contactBatch) {
        this(context, contactBatch);
        
        // Read before the add, so it is the index the raw contact insert will hold if add appends
        // to the end. Inserts queued later back-reference this slot to pick up the new _ID.
        rawContactIndex = batch.size();
        isNewContact = true;
        
        values.put( RawContacts.SOURCE_ID, sId);
        values.put( RawContacts.SYNC4, eSync);
        values.put( RawContacts.ACCOUNT_TYPE, "com.dorrezo.hermes");  //Tell the android contact list this account belong to us
        values.put( RawContacts.ACCOUNT_NAME, accountName);
        // This insert is built with yield allowed directly and firstOperation stays true, so the
        // first data operation queued after it is also marked yieldable.
        operationBuilder = yieldingInsertBuilder(RawContacts.CONTENT_URI, true)
                .withValues(values);

        batch.add( operationBuilder.build());
    }
    
    //If we are updating a contact that is already got a raw contact id
    public ContactOperationBuilder( Context context, long rawContactId, CommandQueue contactBatch) {
        this( context, contactBatch);
        isNewContact = false;
        this.rawContactId = rawContactId;
    }
    
    /**
     * Copies nick_name into DATA1. If anything was copied, it may queue a delete of the contact's
     * existing nickname rows and then queues one insert with TYPE_DEFAULT. Returns whether that
     * insert was queued.
     */
    public boolean putNickname( ContentValues cv, boolean wasDelete ) {
    	boolean putted = false;
    	
    	values.clear();
    	
        FieldMapper.copy(values, cv, ContactsContract.Data.DATA1, "nick_name");

        if (values.size() > 0) {
            values.put(ContactsContract.Data.DATA2, CommonDataKinds.Nickname.TYPE_DEFAULT);
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
            // For a new contact rawContactId is 0, so no delete is queued and only the insert goes
            // out.
            if ( wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), CommonDataKinds.Nickname.CONTENT_ITEM_TYPE});
            }
            queueInsert();
            putted = true;
        }
    	
    	return putted;
    }
    
    /**
     * Only a non-empty byte array under picture produces a row; a missing key, a null value or a
     * zero-length array returns false with nothing queued.
     */
    public boolean putPhoto( ContentValues cv, boolean wasDelete) {
    	boolean putted = false;
        byte[] bytePhoto = null;

        values.clear();

        if (cv.containsKey("picture")) {
            bytePhoto = cv.getAsByteArray("picture");
            if (bytePhoto != null && bytePhoto.length != 0) {                
                values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                values.put(Photo.PHOTO, bytePhoto);
                // The delete is queued ahead of the insert, and batch operations run in order, so
                // the old photo row is removed and the new one survives.
                if ( wasDelete ) {
                	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
                	        new String[] {String.valueOf(rawContactId), CommonDataKinds.Photo.CONTENT_ITEM_TYPE});
                }
                queueInsert();
                putted = true;            	            	
            }            
        }
    	return putted;
    }
    
    /**
     * Same delete-then-insert pattern as putNickname, with web_page stored as a work website.
     */
    public boolean putWebsite( ContentValues cv, boolean wasDelete ) {    	
    	boolean putted = false;
    	
    	values.clear();

        FieldMapper.copy(values, cv, ContactsContract.Data.DATA1, "web_page");

        if (values.size() > 0) {
            values.put(ContactsContract.Data.DATA2, CommonDataKinds.Website.TYPE_WORK);
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            if ( wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), CommonDataKinds.Website.CONTENT_ITEM_TYPE});
            }
            queueInsert();
            putted = true;
        }
    	
    	return putted;
    }
    
    /**
     * @return true if cv has content in it to be saved
     */
    public boolean putNote( ContentValues cv, boolean wasDelete ) {
    	boolean haveValueToSave = false;
    	values.clear();

        FieldMapper.copy(values, cv, ContactsContract.Data.DATA1, "body");
        // A null here means body was absent or not copied, and the method returns false before
        // anything is queued.
        String noteStr = values.getAsString(ContactsContract.Data.DATA1);
        if ( noteStr != null ) {
        	// Windows line endings are normalised; a body that is then exactly one newline, such
        	// as a bare CRLF, counts as empty and is not saved.
        	String nStr = noteStr.replace("\r\n", "\n");
        	if ( !nStr.equals("\n") ) {
        		values.put(ContactsContract.Data.DATA1, nStr);
        	} else {
        		return haveValueToSave;        		
        	}
        } else {
        	return haveValueToSave;
        }

        // values still holds DATA1 at this point, so this test always passes once the note
        // survives the checks above.
        if (values.size() > 0) {
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            if ( wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), CommonDataKinds.Note.CONTENT_ITEM_TYPE});
            }
            queueInsert();
            haveValueToSave = true;
        }
    	
    	return haveValueToSave;
    }
    
    /**
     * Queues one Relation row of the given type for a non-empty name and returns 1, or returns 0
     * with nothing queued. index is the number of rows the caller has already inserted in this
     * group.
     */
    public int putRelation( String assistantName, int type, boolean wasDelete, int index ) {
    	int numItemInserted = 0;

        values.clear();

        if (TextUtils.isEmpty(assistantName)) {
            return numItemInserted;
        }

        values.put(Relation.NAME, assistantName);
        values.put(Relation.TYPE, type);

        if (values.size() > 0) {
            values.put(Data.MIMETYPE, CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
            // Only the first relation inserted in a pass deletes the old ones, so the delete comes
            // before all new rows and later inserts of the same pass are not wiped. Example: with
            // assistant empty and manager set, the manager call sees index 0, deletes and inserts,
            // and the spouse call then sees index 1.
            if ( index == 0 && wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), CommonDataKinds.Relation.CONTENT_ITEM_TYPE});
            }
            queueInsert();
            numItemInserted++;
        }
    	
    	return numItemInserted;
    }
    
    /**
     * @return true if cv has content in it to be saved
     */
    public boolean putRelationships( ContentValues cv, boolean wasDelete ) {
    	int index = 0;
    	boolean haveValueToSave = false;

        values.clear();

        // Each call's result is added before the next call, so index counts the rows inserted so
        // far and lets only one delete through.
        index += putRelation(cv.getAsString("assistant_name"), Relation.TYPE_ASSISTANT, wasDelete, index );
        index += putRelation(cv.getAsString("manager_name"), Relation.TYPE_MANAGER, wasDelete, index );  
        index += putRelation(cv.getAsString("spouse"), Relation.TYPE_SPOUSE, wasDelete, index );    
        
        if ( index > 0 ) haveValueToSave = true;

    	return haveValueToSave;
    }
    
    /**
     * @return true if cv has content in it to be saved
     */
    public boolean putOrganization( ContentValues cv, boolean wasDelete) {
    	boolean haveValueToSave = false;

        values.clear();

        // All four keys land on one Organization row of TYPE_WORK; copying any one of them is
        // enough to queue the row.
        FieldMapper.copy(values, cv, ContactsContract.Data.DATA1, "company");
        FieldMapper.copy(values, cv, ContactsContract.Data.DATA4, "job_title");
        FieldMapper.copy(values, cv, ContactsContract.Data.DATA8, "yomi_company");
        FieldMapper.copy(values, cv, ContactsContract.Data.DATA9, "office_location");

        if (values.size() > 0) {

            values.put(ContactsContract.Data.DATA2, CommonDataKinds.Organization.TYPE_WORK);
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            if ( wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), CommonDataKinds.Organization.CONTENT_ITEM_TYPE});
            }           
            queueInsert(); 
            haveValueToSave = true;
        }

    	return haveValueToSave;
    }
    
	/**
	 * Mirror of putRelation for IM addresses: returns 1 after queuing a row of the given type, or
	 * 0 for an empty address.
	 */
	private int putImAddress( String imAddress, int type, boolean wasDelete, int index ) {
    	int numItemInserted = 0;

        values.clear();

        if (TextUtils.isEmpty(imAddress)) {
            return numItemInserted;
        }
        values.put(Im.DATA, imAddress);
        values.put(Im.TYPE, type);

        if (values.size() > 0) {

            values.put(Data.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE);
            if ( index == 0 && wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), CommonDataKinds.Im.CONTENT_ITEM_TYPE});
            }
            queueInsert();
            numItemInserted++;
        }
    	
    	return numItemInserted;
    }
    
    /**
     * @return true if cv has content in it to be saved
     */
    public boolean putImAddresses( ContentValues cv, boolean wasDelete ) {
    	int index = 0;
    	boolean haveValueToSave = false;

        values.clear();

        // Call order fixes the type: im_address is home, im_address2 work and im_address3 other.
        // The first non-empty one triggers the delete.
        index += putImAddress(cv.getAsString("im_address"), Im.TYPE_HOME, wasDelete, index );
        index += putImAddress(cv.getAsString("im_address2"), Im.TYPE_WORK, wasDelete, index );  
        index += putImAddress(cv.getAsString("im_address3"), Im.TYPE_OTHER, wasDelete, index );
        
        if ( index > 0 ) haveValueToSave = true;

    	return haveValueToSave;   	
    }
    
    /**
     * @return true if cv has content in it to be saved.
     */    
    public boolean putHomeAddress( ContentValues cv, boolean wasDelete ) {
    	boolean haveValueToSave = false;

        values.clear();

        // Any of the five home_* keys creates one StructuredPostal row of TYPE_HOME.
        FieldMapper.copy(values, cv, StructuredPostal.CITY, "home_city");
        FieldMapper.copy(values, cv, StructuredPostal.STREET, "home_street");
        FieldMapper.copy(values, cv, StructuredPostal.COUNTRY, "home_country");
        FieldMapper.copy(values, cv, StructuredPostal.POSTCODE, "home_postal_code");
        FieldMapper.copy(values, cv, StructuredPostal.REGION, "home_state");

        if (values.size() > 0) {
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
            // The delete also filters on TYPE_HOME, so the contact's work and other addresses stay
            // untouched when only the home address is rewritten.
            if ( wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " +  Data.MIMETYPE + "=? and " + StructuredPostal.TYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, String.valueOf(StructuredPostal.TYPE_HOME)});
            }           
            queueInsert();
        	haveValueToSave = true;	        	
        }
        

    	return haveValueToSave;  	
    }
    
    /**
     * Same as putHomeAddress but reads the work_* keys and uses TYPE_WORK; its delete removes only
     * work-type postal rows.
     */
    public boolean putWorkAddress(ContentValues cv, boolean wasDelete ) {
    	boolean haveValueToSave = false;

        values.clear();

        FieldMapper.copy(values, cv, StructuredPostal.CITY, "work_city");
        FieldMapper.copy(values, cv, StructuredPostal.STREET, "work_street");
        FieldMapper.copy(values, cv, StructuredPostal.COUNTRY, "work_country");
        FieldMapper.copy(values, cv, StructuredPostal.POSTCODE, "work_postal_code");
        FieldMapper.copy(values, cv, StructuredPostal.REGION, "work_state");

        if (values.size() > 0) {
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
            if ( wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " +  Data.MIMETYPE + "=? and " + StructuredPostal.TYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, String.valueOf(StructuredPostal.TYPE_WORK)});
            }           
            queueInsert();
            haveValueToSave = true;
        }

    	return haveValueToSave;    	
    }
    
    /**
     * Same pattern for the other_* keys and TYPE_OTHER, with the delete limited to other-type
     * postal rows.
     */
    public boolean putOtherAddress( ContentValues cv, boolean wasDelete ) {
    	boolean haveValueToSave = false;

        values.clear();

        FieldMapper.copy(values, cv, StructuredPostal.CITY, "other_city");
        FieldMapper.copy(values, cv, StructuredPostal.STREET, "other_street");
        FieldMapper.copy(values, cv, StructuredPostal.COUNTRY, "other_country");
        FieldMapper.copy(values, cv, StructuredPostal.POSTCODE, "other_postal_code");
        FieldMapper.copy(values, cv, StructuredPostal.REGION, "other_state");

        if (values.size() > 0) {

            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER);
            if ( wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " +  Data.MIMETYPE + "=? and " + StructuredPostal.TYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, String.valueOf(StructuredPostal.TYPE_OTHER)});
            }           
            queueInsert();
            haveValueToSave = true;
        }

    	return haveValueToSave;
    }

    /**
     * Writes DELETED = 1 on the raw contact row. It queues nothing for a new contact, because
     * rawContactId is still 0 there.
     */
    public void markDeleted() {
    	values.clear();
        values.put(RawContacts.DELETED, 1);
        if ( values.size() > 0 && rawContactId > 0) {
        	queueUpdate(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId));
        }
    }
    
    /**
     * Queues an update of rawRef with whatever name columns FieldMapper.copy places in values from
     * cv and c. No update is queued when it places none. The result is always 1024, the name bit
     * among the update methods' distinct powers of two.
     */
    public int updateName( Uri rawRef, ContentValues cv, Cursor c ) {
    	values.clear();
        FieldMapper.copy(values, cv, c, StructuredName.GIVEN_NAME, "first_name");
        FieldMapper.copy(values, cv, c, StructuredName.FAMILY_NAME, "last_name");
        FieldMapper.copy(values, cv, c, StructuredName.MIDDLE_NAME, "middle_name");
        FieldMapper.copy(values, cv, c, StructuredName.SUFFIX, "suffix");
        FieldMapper.copy(values, cv, c, StructuredName.PHONETIC_GIVEN_NAME, "yomi_first_name");
        FieldMapper.copy(values, cv, c, StructuredName.PHONETIC_FAMILY_NAME, "yomi_last_name");
        FieldMapper.copy(values, cv, c, StructuredName.PREFIX, "title");// the prefix column holds the title
        FieldMapper.copy(values, cv, c, StructuredName.DISPLAY_NAME, "file_as");
        if ( values.size() > 0 ) {
        	// Unlike inserts, the update adds neither RAW_CONTACT_ID nor MIMETYPE; the row is
        	// chosen by rawRef alone.
        	queueUpdate(rawRef);
        }

        return 1024;
    }
    
    /**
     * Inserts one StructuredName row built from up to eight name keys and returns this for
     * chaining. No delete is queued here, whatever the value of wasDelete.
     */
    public ContactOperationBuilder putName( ContentValues cv, boolean wasDelete ) {

        values.clear();
        FieldMapper.copy(values, cv, StructuredName.GIVEN_NAME, "first_name");
        FieldMapper.copy(values, cv, StructuredName.FAMILY_NAME, "last_name");
        FieldMapper.copy(values, cv, StructuredName.MIDDLE_NAME, "middle_name");
        FieldMapper.copy(values, cv, StructuredName.SUFFIX, "suffix");
        FieldMapper.copy(values, cv, StructuredName.PHONETIC_GIVEN_NAME, "yomi_first_name");
        FieldMapper.copy(values, cv, StructuredName.PHONETIC_FAMILY_NAME, "yomi_last_name");
        FieldMapper.copy(values, cv, StructuredName.PREFIX, "title");// the prefix column holds the title
        FieldMapper.copy(values, cv, StructuredName.DISPLAY_NAME, "file_as");
        if (values.size() > 0) {
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            queueInsert();
        } 

        return this;
    }
    
    public int putEmail( String email, int type, boolean wasDelete, int index ) {
    	int numItemInserted = 0;

        values.clear();

        if (!TextUtils.isEmpty(email)) {
            String address;
            String displayName;
            Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(email);
            // Non-empty text that yields no token still queues a row, with an empty address and
            // display name.
            if (tokens.length == 0) {
                address = "";
                displayName = "";
            } else {
                Rfc822Token token = tokens[0];
                address = token.getAddress();
                displayName = token.getName();
            }

            values.put(ContactsContract.Data.DATA4, displayName);
            values.put(ContactsContract.Data.DATA1, address);
            values.put(ContactsContract.Data.DATA2, type);
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            // Delete gating matches putRelation: only the first email inserted in a putEmails pass
            // clears the contact's old email rows.
            if ( index == 0 && wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), CommonDataKinds.Email.CONTENT_ITEM_TYPE});
            }
            queueInsert();
            numItemInserted++;
        }
    	return numItemInserted;
    }
    
    /**
     * insert all emails that are not empty.
     * return true if values added.
     */    
    public boolean putEmails( ContentValues cv, boolean wasDelete )  {
    	
    	int index = 0;
    	boolean haveValueToSave = false;
    	
    	// email1, email2 and email3 map to the home, work and other types, in that order.
    	index += putEmail(cv.getAsString("email1"), Email.TYPE_HOME, wasDelete, index);
    	index += putEmail(cv.getAsString("email2"), Email.TYPE_WORK, wasDelete, index);
    	index += putEmail(cv.getAsString("email3"), Email.TYPE_OTHER, wasDelete, index );
    	
    	if ( index > 0 ) haveValueToSave = true ;

    	return haveValueToSave;    	
   }
    
    /**
     * Queues one Phone row for a non-empty number and returns 1, otherwise 0. The delete of old
     * phone rows is tied to index 0, as in putEmail.
     */
    public int putPhone( String phone, int type, boolean wasDelete, int index ) {
    	int numItemInserted = 0;

        values.clear();

        if (TextUtils.isEmpty(phone)) {
            return numItemInserted;
        }

        values.put(ContactsContract.Data.DATA1, phone);
        values.put(ContactsContract.Data.DATA2, type);
        values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        if ( index == 0 && wasDelete && rawContactId > 0) {
        	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
        	        new String[] {String.valueOf(rawContactId), CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
        }
        queueInsert();
        numItemInserted++;
    	
    	return numItemInserted;
    }
    
    /**
     * insert all phone that are not empty.
     * return true if values added.
     */    
    public boolean putPhones( ContentValues cv, boolean wasDelete ) {
    	int index = 0;
    	boolean haveValueToSave = false;
    	
    	// Thirteen keys are tried in this fixed order, and several share a type: work_phone and
    	// work2_phone both become TYPE_WORK, and home_phone and home2_phone both become TYPE_HOME.
    	// Example: with only mobile_phone and pager set, the pass queues a delete and two inserts
    	// and returns true.
    	index += putPhone(cv.getAsString("mms"),Phone.TYPE_MMS, wasDelete, index );
    	index += putPhone(cv.getAsString("work_fax"),Phone.TYPE_FAX_WORK, wasDelete, index );
    	index += putPhone(cv.getAsString("work_phone"),Phone.TYPE_WORK, wasDelete, index );
    	index += putPhone(cv.getAsString("work2_phone"),Phone.TYPE_WORK, wasDelete, index );
    	index += putPhone(cv.getAsString("company_main_phone"),Phone.TYPE_COMPANY_MAIN, wasDelete, index );
    	index += putPhone(cv.getAsString("home_fax"),Phone.TYPE_FAX_HOME, wasDelete, index );
    	index += putPhone(cv.getAsString("home_phone"),Phone.TYPE_HOME, wasDelete, index );
    	index += putPhone(cv.getAsString("home2_phone"),Phone.TYPE_HOME, wasDelete, index );
    	index += putPhone(cv.getAsString("mobile_phone"),Phone.TYPE_MOBILE, wasDelete, index );
    	index += putPhone(cv.getAsString("car_phone"),Phone.TYPE_CAR, wasDelete, index );
    	index += putPhone(cv.getAsString("radio_phone"),Phone.TYPE_RADIO, wasDelete, index );
    	index += putPhone(cv.getAsString("pager"),Phone.TYPE_PAGER, wasDelete, index );
    	index += putPhone(cv.getAsString("assistant_phone"),Phone.TYPE_ASSISTANT, wasDelete, index );
    	
    	if ( index > 0 ) haveValueToSave = true ;

    	return haveValueToSave;    	
   }
    
    /**
     * put operationBuilder that is in build mode to the list of operations
     * after this is called, reuse of operationBuilder will have unknown result
     */
    private void queueInsert() {
    	// Existing contacts get the real id written into values. A new contact's id is unknown
    	// until the batch runs, so the back reference below supplies it instead.
    	if ( !isNewContact ) values.put(Data.RAW_CONTACT_ID, rawContactId );
    	// The yield flag is true only while firstOperation is still set.
    	operationBuilder = yieldingInsertBuilder(withSyncAdapterFlag(Data.CONTENT_URI), firstOperation);
    	operationBuilder.withValues(values);
    	if ( isNewContact ) {
    		// When the batch is applied, the provider puts the id returned by the operation at
    		// rawContactIndex into RAW_CONTACT_ID, so that insert must sit earlier in the same
    		// batch.
    		operationBuilder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex);    		
    	}
    	// Cleared after queuing, so every later insert, update or delete from this builder is
    	// built with yield disallowed.
    	firstOperation = false;
    	batch.add( operationBuilder.build() );
    }

    /**
     * put operationBuilder that is in build mode to the list of operations
     * after this is called, reuse of operationBuilder will have unknown result
     */
    private void queueUpdate( Uri uri ) {
        // withValues reads values here, so the caller must fill the scratch set just before
        // calling.
        operationBuilder = yieldingUpdateBuilder(uri, firstOperation);
        operationBuilder.withValues(values);
        firstOperation = false;

        batch.add(operationBuilder.build());
    }
    
    private void queueDelete ( Uri uri, String where, String[] selArgs ) {
    	// Deletes use only the selection and leave values as they are, so the row data the caller
    	// prepared survives for the insert that follows.
    	operationBuilder = yieldingDeleteBuilder(uri, firstOperation);
    	operationBuilder.withSelection(where, selArgs);
    	firstOperation = false;
    	
    	batch.add(operationBuilder.build());
    }
    
    /**
     * The yielding variants tag the URI as sync-adapter traffic and set the yield flag, while the
     * plain variants below use the URI unchanged.
     */
    public static ContentProviderOperation.Builder yieldingInsertBuilder(Uri uri, boolean yieldAllowed) {
        return ContentProviderOperation.newInsert(withSyncAdapterFlag(uri))
                .withYieldAllowed(yieldAllowed);
    }    
    
    public static ContentProviderOperation.Builder yieldingUpdateBuilder(Uri uri, boolean yieldAllowed) {
        return ContentProviderOperation.newUpdate(withSyncAdapterFlag(uri))
                .withYieldAllowed(yieldAllowed);
    }

    public static ContentProviderOperation.Builder yieldingDeleteBuilder(Uri uri, boolean yieldAllowed) {
        return ContentProviderOperation.newDelete(withSyncAdapterFlag(uri))
                .withYieldAllowed(yieldAllowed);
    }
        
    /**
     * Plain builder: no sync-adapter parameter is added and no yield flag is set.
     */
    public static ContentProviderOperation.Builder insertBuilder(Uri uri) {
        return ContentProviderOperation.newInsert(uri);
    }    
    
    public static ContentProviderOperation.Builder updateBuilder(Uri uri) {
        return ContentProviderOperation.newUpdate(uri);
    }

    public static ContentProviderOperation.Builder deleteBuilder(Uri uri) {
        return ContentProviderOperation.newDelete(uri);
    }    
    
    // marks the uri as called by a sync adapter
    private static Uri withSyncAdapterFlag(Uri uri) {
        // With CALLER_IS_SYNCADAPTER set to true, the contacts provider treats the write as coming
        // from the account's sync adapter, so it does not mark the touched rows dirty for upload.
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    /**
     * @return true if cv has content in it to be saved.
     */
    public boolean putBirthday( ContentValues cv, boolean wasDelete) {
    	boolean haveValueToSave = false;

        values.clear();
        // The birthday value goes to Event.START_DATE on an Event row of TYPE_BIRTHDAY.
        FieldMapper.copy(values, cv, Event.START_DATE, "birthday");

        if (values.size() > 0) {
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE);
            values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
            
            // The delete selects every Event row of the contact, not only birthdays, before the
            // new birthday is inserted.
            if ( wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), CommonDataKinds.Event.CONTENT_ITEM_TYPE});
            }            
            queueInsert();
        	haveValueToSave = true;
        }

    	return haveValueToSave;
    }
           
    public boolean putAnniversary( ContentValues cv, boolean wasDelete) {

    	boolean haveValueToSave = false;

        values.clear();
        
        // The anniversary is stored in DATA2 of a row with the custom eas_personal MIME type
        // rather than as an Event row, and the delete matches that same type.
        FieldMapper.copy(values, cv, Data.DATA2, "anniversary");
        if (values.size() > 0) {
            values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/eas_personal");            

            if ( wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), "vnd.android.cursor.item/eas_personal"});
            }            
            queueInsert();
            
        	haveValueToSave = true;
        }
        
    	return haveValueToSave;
    }
    
    public boolean putBusinessInfo( ContentValues cv, boolean wasDelete ) {
    	boolean haveValueToSave = false;

    	values.clear();
    	
        // Three business keys share one eas_business row in DATA6 to DATA8; the row is written
        // when any of them is copied.
        FieldMapper.copy(values, cv, Data.DATA6, "customer_id");
        FieldMapper.copy(values, cv, Data.DATA7, "government_id");
        FieldMapper.copy(values, cv, Data.DATA8, "account_name");
        
        if (values.size() > 0) {
            values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/eas_business");            

            if ( wasDelete && rawContactId > 0 ) {
            	this.queueDelete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
            	        new String[] {String.valueOf(rawContactId), "vnd.android.cursor.item/eas_business"});
            }            
            queueInsert();
            
        	haveValueToSave = true;
        }
        
    	return haveValueToSave;
    }
    
    /**
     * Returns 1, the website bit, whether or not an update was queued.
     */
    public int updateWebsite( Uri rawRef, ContentValues cv, Cursor c ) {
    	values.clear();
        FieldMapper.copy(values, cv, c, ContactsContract.Data.DATA1, "web_page");
        if ( values.size() > 0 ) {
        	queueUpdate(rawRef);
        }    	
    	return 1;
    }
    
    public int updateNote( Uri rawRef, ContentValues cv, Cursor c ) {
    	// updateCount is 0 only when no changed body was copied. Otherwise it is 2, even when
    	// the note is a bare line break and nothing is queued.
    	int updateCount = 2;
    	values.clear();
        FieldMapper.copy(values, cv, c, ContactsContract.Data.DATA1, "body");
        String noteStr = values.getAsString(ContactsContract.Data.DATA1);
        if ( noteStr == null ) {
        	updateCount = 0;
        } else {
        	String nStr = noteStr.replace("\r\n", "\n");
        	if ( !nStr.equals("\n") ) {
        		values.put(ContactsContract.Data.DATA1, nStr);
        		// values holds DATA1 here, so the update is always queued once the body passes the
        		// newline test.
        		if ( values.size() > 0 ) {
        			queueUpdate(rawRef);
        		}
        	}
        }
        
    	return updateCount;
    }
    
    /**
     * Returns 4 whether or not any organization column was copied.
     */
    public int updateOrganization( Uri rawRef, ContentValues cv, Cursor c ) {
    	values.clear();
        FieldMapper.copy(values, cv, c, ContactsContract.Data.DATA1, "company");
        FieldMapper.copy(values, cv, c, ContactsContract.Data.DATA4, "job_title");
        FieldMapper.copy(values, cv, c, ContactsContract.Data.DATA8, "yomi_company");
        FieldMapper.copy(values, cv, c, ContactsContract.Data.DATA9, "office_location");        

        if ( values.size() > 0 ) {
        	queueUpdate(rawRef);
        }
    	return 4;
    }
    
    /**
     * Reads the existing row's type from DATA2 of c to pick which family of cv keys applies.
     * Returns 8 for home, 16 for work and 32 for any other type.
     */
    public int updatePostalAddress( Uri rawRef, ContentValues cv, Cursor c ) {
    	int columnIndex;

        values.clear();

    	columnIndex = c.getColumnIndexOrThrow(Data.DATA2);
    	if(columnIndex == -1) 
    		return 0;
    	
        // Example: a row whose DATA2 is TYPE_WORK copies the work_* keys and returns 16, while
        // TYPE_CUSTOM or any unknown value falls through to the other_* keys and returns 32.
        int type = c.getInt(columnIndex);
        int returnCode;

       if (type == StructuredPostal.TYPE_HOME) {

            FieldMapper.copy(values, cv, c, StructuredPostal.CITY, "home_city");
            FieldMapper.copy(values, cv, c, StructuredPostal.STREET, "home_street");
            FieldMapper.copy(values, cv, c, StructuredPostal.COUNTRY, "home_country");
            FieldMapper.copy(values, cv, c, StructuredPostal.POSTCODE, "home_postal_code");
            FieldMapper.copy(values, cv, c, StructuredPostal.REGION, "home_state");
            
            returnCode = 8;

        } else if (type == StructuredPostal.TYPE_WORK) {

            FieldMapper.copy(values, cv, c, StructuredPostal.CITY, "work_city");
            FieldMapper.copy(values, cv, c, StructuredPostal.STREET, "work_street");
            FieldMapper.copy(values, cv, c, StructuredPostal.COUNTRY, "work_country");
            FieldMapper.copy(values, cv, c, StructuredPostal.POSTCODE, "work_postal_code");
            FieldMapper.copy(values, cv, c, StructuredPostal.REGION, "work_state");

            returnCode = 16;

        } else {

            FieldMapper.copy(values, cv, c, StructuredPostal.CITY, "other_city");
            FieldMapper.copy(values, cv, c, StructuredPostal.STREET, "other_street");
            FieldMapper.copy(values, cv, c, StructuredPostal.COUNTRY, "other_country");
            FieldMapper.copy(values, cv, c, StructuredPostal.POSTCODE, "other_postal_code");
            FieldMapper.copy(values, cv, c, StructuredPostal.REGION, "other_state");

            returnCode = 32;
        }

        if ( values.size() > 0 ) {
        	queueUpdate(rawRef);
        }
        
        return returnCode;
    }
    
    /**
     * Returns 64 whether or not nick_name produced an update.
     */
    public int updateNickname( Uri rawRef, ContentValues cv, Cursor c ) {
    	values.clear();
        FieldMapper.copy(values, cv, c, ContactsContract.Data.DATA1, "nick_name");
        if (values.size() > 0) {
        	queueUpdate(rawRef);
        }
        return 64;
    }
    
    public int updateBirthday( Uri rawRef, ContentValues cv, Cursor c ) {
    	values.clear();
        FieldMapper.copy(values, cv, c, Event.START_DATE, "birthday");

        if ( values.size() > 0 ) {
        	queueUpdate(rawRef);
        }
    	return 128;
    }
    
    /**
     * Writes DATA2, the same column putAnniversary uses, and returns 256.
     */
    public int updateAnniversary( Uri rawRef, ContentValues cv, Cursor c ) {
    	values.clear();
        FieldMapper.copy(values, cv, c, Data.DATA2, "anniversary");
        
        if ( values.size() > 0 ) {
        	queueUpdate(rawRef);
        }
        
    	return 256;    	
    }

    /**
     * Uses DATA6 to DATA8, matching putBusinessInfo, and returns 512.
     */
    public int updateBusinessInfo( Uri rawRef, ContentValues cv, Cursor c ) {
    	values.clear();

        FieldMapper.copy(values, cv, c, Data.DATA6, "customer_id");
        FieldMapper.copy(values, cv, c, Data.DATA7, "government_id");
        FieldMapper.copy(values, cv, c, Data.DATA8, "account_name");
        
        if (values.size() > 0) {
        	queueUpdate(rawRef);
        }
        
    	return 512;    	
    }
    
    /**
     * Always queues an insert linking the raw contact to groupId. There is no empty check and no
     * delete, so calling it twice for one group queues two membership rows.
     */
    public void putGroupMembership( long groupId ) {
    	values.clear();

    	values.put(Data.MIMETYPE, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
    	values.put(CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
    	queueInsert();
    }
}
