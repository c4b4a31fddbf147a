/*
 * Subclasses fill rootView themselves, and it stays null otherwise. handleBackPressed returns
 * false here, so the activity gets every back press unless a subclass overrides it.
 */
package se.dravotra.spelbutik;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the activity's fragments: a root view that subclasses set, a short label, and a first
 * look at back presses.
 */
public class BaseFragment extends Fragment {
    protected ViewGroup rootView;
    private String shortLabel;

    public void setShortLabel(String shortLabel) {
        this.shortLabel = shortLabel;
    }

    /**
     * @return true when the fragment handled the back press; false leaves it to the activity.
     */
    public boolean handleBackPressed() {
        return false;
    }
}
