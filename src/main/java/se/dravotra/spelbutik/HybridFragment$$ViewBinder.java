/*
 * Fills and clears the swipe-refresh layout and SvsWebView fields of a HybridFragment for
 * ButterKnife. bind looks each view up by id in the inflated layout and casts it to the field's
 * type, so the layout must hold both ids. unbind nulls both fields, which is what HybridFragment's
 * null checks after onDestroyView rely on.
 */
package se.dravotra.spelbutik;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import se.dravotra.hybrid.SvsWebView;
import se.dravotra.tur.R;

public class HybridFragment$$ViewBinder<T extends HybridFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_container, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mSvsWebView'");
    target.mSvsWebView = (SvsWebView) finder.castView(view, R.id.webview, "field 'mSvsWebView'");
  }

  @Override
  public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.mSvsWebView = null;
  }
}
