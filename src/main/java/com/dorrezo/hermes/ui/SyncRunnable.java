package com.dorrezo.hermes.ui;

class SyncRunnable implements Runnable {
    final SyncHandler owner;
    
    SyncRunnable(SyncHandler handler) { 
        this.owner = handler;
    }
    
    /**
     * Message 102 is posted even when execute() throws, so the handler is told in both cases.
     */
    public void run() {
        try {
            owner.welcome.detailUserIdView.execute();
        }
        finally {
            // always notify the handler that the work is done
            owner.sendEmptyMessage(102);
        }
    }
}
