/*
 * Base activity on LockActivity that makes mail screens implement marking a message read or unread
 * by id and toggling a loading indicator.
 */
package com.dorrezo.hermes.ui.mail;

import com.dorrezo.hermes.ui.common.LockActivity;

public abstract class AbstractMailActivity extends LockActivity {

    public abstract void setMessageRead(long id, boolean isRead);
    
    public abstract void setLoadingVisible(boolean visible);
}
