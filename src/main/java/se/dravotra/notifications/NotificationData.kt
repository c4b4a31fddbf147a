/*
 * NotificationData holds everything needed to show one notification and is Serializable, so the
 * whole object can be stored or passed as one value. The Factory builds it in one of two ways. The
 * container path gets icons, the group key, the processor and the default actions from a preset
 * and its product. The legacy path builds it from plain strings and a LegacyToken and can add a
 * pause action first.
 */
package se.dravotra.notifications

import android.content.BroadcastReceiver
import android.content.res.Resources
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import se.dravotra.notifications.services.PushNotificationPauseService
import java.io.Serializable

data class NotificationData(
    val id: Int,
    var title: String,
    var htmlBody: String,
    var summary: String,
    val channel: NotificationChannelData,
    val color: Int,
    val smallIcon: Int,
    val bigIcon: Int? = null,
    val groupKey: String? = null,
    var payload: Serializable? = null,
    private val visibility: Int = NotificationCompat.VISIBILITY_PUBLIC,
    val picture: String? = null,
    val notificationsProcessor: Class<out NotificationProcessor>? = null,
    val deleteBroadcastReceiver: Class<out BroadcastReceiver>? = null,
    val actions: List<NotificationAction> = emptyList(),
    val legacyToken: LegacyToken? = null,
    var deeplink: String? = null,
    val extras: Map<String, String>? = emptyMap()
) : Serializable {

    companion object Factory {

        // Returns null when the container lacks a title, body or summary, or anything else fails.
        fun create(
            container: PushContainer,
            @DrawableRes smallIcon: Int,
            @ColorRes colorRes: Int,
            resources: Resources,
            preset: PushPreset = container.presetOrDefault,
            product: Product = preset.product,
            extras: Map<String, String>? = null
        ): NotificationData? {

            // The try also covers ResourcesCompat.getColor, which throws for an unknown colour id,
            // so a bad colorRes also yields null instead of an exception.
            try {
                // The channel is chosen in order: customChannel, then the container's channel,
                // then PushChannel.DEFAULT, with either of the last two converted through
                // asChannel. Actions given by the container replace the preset's actions
                // completely. The preset itself becomes the payload.
                return NotificationData(
                    id = container.stableId,
                    title = container.title ?: throw IllegalArgumentException("Missing title"),
                    htmlBody = container.body ?: throw IllegalArgumentException("Missing body"),
                    summary = container.summary
                        ?: throw IllegalArgumentException("Missing summary"),
                    channel = container.customChannel
                        ?: (container.channel
                            ?: PushChannel.DEFAULT).asChannel(resources),
                    color = ResourcesCompat.getColor(resources, colorRes, null),
                    smallIcon = smallIcon,
                    bigIcon = product.bigIcon,
                    groupKey = product.getGroupKey(),
                    payload = preset,
                    picture = container.picture,
                    notificationsProcessor = preset.processor,
                    actions = container.actions ?: preset.actions,
                    deeplink = container.deeplink,
                    extras = extras
                )
            } catch (e: Exception) {
                return null
            }
        }

        fun createLegacy(
            from: String,
            token: LegacyToken,
            title: String,
            body: String,
            @ColorInt color: Int,
            @DrawableRes smallIcon: Int,
            withPause: Boolean,
            actions: List<LegacyAction>,
            deleteBroadcastReceiver: Class<out BroadcastReceiver>?
        ): NotificationData {
            // The actions are copied into a mutable list so the pause action can be inserted at
            // index 0.
            val actionList: MutableList<NotificationAction> = actions.map {
                NotificationAction(
                    title = it.title,
                    url = it.url,
                    icon = it.icon
                )
            }.toMutableList()

            // The pause action always comes first
            if (withPause)
                // The pause action has an empty url, and its intentTargetClass is set to
                // PushNotificationPauseService.
                actionList.add(0, NotificationAction("Pausa", "", ActionIcon.PAUSA).apply {
                    intentTargetClass = PushNotificationPauseService::class.java
                })

            // Int arithmetic wraps on overflow, so the id may be negative. The same sender, guid
            // and body always give the same id; for example, hashes 1, 2 and 3 give 961 + 62 + 3 =
            // 1026. Every legacy notification shares the group key "legacy" and has an empty
            // summary.
            return NotificationData(
                // Id derived from sender, token and body
                id = from.hashCode() * 31 * 31 + token.guid.hashCode() * 31 + body.hashCode(),
                title = title,
                htmlBody = body,
                summary = "",
                channel = defaultChannel,
                color = color,
                smallIcon = smallIcon,
                groupKey = "legacy",
                deleteBroadcastReceiver = deleteBroadcastReceiver,
                actions = actionList,
                legacyToken = token
            )
        }
    }
}
