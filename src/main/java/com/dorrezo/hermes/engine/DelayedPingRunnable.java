/*
 * Runnable that holds off direct push for one ping interval, then asks SyncEngineService to resume
 * it, and clears PingScheduler's stop request at the end.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.util.EventLog;

final class DelayedPingRunnable
  implements Runnable
{
  final Context context;

  DelayedPingRunnable(Context context)
  {
    this.context = context;
  }

  public void run()
  {
    int i = 0;
    try
    {
      // If a stop was already requested, the wait is skipped but the resume action is still sent;
      // only an interruption during the sleep suppresses it.
      if (!PingScheduler.isStopRequested())
      {
        EventLog.logInfo(this.context, PingScheduler.TAG, "Ping delayed forcely.");
        Thread.sleep(1000L * PingScheduler.getPingInterval());
      }
    }
    catch (InterruptedException e)
    {
      i = 1;
    }
    if (i == 0)
      SyncEngineService.sendServiceAction(this.context, "com.dorrezo.hermes.intent.action.RESUME_DIRECT_PUSH");
    PingScheduler.resetStopRequested();
  }
}
