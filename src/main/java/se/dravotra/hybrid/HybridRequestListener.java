/*
 * Receives page requests, already parsed, on the main thread from SvsWebView.
 */
package se.dravotra.hybrid;

/** Receives the requests that the page sends to the app. */
public interface HybridRequestListener {
    void hybridRequest(HybridRequest request);
}
