/*
 * Accepts text as valid when Address.parse finds at least one address in it, and replaces any
 * rejected text with an empty string.
 */
package com.dorrezo.hermes.paypal;

import android.widget.AutoCompleteTextView;

import com.dorrezo.hermes.Address;

public class EmailAddressValidator implements AutoCompleteTextView.Validator{

	@Override
	public CharSequence fixText(CharSequence invalidText) {		
		return "";
	}

	@Override
	public boolean isValid(CharSequence text) {
		boolean isvalid = Address.parse(text.toString()).length > 0;
		return isvalid;
	}
}
