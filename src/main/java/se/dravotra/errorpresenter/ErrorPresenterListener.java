/*
 * Callbacks for an error overlay's two choices, each passing back that overlay's presenter.
 */
package se.dravotra.errorpresenter;

/** The choices of an error overlay. */
public interface ErrorPresenterListener {
    void onRetry(OverlayErrorPresenter presenter);

    void onCancel(OverlayErrorPresenter presenter);
}
