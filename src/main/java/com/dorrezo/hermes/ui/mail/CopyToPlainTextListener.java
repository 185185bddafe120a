/*
 * Switches the body editor from the rich view to the plain view. It copies the rich text as a
 * plain string into bodyText, keeps the cursor selection and sets edit mode 0.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;

class CopyToPlainTextListener implements View.OnClickListener
{
	
    final Composer composer;
    
    CopyToPlainTextListener(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void onClick(View v)
    {
		// The selection is read before setText replaces the content, then reapplied to the plain
		// field, whose text has the same length.
		int cursorStart = composer.richBodyText.getSelectionStart();
		int cursorEnd = composer.richBodyText.getSelectionEnd();
		
		composer.bodyText.setText(composer.richBodyText.getText().toString());
		composer.bodyText.requestFocus();
		composer.bodyText.setSelection(cursorStart,cursorEnd);
		
		composer.setEditMode(0);
    }
}
