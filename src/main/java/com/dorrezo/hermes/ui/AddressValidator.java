package com.dorrezo.hermes.ui;

import com.dorrezo.hermes.paypal.EmailAddressValidator;

/**
 * Recipient validator of the composers: the e-mail address validator of the app.
 */
public class AddressValidator extends EmailAddressValidator {
}
