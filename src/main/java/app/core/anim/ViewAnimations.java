/*
 * Static helpers for overlay animations: a duration read from an integer resource, and a fade-out
 * that ends with the view gone.
 */
package app.core.anim;

import android.view.View;

/** Small view animations shared by the overlays. */
public final class ViewAnimations {
    private ViewAnimations() {
    }

    /** @return the integer resource integerRes, a duration in milliseconds */
    public static long getDuration(View view, int integerRes) {
        return view.getResources().getInteger(integerRes);
    }

    /** Fades the view to transparent, then takes it out of the layout. */
    public static void fadeOut(View view, long duration) {
        // GONE is set only when the fade ends, so the view keeps its space while fading.
        view.animate().alpha(0f).setDuration(duration).withEndAction(() -> view.setVisibility(View.GONE));
    }
}
