package com.dorrezo.hermes.viewer.model;

import com.dorrezo.hermes.viewer.model.AttachmentList.Attachment;

/**
 * Message listener, for delay callback. e.g. saved attachments
 */
public interface MessageListener {  
	
	/**
	 * Callback on start parse
	 */
    public void onStart();
    
    /**
     * Callback on newly saved attachment
     */
    public void onAttachment(Attachment attachment);
    
    /**
     * Callback on finish parse
     */
    public void onFinish();
}
