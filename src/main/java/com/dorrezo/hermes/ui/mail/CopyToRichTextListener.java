/*
 * Switches the body editor from the plain view to the rich view. It copies bodyText as a plain
 * string into richBodyText, dropping any spans, restores the selection there and sets edit mode 2.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;

class CopyToRichTextListener implements View.OnClickListener
{
	
    final Composer composer;
    
    CopyToRichTextListener(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void onClick(View v)
    {
		// The offsets stay valid in the rich field because the copied string has the same number
		// of characters.
		int cursorStart = composer.bodyText.getSelectionStart();
		int cursorEnd = composer.bodyText.getSelectionEnd();
		
		final String outputText = composer.bodyText.getText().toString();
		
		composer.richBodyText.setText(outputText);
		composer.richBodyText.requestFocus();
		composer.richBodyText.setSelection(cursorStart,cursorEnd);
		
		composer.setEditMode(2);
    }
}
