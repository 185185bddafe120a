/*
 * Runs the in-app PayPal purchase. onCreate asks PurchaseChecker for a key and builds the payment
 * form, which shows a progress dialog and starts PaymentCheckThread. Clicking the checkout button
 * validates the email list, builds a PayPalPayment from the decoded amount and launches PayPal
 * checkout with request code 1. onActivityResult switches to the license view on success, or to a
 * shared result layout for cancel and error, whose BuyMore and Done buttons reload the form or
 * close. Every screen change replaces the content view, so onClick's id lookups only find buttons
 * of the current layout.
 */
package com.dorrezo.hermes.paypal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.dashboard.MoxierDashBoard;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.verify.AmountCodec;
import com.dorrezo.hermes.verify.DeviceIdentity;
import com.dorrezo.hermes.verify.PurchaseChecker;
import com.dorrezo.hermes.verify.licensekey.LicenseKeyManager;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.util.Locale;

import junit.framework.Assert;

public class PaypalPaymentActivity extends LockActivity implements View.OnClickListener {

    /**
     * Locale codes in language_COUNTRY form that detectLocale may choose. Order matters, since the
     * language-only fallback takes the first entry with a matching language.
     */
    private static final String[] SUPPORTED_LOCALES = {
        "zh_HK", "zh_TW", "nl_BE", "nl_NL", "en_US", "en_AU", "en_BE", "en_CA", "en_FR", "en_DE",
        "en_GB", "en_HK", "en_IN", "en_JP", "en_MX", "en_NL", "en_PL", "en_SG", "en_ES", "en_CH",
        "en_TW", "fr_FR", "fr_BE", "fr_CA", "fr_CH", "de_DE", "de_AT", "de_CH", "it_IT", "ja_JP",
        "es_ES", "es_AR", "es_MX", "pl_PL", "pt_BR"
    };
    private static final String TAG = PaypalPaymentActivity.class.getSimpleName();

    CheckoutButton checkoutButton;
    ProgressDialog progressDialog;
    
    private EditText phoneField;
    private EditText emailField;
    private EditText snField;
    /**
     * Trimmed email taken when checkout starts; it feeds buildLicenseKey and is the recipient and
     * body text of the license email.
     */
    private String buyerEmail;
    /**
     * Dashed license key shown after a successful payment and reused in the license email.
     */
    private String licenseKey;
    private String deviceId;
    private EmailAddressValidator emailValidator;
    /**
     * Encoded purchase amount; buildPayment decodes it with AmountCodec and parses it as a
     * BigDecimal, so it must hold a decodable number before checkout.
     */
    String amount;
    private String localeCode;
    private final boolean isPaymentDone = false;

    public final String APP_ID = "YOUR_PAYPAL_APP_ID";
    public final String ALT_APP_ID = "YOUR_ALT_PAYPAL_APP_ID";
    public final String PRODUCT_NAME = "Moxier Mail";
    public final String RECEIVER_EMAIL = "payments@shop.example";
    public final String SELLER_EMAIL = "seller@shop.example";
    public final String MERCHANT_NAME = "Example Software, Inc.";
    public final String DEFAULT_LOCALE = "en_US";

    public final String CURRENCY_CODE = "USD";
    /**
     * Price text filled into the instruction and completion messages and passed to
     * PurchaseChecker.requestKey; the charged subtotal comes from amount instead.
     */
    public final String PRICE = "19.99";

    private final int ITEM_QUANTITY = 1;

    Handler callbackHandler = new PaymentHandler(this);

    /**
     * Requests a key for PRICE through PurchaseChecker with a PaymentResultCallback on this
     * activity. It then resets the buyer email and license key, picks the PayPal locale and builds
     * the payment form.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        PurchaseChecker.requestKey(PRICE,new PaymentResultCallback(this));
        this.localeCode = this.detectLocale();
        this.buyerEmail = null;
        this.licenseKey = null;
        this.emailValidator = new EmailAddressValidator();
        this.showPaymentForm();
    }
    
    /**
     * Needs an initialized PayPal instance, since it asks PayPal.getInstance() for the button. The
     * button spans buyPageLayout's width, sits at its bottom with a 10-pixel margin and sends
     * clicks to onClick.
     */
    public void setupCheckoutButton() {
        Log.e(TAG, "setupButtons");
        this.checkoutButton = PayPal.getInstance().getCheckoutButton(this, 3, 0);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = 10;
        this.checkoutButton.setLayoutParams(layoutParams);
        this.checkoutButton.setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.buyPageLayout)).addView(this.checkoutButton);
        ((RelativeLayout) this.findViewById(R.id.buyPageLayout)).setGravity(android.view.Gravity.CENTER_HORIZONTAL);
    }
    
    public void showFailure() {
        Log.e(TAG, "showFailure");
        this.showFailureResult();
    }

    /**
     * Called from onCreate and from the BuyMore button. Reloading the layout resets every field,
     * then a progress dialog the user cannot cancel is shown and PaymentCheckThread is started.
     */
    void showPaymentForm() {
        setContentView(R.layout.paypal_payment_view);
        this.phoneField = (EditText) findViewById(R.id.edit_phone_number);
        this.emailField = (EditText) findViewById(R.id.edit_email_address);
        this.snField = (EditText) findViewById(R.id.edit_sn_number);
        this.showPaymentState(true);
        
        // Local value, separate from the deviceId field. When no phone number is available, the
        // label switches to device id and the device id fills the field instead.
        String deviceId = DeviceIdentity.getPhoneNumber(this.getApplicationContext());
        if(deviceId == null)
        {
        	((TextView) findViewById(R.id.title_phone_number)).setText(R.string.device_id);
        	deviceId = DeviceIdentity.getDeviceId(this.getApplicationContext());
        }
        
        this.phoneField.setText(deviceId);
        this.snField.setText(this.getString(R.string.auto_fill_sn));
        ((TextView) this.findViewById(R.id.paypal_comment)).setText("");
        String loadingMessage = this.getResources().getString(R.string.loading_paypal); 
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(loadingMessage);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        this.loadLicenseAsync();
    }
    

    /**
     * The failure, cancel and error screens share one layout and differ only in their three texts;
     * each wires BuyMore and Done back to onClick.
     */
    void showFailureResult() {
        setContentView(R.layout.paypal_cancel_result);
        this.findViewById(R.id.BuyMore).setOnClickListener(this);
        this.findViewById(R.id.Done).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.ResultsTitle)).setText(this.getString(R.string.failure));       
        ((TextView) this.findViewById(R.id.ResultsText1)).setText(this.getString(R.string.fail_lib));
        ((TextView) this.findViewById(R.id.ResultsText2)).setText("");
    }
    
    void showCancelResult() {
        setContentView(R.layout.paypal_cancel_result);
        this.findViewById(R.id.BuyMore).setOnClickListener(this);
        this.findViewById(R.id.Done).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.ResultsTitle)).setText(this.getString(R.string.paypal_canceled));       
        ((TextView) this.findViewById(R.id.ResultsText1)).setText(this.getString(R.string.paypal_canceled1));
        ((TextView) this.findViewById(R.id.ResultsText2)).setText(this.getString(R.string.paypal_canceled2));
        
    }
    
    /**
     * The third text is the error label, a colon, the message, a newline and then the details
     * string.
     */
    void showErrorResult(String errorString, String errorMessage) {
        setContentView(R.layout.paypal_cancel_result);
        this.findViewById(R.id.BuyMore).setOnClickListener(this);
        this.findViewById(R.id.Done).setOnClickListener(this);
      
        ((TextView) this.findViewById(R.id.ResultsTitle)).setText(this.getString(R.string.failure));       
        ((TextView) this.findViewById(R.id.ResultsText1)).setText(this.getString(R.string.failure_comment));
        ((TextView) this.findViewById(R.id.ResultsText2)).setText(this.getString(R.string.error)+" : "+ errorMessage + "\n" + errorString);
        
    }

    /**
     * Builds the buyer's license key and groups it into four dashed blocks, so 1234567890ABCDEF
     * becomes 1234-5678-90AB-CDEF; the key needs at least 16 characters. It then shows the key and
     * email and switches to the completed state with the send-email and OK buttons active.
     */
    void onPaymentSuccess() {
        String snNumber = this.buildLicenseKey();
        this.licenseKey = snNumber.substring(0, 4) + "-" + snNumber.substring(4, 8)
                + "-" + snNumber.substring(8, 12) + "-" + snNumber.substring(12, 16);
        this.snField.setText(this.licenseKey);
        this.emailField.setText(this.buyerEmail);
        this.showPaymentState(false);
        this.findViewById(R.id.send_email).setOnClickListener(this);
        this.findViewById(R.id.paypal_ok).setOnClickListener(this);
    }
    
    /**
     * true shows the instructions, the checkout area and an editable email field; false shows the
     * completion text, the result bar and a locked email field. Both messages fill PRICE into
     * their string.
     */
    void showPaymentState(boolean notYet) {     
        if (notYet) {
            this.setTitle(R.string.payment_instruction);
            ((TextView) this.findViewById(R.id.paypalpayment_comment)).setText(this
                    .getString(R.string.payment_instruction_comment, PRICE));
            ((RelativeLayout) this.findViewById(R.id.buyPageLayout)).setVisibility(View.VISIBLE);
            ((RelativeLayout) this.findViewById(R.id.ResultBottomBarLayout)).setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.paypal_comment)).setVisibility(View.VISIBLE);
            this.emailField.setFocusable(true);
            this.emailField.setEnabled(true);
        } else {
            this.setTitle(R.string.payment_complete);
            ((TextView) this.findViewById(R.id.paypalpayment_comment)).setText(this
                    .getString(R.string.payment_complete_comment, PRICE));
            ((RelativeLayout) this.findViewById(R.id.buyPageLayout)).setVisibility(View.GONE);
            ((RelativeLayout) this.findViewById(R.id.ResultBottomBarLayout)).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.paypal_comment)).setVisibility(View.GONE);
            this.emailField.setFocusable(false);
            this.emailField.setEnabled(false);
        }
    }  

    protected void loadLicenseAsync() {
        Thread thread = new PaymentCheckThread(this);
        thread.start();
    }
    
   
    /**
     * Initializes the PayPal library only when no instance exists yet, so the first call in the
     * process fixes the language and the disabled shipping and dynamic amount settings.
     */
    final void initPaypalSdk() {
        if (PayPal.getInstance() == null) {
            PayPal pe = PayPal.initWithAppID(this,
                    APP_ID, 1);
            pe.setLanguage(this.localeCode);
            pe.setShippingEnabled(false);
            pe.setDynamicAmountCalculationEnabled(false);
           
        }
    }
    
    /**
     * Handles only request code 1, the code onClick uses for checkout. The checkout button is
     * refreshed first; then RESULT_OK leads to onPaymentSuccess, RESULT_CANCELED to the cancel
     * screen and result code 2 to the error screen with the ids from the result intent. Other
     * codes leave the screen unchanged.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        switch (requestCode) {
            case 1:
                this.checkoutButton.updateButton();

                switch (resultCode) {
                    case Activity.RESULT_OK:
                       this.onPaymentSuccess();
                        break;

                    case Activity.RESULT_CANCELED:
                        this.showCancelResult();
                        break;

                    case 2:
                        this.showErrorResult("Error ID: "
                            + data.getStringExtra("com.paypal.android.ERROR_ID")
                                + "\nCorrelation ID: "
                                + data.getStringExtra("com.paypal.android.CORRELATION_ID")
                                + "\nPay Key: " + data.getStringExtra("com.paypal.android.PAY_KEY"),
                            data.getStringExtra("com.paypal.android.ERROR_MESSAGE"));
                        break;
                }   
                break;
        }
    }

    /**
     * findViewById returns null when the current layout lacks an id, so only buttons on the screen
     * on display can match. The checkout button is compared with the stored field instead.
     */
    @Override
    public void onClick(View v) {
        if (v == (Button) findViewById(R.id.BuyMore)) {
            this.showPaymentForm();
        } else if (v == (Button) findViewById(R.id.Done)) {
            finish();
        } else if (v == (Button) findViewById(R.id.paypal_ok)) {
         
            Intent intent = new Intent(this, MoxierDashBoard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
           
        } else if (v == (Button) findViewById(R.id.send_email)) {
            this.shareLicenseByEmail();
        } else if (v == this.checkoutButton) {
            // An invalid email swaps the checkout button for a freshly built one instead of
            // starting checkout. A valid one stores the trimmed email and starts PayPal checkout
            // with request code 1.
            boolean isEmailInputInvalid = !this.validateEmailInput();
            if (isEmailInputInvalid) {
                if (this.checkoutButton != null) {
                    ((RelativeLayout) this.findViewById(R.id.buyPageLayout)).removeView(this.checkoutButton);
                }              
                this.setupCheckoutButton();                
            } else {         
                this.buyerEmail = this.emailField.getText().toString().trim();
                PayPalPayment payment = buildPayment();
                Intent intent = PayPal.getInstance().checkout(payment, this);
                this.startActivityForResult(intent, 1);
            }
        }
    }
    
    /**
     * Builds a USD payment to RECEIVER_EMAIL with the decoded amount as subtotal, plus the
     * merchant name and the product description.
     */
    private PayPalPayment buildPayment()
    {
        PayPalPayment payment = new PayPalPayment();
        
        //Set the currency code and  amount
        payment.setCurrencyType(CURRENCY_CODE);        
        payment.setRecipient(RECEIVER_EMAIL);
        // If amount decodes to 19.99, the subtotal is the BigDecimal 19.99; text that is not a
        // number makes the constructor throw NumberFormatException.
        String amountCodec = AmountCodec.decode(amount);
        payment.setSubtotal(new BigDecimal(amountCodec.toString()));
        
        payment.setPaymentType(ITEM_QUANTITY);        
        payment.setMerchantName(MERCHANT_NAME);
        payment.setDescription(PRODUCT_NAME);
        
        return payment;
    }
    
    /**
     * Asserts through JUnit that buyerEmail is set, which onClick does before checkout. It then
     * stores the phone number in deviceId and returns the key that verifyKeyAsync gives for the
     * email and that number.
     */
    String buildLicenseKey() {
        Assert.assertNotNull(this.buyerEmail);
        this.deviceId = DeviceIdentity.getPhoneNumber(getApplicationContext());
        LicenseKeyManager keyManager = new LicenseKeyManager(this);
        String licensekey = keyManager.verifyKeyAsync(this.buyerEmail, this.deviceId);
        return licensekey;
    }

    /**
     * Offers the license through an email chooser, addressed to the buyer with the app name as
     * subject. The body starts with the paypal_mail text, then the phone number or device id,
     * depending on which one LicenseKeyManager says was saved. It ends with the buyer email and
     * the license key, one per line.
     */
    private void shareLicenseByEmail() {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        final String finalAppName = this.getResources().getString(R.string.app_name);
        final String finalMail = this.getResources().getString(R.string.paypal_mail);  
        final String deviceId;       
        final boolean isPhoneNumber;
        String body = "";
        
        LicenseKeyManager keyManager = new LicenseKeyManager(this);
        isPhoneNumber = keyManager.isPhoneNumberSaved();
        if (isPhoneNumber)
        {
        	deviceId = DeviceIdentity.getPhoneNumber(getApplicationContext());
        }
        else
        {
        	deviceId = DeviceIdentity.getDeviceId(getApplicationContext());
        }
                
        if (isPhoneNumber)
        {
            body = finalMail + getResources().getString(R.string.my_phone_number) + ": " + deviceId + "\n";   
        }
        else
        {
            body = finalMail + getResources().getString(R.string.device_id) + ": " + deviceId + "\n";  
        }
        body = body + getResources().getString(R.string.email) + ": " + this.buyerEmail + "\n";
        body = body + getResources().getString(R.string.sn_number) + ": " + this.licenseKey;
        
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                this.buyerEmail
        });

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, finalAppName);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent,  "Send mail"));
    }
    
    /**
     * An empty field gets a shake, an alert and focus; otherwise validateEmailList must accept
     * every address. Either failure shows the email alert and returns false.
     */
    private boolean validateEmailInput() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        // Check email
        if (this.emailField.getText().toString().length() == 0) {
            this.emailField.startAnimation(shake);
            this.showEmailError(this.emailField);
            this.emailField.requestFocus();
            return false;
        }
        if (!validateEmailList()) {
            this.showEmailError(this.emailField);
            return false;
        }
        
        return true;
    }
    
    private boolean validateEmailList() {
        Editable mToList = this.emailField.getText();
        boolean isValid = true;
        Rfc822Tokenizer tokenizer = new Rfc822Tokenizer();

        if (null != mToList) {
            int e = mToList.length();
            while (e > 0) {
                int start = tokenizer.findTokenStart(mToList, e);                
                int     end = tokenizer.findTokenEnd(mToList, start);
                String token =  mToList.subSequence(start, end).toString().replace("\n", " ");
                
                if (!TextUtils.isEmpty(token)) {
                    if (!emailValidator.isValid(token)) {
                        isValid = false;
                        this.emailField.requestFocus();
                        this.emailField.setSelection(start,end);
                        break;
                    }
                   
                }
                else {
                    // An empty token has its span, from its start to the current end, deleted from
                    // the field in place.
                    mToList.replace(start, e, "");
                    
                }
                e = start;
            }
        }
        
        return isValid;
    }
    
    private void showEmailError(View view) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, null)
                .setMessage(R.string.alert_check_email_addr).create().show();
    }

    /**
     * Tries an exact language_COUNTRY match such as fr_CA first. Otherwise it takes the first
     * entry with the same language, so en_NZ gives en_US and fr_LU gives fr_FR. Otherwise it falls
     * back to DEFAULT_LOCALE.
     */
    private String detectLocale() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String localeCode = lang + "_" + locale.getCountry();
        int size = SUPPORTED_LOCALES.length;
        String resultLocale = null;
        for (int i = 0; i < size; i++) {
            if (SUPPORTED_LOCALES[i].equals(localeCode)) {
                resultLocale = SUPPORTED_LOCALES[i];
                break;
            }
        }
        if (resultLocale == null) {
            for (int i = 0; i < size; i++) {
                if (SUPPORTED_LOCALES[i].substring(0, 2).equals(lang)) {
                    resultLocale = SUPPORTED_LOCALES[i];
                    break;
                }
            }
        }
        if (resultLocale == null) {
            resultLocale = DEFAULT_LOCALE;
        }
        
        return resultLocale;
    }

    
    /**
     * Only dialog id 0 is built: a non-cancelable delete confirmation whose OK button runs
     * EventLogMailListener. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch (id) {
        	case 0:
                dialog =
                new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.contacts_delete_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new EventLogMailListener(this))
                    .setCancelable(false)
                    .create();
                break;
        }
        return dialog;
    }
    
}
