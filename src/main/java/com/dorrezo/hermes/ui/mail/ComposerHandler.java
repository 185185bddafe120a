/*
 * Message handler bound to the composer. It drops every message once the activity is finishing.
 * For message 100 with a nonzero account id in arg1, it starts ControllerStartRunnable on a new
 * thread.
 */
package com.dorrezo.hermes.ui.mail;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ComposerHandler extends Handler
{
    final Composer composer;
    
    ComposerHandler(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        if (composer.isFinishing())
        {
            Log.w(Composer.TAG, "discard message - Activity is finishing...");
            return;
        }

        switch (msg.what)
        {
            case 100:
            {
                // A zero arg1 starts nothing, so message 100 must always carry the account id.
                if (msg.arg1 != 0)
                {
                    int accountId = msg.arg1;
                    // The runnable gets its own thread, so the handler's thread is not held up
                    // while it runs.
                    new Thread(new ControllerStartRunnable(this, accountId)).start();
                }
                break;
            }
            
            default:
                break;
        }
        
        super.handleMessage(msg);
    }
}
