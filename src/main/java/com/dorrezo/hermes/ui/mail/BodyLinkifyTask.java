/*
 * Prepares a message body in the background and hands it to the detail view's BodyView on the main
 * thread. formatBody runs in doInBackground. Bodies of type 1 are converted with
 * MailDetailView.toDisplayText, scanned with WEB_URL_PATTERN and wrapped in an HTML page with
 * anchor tags; other types pass through unchanged. onPostExecute calls showBody, which loads the
 * result, or an empty body plus an error toast when formatting failed.
 */
package com.dorrezo.hermes.ui.mail;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dorrezo.hermes.R;

import java.util.regex.Matcher;

class BodyLinkifyTask extends AsyncTask<MailBodyLoadParams, Void, MailBodyLoadParams> {
    final MailDetailView view;
    private boolean enabled = false;

    BodyLinkifyTask(MailDetailView detail) {
        view = detail;
    }
    
    @Override
    protected MailBodyLoadParams doInBackground(MailBodyLoadParams... values) {
            return formatBody(values);
        }
    
    @Override
    protected void onPostExecute (MailBodyLoadParams params) {
        showBody(params);
    }
    
    protected MailBodyLoadParams formatBody(MailBodyLoadParams... params) {
        MailBodyLoadParams result = params[0];
        // Cleared up front. Only an exception in the type 1 branch sets it again, and showBody
        // takes the empty-body path when it is true.
        result.failed = false;
        
        // Bodies of type 1 are wrapped in HTML with their links made clickable.
        if (1 == result.bodyType) {
            try {
                StringBuffer sb = new StringBuffer("<html><body>");
                
                // A null body yields just "<html><body></body></html>".
                if (result.body != null) {
                    result.body = MailDetailView.toDisplayText(result.body);
                    
                    Matcher matcher = MailDetailView.WEB_URL_PATTERN.matcher(result.body);
                    
                    while (matcher.find()) {
                        // A match right after an '@' is kept as it is.
                        if (matcher.start() != 0 && result.body.charAt(matcher.start() - 1) == '@') {
                            matcher.appendReplacement(sb, "$0");
                        } else {
                        
                            String email = matcher.group();
                            Matcher pref = MailDetailView.SCHEME_PATTERN.matcher(email);
                            String href;
                            if (pref.find()) {
                                String pr = pref.group();
                                String postfix = email.substring(pref.end());
                                href = pr.toLowerCase() + postfix;
                            } else {
                                href = "http://" + email;
                            }
        
                            // quoteReplacement keeps any '$' or '\' in the generated anchor
                            // literal, instead of letting appendReplacement read them as group
                            // references.
                            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.format("<a href=\"%s\">%s</a>", href, email)));
                        }
                    }
                    // appendTail copies the text after the last match, so a body with no links is
                    // still emitted whole.
                    matcher.appendTail(sb);

                }
                
                sb.append("</body></html>");
                result.body = sb.toString();
            } catch (Exception e) {
                result.failed = true;
            }
        }
        
        return result;
    }
    
    protected void showBody(MailBodyLoadParams loadResult) {
        // The condition reduces to: the activity is non-null and not finishing.
        if ((view.activity == null || !view.activity.isFinishing()) && (view.activity != null)) {
            if ( view.bodyView != null ) {
                if (!loadResult.failed) {
                    view.bodyView.loadData(
                            loadResult.bodyType, 
                            loadResult.messageId, 
                            loadResult.body,
                            loadResult.truncated,
                            loadResult.unread);
                } else {
                    view.bodyView.loadData(loadResult.bodyType, 
                            loadResult.messageId, 
                            "", 
                            loadResult.truncated,
                            loadResult.unread);
                    
                    Toast.makeText(
                            view.activity, 
                            view.activity.getString(R.string.error_body_loading), 
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
