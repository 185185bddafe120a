/*
 * Wraps a smart reply HTTP response whose body is handled by WbxmlResponse, and reports
 * CommandType.SMART_REPLY. The constructor adds no parsing of its own.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.command.CommandType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;

/**
 * A smart reply command response.
 */
public class SmartReplyResponse extends WbxmlResponse
  {
    public static final CommandType TYPE = CommandType.SMART_REPLY;

    public SmartReplyResponse(final HttpResponse response)
      {
        super(response);
      }

    @Override
    public CommandType getCommandType()
      {
        return TYPE;
      }

    /**
     * Logger.
     */
    private static final Log log = LogFactory.getLog(SmartReplyResponse.class);

  }
