/*
 * Scales a colour's RGB channels: darken(0xFF804020, 0.5f) gives 0xFF402010; a factor above 1
 * lightens, with each channel capped at 255.
 */
package se.dravotra.tools.color

import android.graphics.Color

class ColorUtils {
    /** Each RGB channel times factor; the alpha stays. */
    fun darken(color: Int, factor: Float): Int =
        Color.argb(
            Color.alpha(color),
            (Color.red(color) * factor).toInt().coerceIn(0, 255),
            (Color.green(color) * factor).toInt().coerceIn(0, 255),
            (Color.blue(color) * factor).toInt().coerceIn(0, 255)
        )
}
