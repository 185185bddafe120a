/*
 * Detail view that reads its query mode and sync support live from the owning activity's fields,
 * and passes the parent activity to the base constructor.
 */
package com.dorrezo.hermes.ui.mail;

class DetailView extends MailDetailView {

    final MailDetailViewActivity activity;

    public DetailView(MailDetailViewActivity activity, MailDetailViewActivity parentActivity) {
        super(parentActivity, true);
        this.activity = activity;
    }

    @Override
    public int getQueryMode() {
        return this.activity.queryMode;
    }

    @Override
    public boolean isSyncSupported() {
        return this.activity.syncSupported;
    }
}
