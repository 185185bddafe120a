/*
 * Stand-in for the PayPal Mobile Payments Library (MPL), which no package registry serves.
 * It always answers unpaid; this class only holds the payment details the app sets.
 */
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String currencyType;
    private String recipient;
    private BigDecimal subtotal;
    private int paymentType;
    private String merchantName;
    private String description;

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
