/*
 * Sends device details (model, IMEI, OS string and phone number) together with an out-of-office
 * get request as one settings command, and reduces every outcome to an int. On success it returns
 * the out-of-office settings status code. The first attempt uses buildProperties(false), and a
 * ProvisionException there runs Provisioner and retries once if it returns 1. An HTTP error ends
 * the attempt and returns its status code. Any other exception triggers one attempt with
 * buildProperties(true), which can provision once in the same way. Failures map to negative codes,
 * with 0 for an illegal state.
 */
package com.dorrezo.hermes.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.SettingsException;
import com.dorrezo.hermes.engine.protocol.SyncFailureException;
import com.dorrezo.hermes.engine.command.Callback;
import com.dorrezo.hermes.engine.command.SettingsCommand;
import com.dorrezo.hermes.engine.eas.model.settings.SettingsStatus;
import com.dorrezo.hermes.engine.protocol.elements.settings.OofGet;
import com.dorrezo.hermes.engine.protocol.elements.settings.Imei;
import com.dorrezo.hermes.engine.protocol.elements.settings.Model;
import com.dorrezo.hermes.engine.protocol.elements.settings.OsSetting;
import com.dorrezo.hermes.engine.protocol.elements.settings.PhoneNumber;
import com.dorrezo.hermes.engine.eas.model.settings.Settings;
import com.dorrezo.hermes.engine.protocol.elements.settings.SetRequest;
import com.dorrezo.hermes.engine.eas.model.settings.DeviceInformation;
import com.dorrezo.hermes.engine.protocol.elements.settings.UserInformation;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.response.SettingsResponse;
import com.dorrezo.hermes.util.EventLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import junit.framework.Assert;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public final class SettingsProvisioner {
  private static final String logTag = SettingsProvisioner.class.getSimpleName();
  private final Context context;

  /**
   * Always null from the constructor and passed as is to every execute call.
   */
  private final Callback requestSpec;
  /**
   * Holds the most recent command built, so after provision() it refers to the last attempt made.
   */
  SettingsCommand requestClient;

  public SettingsProvisioner(final Context context) {
    this.context = context;
    this.requestSpec = null;
  }

  public int provision() {
    AccountProvider accountProvider;
    try {
      accountProvider = AccountProvider.getInstance(context);
    } catch (AccountNotFoundException ex) {
      EventLog.logError(context, logTag, ex.getMessage());
      // Returned before any request is built when no account is found.
      return -102;
    }

    try {
      String model = android.os.Build.MODEL;
      String release = android.os.Build.VERSION.RELEASE;
      String buildNumber = android.os.Build.VERSION.INCREMENTAL;

      TelephonyManager tMgr =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // The OS element reads "Android " + release + "." + incremental; release "4.4" with
      // incremental "123" gives "Android 4.4.123".
      SetRequest setRequest =
          new SetRequest(new Model(model), new Imei(tMgr.getDeviceId()),
          null, new OsSetting("Android " + release + "." + buildNumber),
          null, new PhoneNumber(tMgr.getLine1Number()));
      DeviceInformation settings = new DeviceInformation(setRequest);
      Settings provisionRequest =
          new Settings(settings, new UserInformation(new OofGet()));

      requestClient =
          new SettingsCommand(context, accountProvider
              .buildProperties(false), provisionRequest);

      SettingsResponse settingsResponse;
      try {
        settingsResponse = (SettingsResponse) requestClient.execute(requestSpec);
      } catch (ProvisionException e) {
        Provisioner provisioner = new Provisioner(context);
        int status = provisioner.provision();
        // Only status 1 leads to a retry with the same properties; any other status becomes
        // SyncFailureException, which the outer handler turns into -7.
        if (status == 1) {
          requestClient =
              new SettingsCommand(context, accountProvider
                  .buildProperties(false), provisionRequest);
          settingsResponse = (SettingsResponse) requestClient.execute(requestSpec);
        } else {
          throw new SyncFailureException("Provision failed..." + status);
        }
      } catch (HttpResponseException e) {
        // Rethrown so the general catch below cannot turn an HTTP error into a retry with the
        // alternate properties; the outer handler returns its status code.
        throw e;
      } catch (Exception e) {
        // retry once with the alternate account properties
        requestClient =
            new SettingsCommand(context, accountProvider.buildProperties(true), provisionRequest);
        try {
          settingsResponse = (SettingsResponse) requestClient.execute(requestSpec);
        } catch (ProvisionException e2) {
          Provisioner provisioner = new Provisioner(context);
          int status = provisioner.provision();
          if (status == 1) {
            requestClient =
                new SettingsCommand(context, accountProvider
                    .buildProperties(true), provisionRequest);
            settingsResponse = (SettingsResponse) requestClient.execute(requestSpec);
          } else {
            throw new SyncFailureException("Provision failed... status: " + status);
          }
        }
      }

      Assert.assertNotNull(settingsResponse);

      if (settingsResponse.getSettingsData() == null) {
        throw new SettingsException("Empty Settings response.");
      }

      SettingsStatus oofSettings = settingsResponse.getOofSettings();
      if (oofSettings == null) {
        throw new SettingsException("Null Settings status.");
      }

      // Success path: the out-of-office settings status code is the method's result.
      return oofSettings.getCode();
      // failures are reported as the HTTP status or a negative local code
    } catch (HttpResponseException ex) {
      EventLog.logError(context, logTag, ex.toString());
      return ex.getStatusCode();
    } catch (IllegalStateException ex) {
      EventLog.logError(context, logTag, ex.toString());
      return 0;
    } catch (SocketException ex) {
      EventLog.logError(context, logTag, ex.toString());
      return -1;
    } catch (SocketTimeoutException ex) {
      EventLog.logError(context, logTag, ex.toString());
      return -2;
    } catch (InterruptedIOException ex) {
      EventLog.logError(context, logTag, ex.toString());
      return -12;
    } catch (UnknownHostException ex) {
      EventLog.logError(context, logTag, ex.toString());
      return -3;
    } catch (SSLException ex) {
      EventLog.logError(context, logTag, ex.toString());
      return -4;
    } catch (AuthException ex) {
      EventLog.logError(context, logTag, ex.toString());
      return -5;
    } catch (SettingsException ex) {
      EventLog.logError(context, logTag, ex.toString());
      return -6;
    } catch (SyncFailureException ex) {
      EventLog.logError(context, logTag, ex.toString());
      return -7;
    } catch (ProvisionException ex) {
      EventLog.logError(context, logTag, ex.toString());
      return -8;
    } catch (MalformedURLException e) {
      EventLog.logError(context, logTag, e.toString());
      return -13;
    } catch (ProtocolException e) {
      EventLog.logError(context, logTag, e.toString());
      return -14;
    } catch (ClientProtocolException e) {
      EventLog.logError(context, logTag, e.toString());
      return -15;
    } catch (IOException e) {
      EventLog.logError(context, logTag, e.toString());
      return -16;
    } catch (SyncException e) {
      EventLog.logError(context, logTag, e.toString());
      return -999;
    }
  }
}
