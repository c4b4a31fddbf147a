/*
 * Describes a button on a notification: its title, target URL, optional icon, whether a click
 * dismisses it, and an optional Context subclass to aim an intent at. getIconResId turns the
 * nullable icon into a resource id. equals, hashCode and toString are written by hand and cover
 * all five properties, so two actions match only when every one of them is equal.
 */
package se.dravotra.notifications

import android.content.Context

import java.io.Serializable

class NotificationAction(
        val title: String,
        val url: String,
        private val icon: ActionIcon?,
        val dismissOnClick: Boolean? = true,
        var intentTargetClass: Class<out Context>? = null
) : Serializable {
    /**
     * A null icon falls back to the same resource as DEFAULT. The when has no else branch, so a
     * new ActionIcon constant needs its own branch here before this compiles.
     */
    fun getIconResId(): Int {
        return when (icon) {
            null, ActionIcon.DEFAULT -> IconResources.DEFAULT
            ActionIcon.MINA_SPEL -> IconResources.MINA_SPEL
            ActionIcon.PAUSA -> IconResources.PAUSA
            ActionIcon.INSTALLNINGAR -> IconResources.INSTALLNINGAR
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationAction) return false

        if (title != other.title) return false
        if (url != other.url) return false
        if (icon != other.icon) return false
        // dismissOnClick is a nullable Boolean, so null counts as different from both true and
        // false.
        if (dismissOnClick != other.dismissOnClick) return false
        if (intentTargetClass != other.intentTargetClass) return false

        return true
    }

    /**
     * Folds the same five fields that equals compares, using the 31 multiplier and 0 for each
     * null. intentTargetClass is a var, so changing it alters the hash of an instance already
     * stored in a hashed collection.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (dismissOnClick?.hashCode() ?: 0)
        result = 31 * result + (intentTargetClass?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NotificationAction(title=$title, url=$url, icon=$icon, dismissOnClick=$dismissOnClick, intentTargetClass=$intentTargetClass)"
    }
}
