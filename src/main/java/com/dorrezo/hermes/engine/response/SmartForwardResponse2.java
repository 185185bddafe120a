/*
 * Marks a text-bodied HTTP response as the result of a smart forward command. TextBodyResponse
 * handles the body, and this class only reports CommandType.SMART_FORWARD.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.command.CommandType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;

/**
 * A smart forward command response.
 */
public class SmartForwardResponse2 extends TextBodyResponse
  {
    public static final CommandType TYPE = CommandType.SMART_FORWARD;

    /**
     * Hands the response straight to TextBodyResponse; no extra parsing happens here.
     */
    public SmartForwardResponse2(final HttpResponse response)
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
    private static final Log log = LogFactory.getLog(SmartForwardResponse2.class);

  }
