package com.dorrezo.hermes.ui.mail;

/**
 * The {@code Runnable} used to refresh the view for a new sort ordering.
 */
class SortingRunnable implements Runnable {
    final SortPreferenceSaver saver;
    SortingRunnable(SortPreferenceSaver preferenceSaver) {
        saver = preferenceSaver;
    }
    
    @Override
    public void run() {
        // mailState is disabled before its refresh is requested for the new sort order.
        saver.owner.mainView.listView.setReloadMode(false);
        saver.owner.mainView.listView.requestRefresh(200L, true, "onSorting",
                false);
    }
}
