/*
 * Callbacks from SvsWebView's WebViewClient: begun and finished for page loads, and two routing
 * questions for each link the page follows, where openExternal is asked only after
 * shouldLoadInternally returns false.
 */
package se.dravotra.hybrid;

/**
 * Lets the host decide how an SvsWebView loads links, and tells it how page loads go.
 */
public interface UrlLoadingHook {
    void urlBegunLoading(String url);

    void urlFinishedLoading(String url);

    /** A main-frame load failed; errorCode is one of WebViewClient's ERROR_* codes. */
    void urlReceivedError(SvsWebView svsWebView, int errorCode, String description, String failingUrl);

    /** @return true to load the URL in the web view itself. */
    boolean shouldLoadInternally(String url);

    /** @return true to open the URL in another app. */
    boolean openExternal(String url);
}
