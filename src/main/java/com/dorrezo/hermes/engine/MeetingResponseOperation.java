/*
 * Sends one meeting response for a single item as a RetryingRequestTask and checks the server's
 * answer. createRequest builds a MeetingResponseCommand that holds one MeetingRequestItem, made
 * from the folder and item ids, together with the account properties. handleResponse checks the
 * first result against that request, reports its status code to the optional listener and returns
 * it.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.command.MeetingResponseCommand;
import com.dorrezo.hermes.engine.protocol.data.meeting.CollectionId;
import com.dorrezo.hermes.engine.protocol.data.meeting.MeetingRequestItem;
import com.dorrezo.hermes.engine.protocol.data.meeting.MeetingResponseBody;
import com.dorrezo.hermes.engine.protocol.data.meeting.MeetingResponseResult;
import com.dorrezo.hermes.engine.protocol.data.meeting.MeetingResponseStatus;
import com.dorrezo.hermes.engine.protocol.data.meeting.MeetingUserResponse;
import com.dorrezo.hermes.engine.protocol.data.meeting.RequestId;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.protocol.http.request.MeetingResponseRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.response.MeetingResponse;

import junit.framework.Assert;

public final class MeetingResponseOperation extends RetryingRequestTask
{
  private static final String TAG = MeetingResponseOperation.class.getSimpleName();

  private final boolean accept;
  private final boolean calendarEvent;
  /**
   * Target folder and item; both must be non-null when createRequest runs, or it throws
   * IllegalArgumentException.
   */
  private final String folderId;
  private final String itemId;

  MeetingResponseOperation(Context context, String folderId, String itemId, boolean calendarEvent, boolean accept)
  {
    // Delegates with a null listener, so progress is reported to no one.
    this(context, null, folderId, itemId, calendarEvent, accept);
  }

  MeetingResponseOperation(Context context, ProgressListener listener, String folderId, String itemId, boolean calendarEvent, boolean accept)
  {
    super(context, listener);
    this.folderId = folderId;
    this.itemId = itemId;
    this.calendarEvent = calendarEvent;
    this.accept = accept;
  }

  /**
   * isRetry is forwarded to AccountProvider.buildProperties when the account properties for the
   * command are assembled.
   */
  protected AbstractRequest createRequest(boolean isRetry) throws AccountNotFoundException
  {
    if ((this.folderId == null) || (this.itemId == null)) {
      throw new IllegalArgumentException("FolderId/ItemId should not be NULL.");
    }
    // The caller passes (accept, tentatively) as (calendarEvent, accept): an accepted answer is
    // TENTATIVE when tentatively is set and ACCEPTED otherwise; a refused one is DECLINED.
    MeetingResponseBody body = new MeetingResponseBody(new MeetingRequestItem[] {
        new MeetingRequestItem(this.calendarEvent ? (this.accept ? MeetingUserResponse.TENTATIVE : MeetingUserResponse.ACCEPTED) : MeetingUserResponse.DECLINED,
            new CollectionId(this.folderId), new RequestId(this.itemId)) });
    return new MeetingResponseCommand(this.context, AccountProvider.getInstance(this.context).buildProperties(isRetry), body);
  }

  /**
   * Checks run in order, and any gap becomes a ProtocolException: no response data, no results
   * array, or no status on the first result. Only a SUCCESS status also needs the echoed request
   * id to match the one sent and, when calendarEvent is set, a calendar id. Any other status
   * passes straight through as its result code.
   */
  protected int handleResponse(ActiveSyncRequest request, HermesResponse response) throws ProtocolException
  {
    MeetingResponseRequest meetingRequest = (MeetingResponseRequest)request;
    MeetingResponse meetingResponse = (MeetingResponse)response;
    Assert.assertNotNull(meetingResponse);
    if (meetingResponse.getMeetingResponseData() == null) {
      throw new ProtocolException("Empty MeetingResponse response.");
    }
    MeetingResponseResult[] results = meetingResponse.getMeetingResponses();
    if (results == null) {
      throw new ProtocolException("No MeetingResponse Result.");
    }
    // Only the first result is examined, matching the single item sent.
    MeetingResponseStatus status = results[0].status;
    if (status == null) {
      throw new ProtocolException("Null MeetingResponse Status.");
    }
    if (status == MeetingResponseStatus.SUCCESS) {
      RequestId requestId = results[0].requestId;
      // Compares against requests[0] of the body that createRequest placed in the request; for
      // example, an item id "A" that was sent must come back as "A".
      if ((requestId == null) || (!requestId.getValue().equals(((MeetingResponseBody)meetingRequest.getRequestData()).requests[0].requestId.getValue()))) {
        throw new ProtocolException("No matching MeetingResponse RequestId.");
      }
      if ((this.calendarEvent) && (results[0].calendarId == null)) {
        throw new ProtocolException("No MeetingResponse CalendarId.");
      }
    }
    // The status's result code is both passed to the callback and returned as the task's outcome.
    int code = status.getResultCode();
    if (this.callback != null) {
      this.callback.onProgress(code);
    }
    return code;
  }
}
