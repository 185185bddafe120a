/*
 * Performs one license check per start request. Each start posts a check message carrying its
 * start ID to a handler on a dedicated background thread, which calls checkLicense and then stops
 * the service for that ID. A partial wake lock is taken on the first start and held until the
 * service is destroyed. A failed check other than a network error opens the license popup.
 */
package com.dorrezo.hermes.mdm.license;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import com.dorrezo.hermes.util.EventLog;

public class MoxierMailMdmLicensingService extends Service{
    static final String logTag = MoxierMailMdmLicensingService.class.getSimpleName(); 

    /**
     * Set in onCreate and read again in onStart and onDestroy, outside the background thread.
     */
    private volatile Looper mServiceLooper;
    private volatile LicenseHandler mServiceHandler;
    private PowerManager.WakeLock mWakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        HandlerThread thread = new HandlerThread(logTag, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new LicenseHandler(this, mServiceLooper);
        
        mWakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,logTag);
        // Not reference counted, so repeated acquire calls are undone by a single release.
        mWakeLock.setReferenceCounted(false);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the background thread; messages still queued are not handled.
        mServiceLooper.quit();
        if(mWakeLock.isHeld()){
            Log.d(logTag, "<<< WakeLock.release");
            mWakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        // The lock and foreground state are set only once; later starts just queue another check.
        if(!mWakeLock.isHeld()){
            Log.d(logTag, ">>> WakeLock.acquire");
            mWakeLock.acquire();
            setForeground(true);
        }
        
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.what = LicenseHandler.MSG_CHECK_LICENSE_KEY;
        mServiceHandler.sendMessage(msg);
    }
    
    final void checkLicense(){
        EventLog.logInfo(this, logTag, "MDM Check license service : MSG_CHECK_LICENSE_KEY");
        LicenseManager manager = LicenseManager.getInstance(this);
        boolean validLicense = manager.loadLicenseFromProvider(this);
        EventLog.logInfo(this, logTag, "MDM Check license service validLicense : " + validLicense);
        String retCheckKey = manager.checkLicenseKey(this);
        // A network error is only logged, so it never shows the popup; every other code except
        // "OK" does.
        if(retCheckKey.equals("OK")){
            EventLog.logInfo(this, logTag, "[KEY] Mdm Key Check - Success");
        }else if(retCheckKey.equals("NETWORK_ERROR")){
            EventLog.logError(this, logTag, "[KEY] Mdm License Network Error");
        }else{                   
            EventLog.logError(this, logTag, "[KEY] Mdm Error - retCheck:"+retCheckKey);
            Intent intent = new Intent(this,MdmLicensePopupDialog.class);
            // The error code rides in the intent type, where the popup reads it back for its
            // message.
            intent.setType(retCheckKey);
            intent.setAction("com.dorrezo.hermes.intent.action.ACTION_CHECK_KEY");
            PendingIntent pi = PendingIntent.getActivity(this,0,intent,0);
            
            try{
                pi.send();
            } catch(Exception e){
                // showing the popup is best-effort
            }
        }
    }

}
