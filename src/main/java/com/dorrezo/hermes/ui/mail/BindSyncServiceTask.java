/*
 * Runnable that starts a contact search through SyncControllerService, using the composer as
 * context and the composer's current searchText, and stores the returned handle in
 * composer.contactSearch.
 */
package com.dorrezo.hermes.ui.mail;

import com.dorrezo.hermes.engine.SyncControllerService;

class BindSyncServiceTask implements Runnable
{
    final Composer composer;
    
    BindSyncServiceTask(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void run()
    {
        composer.contactSearch = SyncControllerService.startSearch(
            composer, composer.searchText, 0);
    }
}
