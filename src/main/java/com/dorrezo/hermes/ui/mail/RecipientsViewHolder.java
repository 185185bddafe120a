/*
 * Holder made only of fields, keeping a message's header and body views: address views for sender,
 * To and Cc, their labels, status icons and a progress bar.
 */
package com.dorrezo.hermes.ui.mail;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrezo.hermes.ui.common.AddressView;
import com.dorrezo.hermes.ui.common.SignatureIconView;

final class RecipientsViewHolder {

	TextView subjectLabelView;
	TextView bodyTextView;
	AddressView fromAddressView;
	TextView dateTextView;
	SignatureIconView signatureIconView;
	TextView toLabelView;
	AddressView toAddressView;
	TextView ccLabelView;
	AddressView ccAddressView;
	TextView bccLabelView;
	ProgressBar progressBar;
	ImageView attachmentIconView;
	ImageView lockIconView;
}
