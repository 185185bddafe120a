/*
 * Bundles one batch of ContentValues with a selection and an int mode, aimed at either a table
 * name or a content URI; each constructor sets one of these targets and leaves the other null.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentValues;
import android.net.Uri;

final class ContentBatch
{
  String tableName;
  Uri contentUri;
  String selection;
  ContentValues[] valuesArray;
  int mode;

  public ContentBatch(String tableName, String selection, ContentValues[] valuesArray, int mode)
  {
    this.tableName = tableName;
    this.contentUri = null;
    this.selection = selection;
    this.valuesArray = valuesArray;
    this.mode = mode;
  }

  public ContentBatch(Uri contentUri, String selection, ContentValues[] valuesArray, int mode)
  {
    this.tableName = null;
    this.contentUri = contentUri;
    this.selection = selection;
    this.valuesArray = valuesArray;
    this.mode = mode;
  }
}
