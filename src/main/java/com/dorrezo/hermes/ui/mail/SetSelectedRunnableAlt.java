package com.dorrezo.hermes.ui.mail;

/**
 * Simple {@code Runnable} to set a {@code View} as selected.
 */
class SetSelectedRunnableAlt implements Runnable {
    final SyncJob holder;

    SetSelectedRunnableAlt(SyncJob viewHolder) {
        holder = viewHolder;
    }

    @Override
    public void run() {
        // Uses the holder's focused view, not its selected view, and skips null.
        if (holder.focusedView != null) {
            holder.focusedView.setSelected(true);
        }
    }
}
