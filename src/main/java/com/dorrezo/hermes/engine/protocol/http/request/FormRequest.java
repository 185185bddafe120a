/*
 * Base for form-posted requests. It builds a URL-encoded entity from a raw list of NameValuePair
 * objects and keeps a line-per-pair text copy in requestBody.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

abstract class FormRequest extends ActiveSyncRequest {

    protected static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(FormRequest.class);

    public FormRequest(ActiveSyncConnection connection, List formParams) throws UnsupportedEncodingException {
        super(connection);
        // With a null list, no entity is set and requestBody is not touched here.
        if (formParams != null) {
            StringBuffer strBuf = new StringBuffer();
            Iterator iter = formParams.iterator();
            while (iter.hasNext()) {
                // The list is raw, so an element that is not a NameValuePair fails here with
                // ClassCastException.
                NameValuePair pair = (NameValuePair) iter.next();
                // Pairs (a,1) and (b,2) give "a=1\nb=2\n". The values are not URL-encoded in this
                // text; only the entity below is encoded.
                strBuf.append(String.format("%s=%s\n", pair.getName(),
                        pair.getValue()));
            }
            requestBody = strBuf.toString();

            HttpEntity entity = new UrlEncodedFormEntity(formParams);
            setEntity(entity);
        }
    }

}
