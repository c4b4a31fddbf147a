/*
 * Decides the choices of an error overlay from the WebViewClient error code and the view's back
 * history.
 */
package se.dravotra.errorpresenter;

import android.webkit.WebViewClient;

import se.dravotra.hybrid.SvsWebView;

/** Which choices an error overlay offers for a failed page load. */
public class ErrorPolicy {

    /** A bad URL or an unsupported scheme fails again on retry; anything else may pass. */
    public boolean isRetryable(SvsWebView view, int errorCode) {
        // So ERROR_HOST_LOOKUP or ERROR_TIMEOUT offers a retry, while ERROR_BAD_URL does not.
        return errorCode != WebViewClient.ERROR_BAD_URL && errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME;
    }

    /** Cancel goes back, so it needs a page to go back to. */
    public boolean isCancelable(SvsWebView view, int errorCode) {
        return view.canGoBack();
    }
}
