/*
 * Binds the four views of an inflated error overlay to an OverlayErrorPresenter and clears them
 * again. bind has to run before the presenter touches any of these fields, and each lookup throws
 * if the layout lacks that id; unbind sets all four back to null so the presenter drops its view
 * references.
 */
package se.dravotra.errorpresenter;

import android.view.View;

import butterknife.ButterKnife;

import se.dravotra.tur.R;

public class OverlayErrorPresenter$$ViewBinder<T extends OverlayErrorPresenter> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.retryable_overlay_error_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.retryable_overlay_error_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.retryable_overlay_error_message, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.retryable_overlay_error_message, "field 'messageView'");
    view = finder.findRequiredView(source, R.id.retryable_overlay_error_retry_button, "field 'retryButton'");
    // The button fields are typed View, so the found view is assigned as is, with no cast step
    // like the two TextView fields.
    target.retryButton = view;
    view = finder.findRequiredView(source, R.id.retryable_overlay_error_cancel_button, "field 'cancelButton'");
    target.cancelButton = view;
  }

  @Override
  public void unbind(T target) {
    target.titleView = null;
    target.messageView = null;
    target.retryButton = null;
    target.cancelButton = null;
  }
}
