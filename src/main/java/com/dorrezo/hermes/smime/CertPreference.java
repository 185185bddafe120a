package com.dorrezo.hermes.smime;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.dorrezo.hermes.R;

public class CertPreference extends Preference {
    /** VALUE - summary. */
    private String summary;
    
    /** VALUE - certName. */
    private String certName;
    
    /** VALUE - signaled. */
    private boolean signaled;
    
    /** VALUE - signalView. */
    private ImageView signalView;
    
    /** VALUE - context. */
    private Context context;

    /**
     * Instantiates a new cert preference.
     *
     * @param context the context
     */
    CertPreference(final Context context) {
        // Name and summary stay null and signaled stays false, so the title is empty and the
        // signal icon is hidden.
        super(context);
        this.context = context;
        setWidgetLayoutResource(R.layout.preference_widget_cert_item);
    }

    /**
     * Instantiates a new cert preference.
     *
     * @param context the context
     * @param certName the cert name
     * @param summary the summary
     * @param signaled the signaled
     */
    CertPreference(final Context context, final String certName, final String summary, boolean signaled) {
        // This constructor leaves the context field unset.
        super(context);
        setWidgetLayoutResource(R.layout.preference_widget_cert_item);
        this.certName = certName;
        this.summary = summary;
        this.signaled = signaled;
    }

    /**
     * Returns the certName.
     *
     * @return the certName
     */
    public String getCertName() {
        return certName;
    }
    
    /**
     * Checks if is signaled.
     *
     * @return true, if is signaled
     */
    public boolean isSignaled() {
        return signaled;
    }

    /* (non-Javadoc)
     * @see android.preference.Preference#onBindView(android.view.View)
     */
    @Override
    protected void onBindView(final View view) {
        // Title and summary are applied before super.onBindView so the base class binds the
        // current values.
        setTitle(certName);
        signalView = (ImageView)view.findViewById(R.id.signal);

        // GONE rather than INVISIBLE, so an unsignaled row reserves no space for the icon.
        if (signaled) {
            signalView.setVisibility(View.VISIBLE);
        } else {
            signalView.setVisibility(View.GONE);
        }
        
        setSummary(summary);
        super.onBindView(view);
    }
}
