/*
 * Puts an error title and message with retry and cancel buttons on top of a container view and
 * reports button presses to an ErrorPresenterListener. The constructor only stores its arguments.
 * show logs the error to the Luna logger, inflates the overlay, binds its views with ButterKnife
 * and wires the buttons. hide disables both buttons and fades the overlay out, and does nothing
 * until show has set rootView.
 */
package se.dravotra.errorpresenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import app.core.anim.ViewAnimations;
import se.dravotra.logger.luna.LunaLogger;
import se.dravotra.tur.R;

/**
 * Shows an error overlay inflated into the given container view.
 */
public class OverlayErrorPresenter {
    private final ViewGroup container;
    private final String title;
    private final String message;
    private final ErrorPresenterListener listener;
    private final Context context;
    private final LunaLogger logger;
    @Bind(R.id.retryable_overlay_error_title)
    TextView titleView;
    @Bind(R.id.retryable_overlay_error_message)
    TextView messageView;
    @Bind(R.id.retryable_overlay_error_retry_button)
    View retryButton;
    @Bind(R.id.retryable_overlay_error_cancel_button)
    View cancelButton;
    /**
     * Set by show to the overlay it inflated; a second show call replaces it, so hide then fades
     * only the newest overlay.
     */
    private View rootView;

    public OverlayErrorPresenter(Context context, ViewGroup container, String title, String message, ErrorPresenterListener listener, LunaLogger logger) {
        this.context = context;
        this.container = container;
        this.title = title;
        this.message = message;
        this.listener = listener;
        this.logger = logger;
    }

    private void onRetryClicked(View v) {
        listener.onRetry(this);
    }

    private void onCancelClicked(View v) {
        listener.onCancel(this);
    }

    public void hide() {
        if (rootView != null) {
            // Both buttons are disabled before the fade, so a click during the animation can't
            // reach the listener a second time.
            retryButton.setEnabled(false);
            cancelButton.setEnabled(false);
            ViewAnimations.fadeOut(rootView, ViewAnimations.getDuration(rootView, R.integer.anim_error_overlay_fadeout_duration));
        }
    }

    public void show(boolean retryable, boolean cancelable, String errorDescription) {

        String pageViewUrl = context.getString(R.string.luna_pageview_errorpresenter) + title;
        logger.trackPageView(pageViewUrl);
        String errorDescriptionText = context.getString(R.string.luna_log_warn_error_presenter_reason);
        // A null description becomes an empty string, so the logged text is just the reason prefix
        // instead of ending in "null".
        errorDescription = (errorDescription != null) ? errorDescription : "";
        logger.log(pageViewUrl, 2, errorDescriptionText + errorDescription);

        // If both retry and cancel is false, force retryable on to avoid an empty overlay
        if (!retryable && !cancelable) retryable = true;

        // Inflate view
        rootView = LayoutInflater.from(context).inflate(R.layout.retryable_overlay_error, container, false);
        // Binding must follow inflation and come before setText below, since the four view fields
        // stay null until ButterKnife fills them.
        ButterKnife.bind(this, rootView);

        // The view was inflated with attachToRoot false, so inflate returned the overlay itself
        // with the container's layout params; it is attached to the container only here.
        container.addView(rootView);

        titleView.setText(title);
        messageView.setText(message);

        // Each button passes this presenter to the listener, so one listener can call hide on the
        // overlay whose button was pressed.
        retryButton.setOnClickListener(this::onRetryClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);

        retryButton.setVisibility(retryable ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }
}
