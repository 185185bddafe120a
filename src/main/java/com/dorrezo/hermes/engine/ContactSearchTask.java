/*
 * Runs a global address list contact search as a retrying request and copies each contact it finds
 * into a search work table through the content resolver. The constructor reads sync options to
 * decide whether the request carries a picture filter, and it empties the work table before any
 * request is built. createRequest wraps the query in a search tree naming the GAL store, with
 * options only when a picture filter exists. handleResponse checks each level of the response,
 * inserts one row per usable contact, notifies observers once and returns the status code.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.dorrezo.hermes.engine.protocol.SettingsException;
import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.command.SearchCommand;
import com.dorrezo.hermes.engine.search.node.Name;
import com.dorrezo.hermes.engine.search.node.Options;
import com.dorrezo.hermes.engine.search.node.Picture;
import com.dorrezo.hermes.engine.search.node.Query;
import com.dorrezo.hermes.engine.search.node.Result;
import com.dorrezo.hermes.engine.protocol.element.search.Search;
import com.dorrezo.hermes.engine.search.node.Status;
import com.dorrezo.hermes.engine.search.node.Store;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.protocol.http.request.SearchRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.response.SearchResponse;

import junit.framework.Assert;

/**
 * Task to fetch GAL items
 *
 */
public final class ContactSearchTask extends RetryingRequestTask {
  /**
   * Null is accepted here and only rejected in createRequest, so a task built with a null query
   * still clears the work table.
   */
  private final String query;
  /**
   * Null when smart reply is disabled or no thumbnail was asked for; in that case the request
   * carries no options at all.
   */
  private final Picture searchParams;
  private final SyncOptions options;
  private static final String logTag = ContactSearchTask.class.getSimpleName();

  /**
   * Creates a "simple" search
   *
   * @param context context
   * @param query search query should NOT be NULL
   * @param includeThumb if thumbnail is to be included.
   * @param maxWidth max width of the picture
   * @param maxHeight max height of the picture
   */
  ContactSearchTask(
      final Context context,
      final String query,
      final boolean includeThumb,
      final int maxWidth,
      final int maxHeight) {
    super(context);
    // Assigned before searchParams because the picture filter decision below reads it.
    this.options = new SyncOptions(context);
    this.query = query;
    searchParams =
        (options.isSmartReplyEnabled()) ? buildFilter(includeThumb, maxWidth, maxHeight) : null;
    // clear the work table
    ContentResolver resolver = context.getContentResolver();
    // A null selection deletes every row, so each new task starts from an empty table. This
    // happens at construction, so old results are gone even if the search later fails or returns
    // nothing.
    resolver.delete(ContactUris.SEARCH_GAL_URI, null, null);
  }

  /**
   * Returns null when includeThumb is false, whatever the sizes; for example (true, 96, 96) gives
   * a picture limit of 96 by 96.
   */
  private Picture buildFilter(final boolean includeThumb, final int maxWidth, final int maxHeight) {
    return includeThumb ? Picture.of(maxWidth, maxHeight) : null;
  }

  @Override
  protected AbstractRequest createRequest(final boolean override) throws AccountNotFoundException {
    // Checked at request time rather than in the constructor, which means the table clear above
    // has already happened.
    if (this.query == null) {
      throw new IllegalArgumentException("Query should not be NULL.");
    }
    // The picture filter is the fourth Options argument and the other three stay null; with no
    // filter the store gets null options.
    final Options options = searchParams != null ? new Options(null, null, null, searchParams)
        : null;
    final Query q = new Query(this.query);
    final Store store = Store.of(Name.GAL, q, options);
    Search searchRootNode = new Search(store);

    // override is passed straight to buildProperties and selects which account properties the
    // command uses.
    return new SearchCommand(context, AccountProvider.getInstance(context)
        .buildProperties(override), searchRootNode);
  }

  @Override
  protected int handleResponse(final ActiveSyncRequest request, final HermesResponse response) {
    SearchRequest searchReq = (SearchRequest) request;
    SearchResponse searchResp = (SearchResponse) response;
    Assert.assertNotNull(searchReq);
    Assert.assertNotNull(searchResp);

    // Each missing level of the response raises SettingsException instead of returning a status
    // code.
    if (searchResp.getSearchData() == null) {
      throw new SettingsException("Empty Search response.");
    }

    if (searchResp.getStoreResponse() == null) {
      throw new SettingsException("Null Search status.");
    }
    Status status = searchResp.getRange().status;
    if (status == null) {
      throw new SettingsException("Null Search status.");
    }
    // Rows are written only on SUCCESS; any other non-null status is still returned as its code
    // with the table left empty.
    if (status == Status.SUCCESS) {
      // write the items that were found into the store
      Result[] items = searchResp.getResults();
      if (items != null) {
        ContentResolver resolver = context.getContentResolver();

        // Null results are skipped, and so are results whose contact yields no columns; for
        // example, a result with no properties inserts nothing.
        for (Result item : items) {
          if (item != null) {
            ContentValues values = toContentValues(item);
            if (values != null && values.size() > 0) {
              resolver.insert(ContactUris.SEARCH_GAL_URI, values);
            }
          }
        }
        // Sent once after all inserts, so observers requery a single time; it is not sent when the
        // results array is null.
        resolver.notifyChange(ContactUris.SEARCH_GAL_URI, null);
      }
    }
    return status.getCode();
  }

  /**
   * Returns null when the result has no properties or no contact. Otherwise it holds one column
   * per non-null field, so a contact with only a display name and email address gives two columns,
   * "display_name" and "email_address". It can also be empty, and the caller skips it then.
   */
  private ContentValues toContentValues(final Result result) {
    Assert.assertNotNull(result);
    ContentValues values = null;
    if (result.properties != null && result.properties.contact != null) {
      values = new ContentValues();
      if (result.properties.contact.alias != null) {
        values.put("alias", result.properties.contact.alias.getValue());
      }
      if (result.properties.contact.company != null) {
        values.put("company", result.properties.contact.company.getValue());
      }
      if (result.properties.contact.displayName != null) {
        values.put("display_name", result.properties.contact.displayName.getValue());
      }
      if (result.properties.contact.emailAddress != null) {
        values.put("email_address", result.properties.contact.emailAddress.getValue());
      }
      if (result.properties.contact.firstName != null) {
        values.put("first_name", result.properties.contact.firstName.getValue());
      }
      if (result.properties.contact.homePhone != null) {
        values.put("home_phone", result.properties.contact.homePhone.getValue());
      }
      if (result.properties.contact.mobilePhone != null) {
        values.put("mobile_phone", result.properties.contact.mobilePhone.getValue());
      }

      if (result.properties.contact.lastName != null) {
        values.put("last_name", result.properties.contact.lastName.getValue());
      }

      if (result.properties.contact.office != null) {
        values.put("office", result.properties.contact.office.getValue());
      }

      if (result.properties.contact.phone != null) {
        values.put("phone", result.properties.contact.phone.getValue());
      }

      if (result.properties.contact.title != null) {
        values.put("title", result.properties.contact.title.getValue());
      }

      // A picture element without data adds no column.
      if (result.properties.contact.picture != null && result.properties.contact.picture.data!=null) {
        values.put("picture", result.properties.contact.picture.data.getValue());
      }

    }
    return values;
  }

}
