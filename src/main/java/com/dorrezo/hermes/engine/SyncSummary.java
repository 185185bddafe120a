/*
 * Converts a RawAttachment into plain values: status, type and result codes, plus lists of added
 * and deleted item text, each derived through ResolveRecipientJob's helpers.
 */
package com.dorrezo.hermes.engine;

import com.dorrezo.hermes.engine.protocol.wbxml.resolve.AddedItem;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.DeletedItem;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.RawAttachment;

import java.util.ArrayList;

public class SyncSummary
{
  /**
   * Filled with ResolveRecipientJob.textOf values in source order; each list stays empty when the
   * matching source array is null.
   */
  public ArrayList addedItems = new ArrayList();
  public ArrayList deletedItems = new ArrayList();
  public int itemType;
  public int result;
  public int statusCode;

  public SyncSummary(RawAttachment source)
  {
    this.statusCode = ResolveRecipientJob.statusOf(source.status);
    // itemType comes from source.type through statusOf, the same conversion used for the status
    // code.
    this.itemType = ResolveRecipientJob.statusOf(source.type);
    this.result = ResolveRecipientJob.countOf(source.result);
    if (source.addedItems != null)
    {
      AddedItem[] added = source.addedItems;
      int addedCount = added.length;

      for (int j = 0; j < addedCount; j++) {
        AddedItem item = added[j];
        this.addedItems.add(ResolveRecipientJob.textOf(item));
      }
    }
    if (source.deletedItems != null)
    {
      DeletedItem[] deleted = source.deletedItems;
      int deletedCount = deleted.length;

      for (int m = 0; m < deletedCount; m++) {
        DeletedItem item = deleted[m];
        this.deletedItems.add(ResolveRecipientJob.textOf(item));
      }
    }
  }

  public int getResult()
  {
    return this.result;
  }
}
