/*
 * Carries the settings for one notification channel: id, name, description, importance, light use
 * and colour, badge display and lock-screen visibility. When omitted, importance and visibility
 * default to the Android constants IMPORTANCE_DEFAULT and VISIBILITY_PUBLIC, and lights and badges
 * are on. equals, hashCode and toString are written by hand and cover all eight properties.
 */
package se.dravotra.notifications

import android.app.Notification
import android.app.NotificationManager

import java.io.Serializable

class NotificationChannelData(
        val id: String,
        val name: String,
        description: String?,
        val importance: Int = NotificationManager.IMPORTANCE_DEFAULT,
        val enableLights: Boolean = true,
        lightColor: Int? = null,
        val showBadge: Boolean = true,
        val lockscreenVisibility: Int = Notification.VISIBILITY_PUBLIC
) : Serializable {

    /**
     * description and lightColor can be read from outside, but only this class can reassign them.
     */
    var description: String? = description
        private set
    var lightColor: Int? = lightColor
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationChannelData) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (importance != other.importance) return false
        if (enableLights != other.enableLights) return false
        if (lightColor != other.lightColor) return false
        if (showBadge != other.showBadge) return false
        if (lockscreenVisibility != other.lockscreenVisibility) return false

        return true
    }

    /**
     * Each field is folded in with the 31 multiplier. Nulls count as 0, booleans as 1 or 0, and
     * the int fields are added raw. For example, a running result r and enableLights true give
     * 31*r + 1.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + importance
        result = 31 * result + (if (enableLights) 1 else 0)
        result = 31 * result + (lightColor?.hashCode() ?: 0)
        result = 31 * result + (if (showBadge) 1 else 0)
        result = 31 * result + lockscreenVisibility
        return result
    }

    override fun toString(): String {
        return "NotificationChannelData(id=$id, name=$name, description=$description, importance=$importance, enableLights=$enableLights, lightColor=$lightColor, showBadge=$showBadge, lockscreenVisibility=$lockscreenVisibility)"
    }

}
