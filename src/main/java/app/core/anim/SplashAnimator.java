/*
 * Ends the splash by showing the content underneath first, then fading splash and icon over the
 * same duration.
 */
package app.core.anim;

import android.view.View;

/** Takes the splash away once the content is ready. */
public class SplashAnimator {
    static final long DURATION_MS = 400;

    /**
     * Shows the content, fades the splash and its icon out, then hides the splash and runs
     * onHidden once.
     */
    public void hide(View splash, View icon, View content, Runnable onHidden) {
        content.setVisibility(View.VISIBLE);
        if (icon != null) {
            icon.animate().alpha(0f).scaleX(0.5f).scaleY(0.5f).setDuration(DURATION_MS);
        }
        // onHidden runs once, after the splash fade ends; the icon's own animation is not waited
        // for.
        splash.animate().alpha(0f).setDuration(DURATION_MS).withEndAction(() -> {
            splash.setVisibility(View.GONE);
            onHidden.run();
        });
    }
}
