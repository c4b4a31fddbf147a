/*
 * Fades a window's status bar from its current colour to a new one over a fixed duration.
 */
package se.dravotra.tools.statusbar

import android.animation.ValueAnimator
import android.view.Window

class StatusBarColorAnimator {
    /** Animates the status bar from its colour to color, or to fallback when color is 0. */
    fun animateStatusBarColor(window: Window, color: Int, fallback: Int) {
        val target = if (color == 0) fallback else color
        // ofArgb interpolates each ARGB channel on its own, so the fade passes through real
        // in-between colours.
        ValueAnimator.ofArgb(window.statusBarColor, target).apply {
            duration = DURATION_MS
            addUpdateListener { window.statusBarColor = it.animatedValue as Int }
            start()
        }
    }

    companion object {
        const val DURATION_MS = 300L
    }
}
