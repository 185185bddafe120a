/*
 * Handler on the service's looper that dispatches the intents queued by SyncControllerService. A
 * message with what 1 stops the service unless another stop is queued. Any other message carries
 * an intent in obj and a service id in arg1. Its network-dependent actions run only when
 * connected, and its other actions run in any case. Once no what-0 messages remain, the handler
 * settles the ping state, schedules a stop and releases the wake lock.
 */
package com.dorrezo.hermes.engine;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorrezo.hermes.engine.provision.ProvisionManager;
import com.dorrezo.hermes.util.EventLog;

final class ServiceHandler extends Handler {
  final SyncControllerService service;

  public ServiceHandler(SyncControllerService service, Looper looper) {
    super(looper);
    this.service = service;
  }

  public void handleMessage(Message msg) {
    int serviceId = msg.arg1;
    Intent intent = (Intent)msg.obj;
    String action = null;
    if (intent != null)
      action = intent.getAction();
    boolean isNetworkConnected = HermesUtils.isNetworkConnected(service);
    switch (msg.what)
    {
    // This is a delayed stop; it is skipped when another what-1 message is already queued, so the
    // latest one decides when stopSelf runs.
    case 1:
      if (!hasMessages(msg.what)) {
        service.stopSelf(serviceId);
      }
      break;
    default:
      if (isNetworkConnected) {
        if ("com.dorrezo.hermes.intent.action.RUN_PENDING_REQUESTS".equals(action)) {
          service.isPingActive(action);
          service.syncFoldersByKind(intent, serviceId);
          // syncState 2 marks that ping should be resumed once the queue drains, 1 that ping
          // should be started, and 0 that nothing is pending.
          service.syncState = 2;
        }
        else if ("com.dorrezo.hermes.intent.action.START_PING".equals(action)) {
          service.syncState = 1;
        }
        else if ("com.dorrezo.hermes.intent.action.ABORT_PING".equals(action))
        {
          service.syncState = 0;
          service.handleAction(intent, serviceId);
        }
        else
        {
          if ("com.dorrezo.hermes.intent.action.SYNC_FOLDERS".equals(action)) {
            service.syncAllFolders(intent, serviceId);
          } else if ("com.dorrezo.hermes.intent.action.MEETING_RESPONSE".equals(action)) {
            service.isPingActive(action);
            service.sendMeetingResponses(intent, serviceId);
            service.syncState = 2;
          } else if ("com.dorrezo.hermes.intent.action.SEND_RECOVERY".equals(action)) {
            service.sendRecoveryStatus(intent, serviceId);
          } else if ("com.dorrezo.hermes.intent.action.DOWNLOAD_UNC".equals(action)) {
            service.downloadUnc(intent);
          }
        }
      }
      // These actions run whether or not the network is connected.
      if ("com.dorrezo.hermes.intent.action.FULL_RESYNC".equals(action)) {
        service.resync(intent, serviceId);
      }
      else if ("com.dorrezo.hermes.intent.action.SYNC_ITEMS".equals(action)) {
        service.syncFolders(intent, serviceId);
      }
      else if ("com.dorrezo.hermes.intent.action.SEND_REQUEST_MEETING_MAIL".equals(action)) {
        // Tags the intent with SendingType 3 before handing it to the regular mail-send path.
        intent.putExtra("SendingType", 3);
        service.sendMailFromIntent(intent, serviceId);
      }
      else if ("com.dorrezo.hermes.intent.action.REMOVE_ACCOUNT".equals(action)) {
        ProvisionManager provisionManager = new ProvisionManager(service, false);

        // handleRemoveAccount runs only when ProvisionManager.removeAccount returns false.
        if (!provisionManager.removeAccount())
          service.handleRemoveAccount();
      }
      else if ("com.dorrezo.hermes.intent.action.MDM_DELETE_DATA".equals(action))
      {
        service.deleteMdmDataFolders(service, intent, serviceId);
        EventLog.logInfo(service, SyncControllerService.LOG_TAG, "Mdm Delete push [step 4 : restart sync engine]");
        Intent restartIntent = new Intent("com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE");
        service.startService(restartIntent);
      }

      // Cleanup waits for the last queued what-0 message. With syncState 2 ping is resumed and
      // with 1 it is started, in both cases only when connected, and the state returns to 0 either
      // way.
      if (!hasMessages(0)) {
        if (service.syncState == 2) {
          if (isNetworkConnected) {
            service.resumePingIfAllowed("mResumePingOnExit");
          }
          service.syncState = 0;
        } else if (service.syncState == 1) {
          if (isNetworkConnected) {
            service.runPing();
          }
          service.syncState = 0;
        }
        if (service.looper != null) {
          // Schedules a what-1 message 20 seconds later with the same service id, so the service
          // stops only after 20 seconds without new work.
          sendMessageDelayed(obtainMessage(1, serviceId, 0), 20000L);
        }
        if (service.wakeLock.isHeld())
          service.wakeLock.release();
      }
      break;
    }
  }
}
