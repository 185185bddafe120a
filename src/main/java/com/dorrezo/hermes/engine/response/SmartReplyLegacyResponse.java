/*
 * Wraps a smart reply HTTP response whose body TextBodyResponse handles as text, and reports
 * CommandType.SMART_REPLY. SmartReplyResponse reports the same type but reads the body as WBXML,
 * so the command type alone does not tell the two apart.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.command.CommandType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;

/**
 * A smart reply command response with a text body.
 */
public class SmartReplyLegacyResponse extends TextBodyResponse
  {
    public static final CommandType TYPE = CommandType.SMART_REPLY;

    public SmartReplyLegacyResponse(final HttpResponse response)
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
    private static final Log log = LogFactory.getLog(SmartReplyLegacyResponse.class);

  }
