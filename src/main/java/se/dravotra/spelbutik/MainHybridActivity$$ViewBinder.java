/*
 * Binds the root, error-container and fragment-container views of MainHybridActivity by id and
 * casts each to ViewGroup, then clears all three in unbind. MainHybridActivity triggers bind with
 * ButterKnife.bind(this) right after setContentView, so the lookups search the activity's own
 * layout, and a missing id throws at that point.
 */
package se.dravotra.spelbutik;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import se.dravotra.tur.R;

public class MainHybridActivity$$ViewBinder<T extends MainHybridActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_base_root, "field 'root'");
    target.root = (ViewGroup) finder.castView(view, R.id.activity_base_root, "field 'root'");
    view = finder.findRequiredView(source, R.id.activity_base_error_container, "field 'errorContainer'");
    target.errorContainer = (ViewGroup) finder.castView(view, R.id.activity_base_error_container, "field 'errorContainer'");
    view = finder.findRequiredView(source, R.id.activity_base_fragment_container, "field 'fragmentContainer'");
    target.fragmentContainer = (ViewGroup) finder.castView(view, R.id.activity_base_fragment_container, "field 'fragmentContainer'");
  }

  @Override
  public void unbind(T target) {
    target.root = null;
    target.errorContainer = null;
    target.fragmentContainer = null;
  }
}
