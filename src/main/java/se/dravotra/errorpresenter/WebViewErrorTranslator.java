package se.dravotra.errorpresenter;

import android.webkit.WebViewClient;

import se.dravotra.tur.R;

/**
 * Maps a WebView error code and the network state to title and message string resources. Both
 * methods apply the same rules and must be kept in step so that title and message match.
 */
public class WebViewErrorTranslator {

    /**
     * Gets title that could be localized based on error code and network availability.
     *
     * @param errorCode error code from webview
     * @return Resource id containing the string
     */
    public int getTitleRes(int errorCode, boolean networkAvailable) {
        // Being offline wins over any error code, even ERROR_TIMEOUT.
        if (!networkAvailable) {
            return R.string.webview_client_error_translator_error_title_offline;
        } else {
            // Only ERROR_TIMEOUT has its own title; every other code falls through to the unknown
            // title.
            switch (errorCode) {
                case WebViewClient.ERROR_TIMEOUT:
                    return R.string.webview_client_error_translator_error_title_timeout;
            }
        }
        return R.string.webview_client_error_translator_error_title_unknown;
    }

    /**
     * Gets message that could be localized based on error code and network availability.
     *
     * @param errorCode error code from webview
     * @return Resource id containing the string
     */
    public int getMessageRes(int errorCode, boolean networkAvailable) {
        if (!networkAvailable) {
            return R.string.webview_client_error_translator_error_offline;
        } else {
            // Only ERROR_TIMEOUT has its own message; every other code falls through to the
            // unknown message.
            switch (errorCode) {
                case WebViewClient.ERROR_TIMEOUT:
                    return R.string.webview_client_error_translator_error_timeout;
            }
        }
        return R.string.webview_client_error_translator_error_unknown;
    }
}
