package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.model.ping.FolderElementList;
import com.dorrezo.hermes.engine.protocol.model.ping.PingData;
import com.dorrezo.hermes.engine.protocol.model.ping.PolicyInfo;
import com.dorrezo.hermes.engine.protocol.model.ping.PingResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;

/**
 * A ping response.
 */
public final class PingResponse extends WbxmlResponse
  {

    public static final CommandType TYPE = CommandType.PING;

    /**
     * A parse failure signalled by RecipientWatcher leaves state null. The getters then return
     * null instead of throwing.
     */
    public PingResponse(final HttpResponse response)
      {
        super(response);

        try
          {
            state = PingData.parse(this.getBodyElement());
          }
        catch (final RecipientWatcher e)
          {
            log.warn("Failed to parse ping response body", e);
          }
      }

    @Override
    public CommandType getCommandType()
      {
        return TYPE;
      }

    /**
     * Gets the result info.
     *
     * @return result info or <code>null</code> if not available.
     */
    public PingResult getResultInfo()
      {
        // All three getters share this null rule, so callers must check each result separately.
        return state != null ? state.resultInfo : null;
      }

    /**
     * Gets the device info.
     *
     * @return device info or <code>null</code> if not available.
     */
    public FolderElementList getDeviceInfo()
      {
        return state != null ? state.deviceInfo : null;
      }

    /**
     * Gets the policy info.
     *
     * @return policy info or <code>null</code> if not available.
     */
    public PolicyInfo getPolicyInfo()
      {
        return state != null ? state.policyInfo : null;
      }

    /**
     * Parsed state of a ping command response.
     */
    private PingData state;

    /**
     * Logger.
     */
    private static final Log log = LogFactory.getLog(PingResponse.class);

  }
