/*
 * Routes a hybrid page's events to the host. Hook and listener may both be null: links then always
 * load in place and page messages are dropped. Bridge messages are parsed on the calling thread
 * and reach the listener on the main thread; a set SwipeRefreshLayout reloads on pull.
 */
package se.dravotra.hybrid;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONException;

/**
 * The web view of the hybrid shell. Page starts, finishes and main-frame errors go to the
 * UrlLoadingHook, which also decides where links open. The page talks to the app through the
 * JavaScript interface {@value #JS_INTERFACE}: {@code SvsHybrid.postMessage('{"method": "..."}')}.
 */
public class SvsWebView extends WebView {
    public static final String JS_INTERFACE = "SvsHybrid";
    private static final String TAG = "SvsWebView";

    /**
     * Bridge calls arrive on a background thread; this handler moves each request to the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Hook, listener and layout may stay null; each callback checks before use, and a later setter
     * takes effect from the next event.
     */
    private UrlLoadingHook urlLoadingHook;
    private HybridRequestListener hybridRequestListener;
    private SwipeRefreshLayout swipeRefreshLayout;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public SvsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // JavaScript must be on for the page to call the bridge at all.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new Client());
        addJavascriptInterface(new Bridge(), JS_INTERFACE);
    }

    public void setUrlLoadingHook(UrlLoadingHook urlLoadingHook) {
        this.urlLoadingHook = urlLoadingHook;
    }

    public void setHybridRequestListener(HybridRequestListener hybridRequestListener) {
        this.hybridRequestListener = hybridRequestListener;
    }

    /** A pull on the layout reloads the page; the spinner stops when the page has finished. */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        swipeRefreshLayout.setOnRefreshListener(this::reload);
    }

    /** Stops the failed load and goes back to the previous page, if there is one. */
    public void cancel() {
        // stopLoading comes first so the failed load ends before the back step; with no history
        // the view stays on the failed page.
        stopLoading();
        if (canGoBack()) {
            goBack();
        }
    }

    public void retry(String url) {
        // Loads the given URL afresh rather than reloading, so the caller picks what to try, such
        // as the failingUrl from urlReceivedError.
        loadUrl(url);
    }

    private class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (urlLoadingHook != null) {
                urlLoadingHook.urlBegunLoading(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Turns the spinner off on every finished load, whether or not a pull started it.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (urlLoadingHook != null) {
                urlLoadingHook.urlFinishedLoading(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors of images, scripts and frames leave the page itself standing.
            if (request.isForMainFrame() && urlLoadingHook != null) {
                // String.valueOf turns the CharSequence description into text, giving "null" when
                // there is none.
                urlLoadingHook.urlReceivedError(SvsWebView.this, error.getErrorCode(),
                        String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String url = request.getUrl().toString();
            // Returning false lets the web view load the URL itself; with no hook every link stays
            // in the view.
            if (urlLoadingHook == null || urlLoadingHook.shouldLoadInternally(url)) {
                return false;
            }
            // When the hook declines both, true is still returned, so the link opens nowhere.
            if (urlLoadingHook.openExternal(url)) {
                try {
                    // NEW_TASK is needed because getContext() may not be an activity; a URL that
                    // no app handles is logged, not thrown.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No app opens " + url, e);
                }
            }
            return true;
        }
    }

    /** Called by the page on a background thread; requests reach the listener on the main thread. */
    private class Bridge {
        @JavascriptInterface
        public void postMessage(String message) {
            // Parsing happens on the bridge thread and only the result is posted; a message that
            // is not a JSON object is logged and dropped.
            try {
                final HybridRequest request = HybridRequest.parse(message);
                mainHandler.post(() -> {
                    if (hybridRequestListener != null) {
                        hybridRequestListener.hybridRequest(request);
                    }
                });
            } catch (JSONException e) {
                Log.w(TAG, "Not a hybrid request: " + message, e);
            }
        }
    }
}
