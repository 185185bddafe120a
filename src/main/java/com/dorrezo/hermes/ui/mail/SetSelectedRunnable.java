package com.dorrezo.hermes.ui.mail;

/**
 * Simple {@code Runnable} to set a {@code View} as selected.
 */
class SetSelectedRunnable implements Runnable {
    final SyncJob holder;

    SetSelectedRunnable(SyncJob viewHolder) {
        holder = viewHolder;
    }

    @Override
    public void run() {
        // Does nothing if the holder has no selected view when this runs.
        if (holder.selectedView != null) {
            holder.selectedView.setSelected(true);
        }
    }
}
