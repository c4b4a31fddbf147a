/*
 * Adds FLAG_IMMUTABLE to PendingIntent flags on API level 23 and later, and otherwise returns them
 * unchanged.
 */
package se.dravotra.notifications

import android.app.PendingIntent
import android.os.Build

fun withImmutableFlag(flag: Int): Int {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return flag.or(PendingIntent.FLAG_IMMUTABLE)
    }
    return flag
}
