/*
 * Holds the parameters of a single content provider operation: a type code, either a target URI or
 * a selection string, values, sort order, selection arguments and optional nested batches. A bulk
 * insert instead carries an array of values. The fields are package-visible and are meant to be
 * read directly by code in the same package. Which constructor is used decides whether uri or
 * selection is set.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentValues;
import android.net.Uri;

final class ContentOperation {
  /**
   * Type code given only by forBulkInsert.
   */
  final static int EXT_BULK = 6;


  Uri uri;
  ContentValues values;
  String selection;
  String sortOrder;
  String[] selectionArgs;
  int type;
  ContentBatch[] extras;


  /**
   * Set only by forBulkInsert; every constructor leaves it null.
   */
  ContentValues[] valuesArray;

  /**
   * Selection-based form: uri is left null, so this operation is matched by the where clause
   * alone.
   */
  public ContentOperation(final int type, final String where, final ContentValues values,
      final String sortOrder, final String[] selectionArgs) {
    this.type = type;
    this.selection = where;
    this.uri = null;
    this.values = values;
    this.sortOrder = sortOrder;
    this.selectionArgs = selectionArgs;
    this.extras = null;
  }

  /**
   * URI-based form: selection is left null and there are no nested batches.
   */
  public ContentOperation(final int type, final Uri uri, final ContentValues values,
      final String sortOrder, final String[] selectionArgs) {
    this.type = type;
    this.selection = null;
    this.uri = uri;
    this.values = values;
    this.sortOrder = sortOrder;
    this.selectionArgs = selectionArgs;
    this.extras = null;
  }

  /**
   * Same as the URI form, but also keeps the given batches as extras.
   */
  public ContentOperation(final int type, final Uri uri, final ContentValues values,
      final String sortOrder, final String[] selectionArgs, final ContentBatch[] batches) {
    this.type = type;
    this.selection = null;
    this.uri = uri;
    this.values = values;
    this.sortOrder = sortOrder;
    this.selectionArgs = selectionArgs;
    this.extras = batches;
  }

  /**
   * Only uri and valuesArray are set, while values, selection and extras stay null.
   */
  public static ContentOperation forBulkInsert(final Uri uri, final ContentValues[] valuesArray) {
    ContentOperation bulk = new ContentOperation(EXT_BULK);
    bulk.uri = uri;
    bulk.valuesArray = valuesArray;
    return bulk;
  }

  /**
   * Leaves every field except type at its default null.
   */
  public ContentOperation(final int type) {
    this.type = type;
  }

  @Override
  public String toString() {
    // Gives type, selection and sort order, then each argument followed by "|". Type 6 with null
    // selection and sort and arguments {"a","b"} yields "6,null,null,a|b|". The uri, values and
    // extras are not included.
    StringBuffer bf = new StringBuffer(64);
    bf.append(this.type + ",");
    bf.append(this.selection + ",");
    bf.append(this.sortOrder + ",");
    if (this.selectionArgs != null) {
      for (String s : this.selectionArgs) {
        bf.append(s + "|");
      }
    }
    return bf.toString();
  }
}
