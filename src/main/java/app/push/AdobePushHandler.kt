/*
 * Recognises push messages that carry both "_mId" and "_dId" and reports their receipt and clicks
 * to Adobe Campaign Classic. It also builds a displayable notification from the message body.
 * extractIds is shared by every path: it copies just those two ids into a new map, or returns null
 * when either is missing. buildNotification stores that map as the notification extras, and
 * trackClick later reads it back. A click is therefore tracked only for a notification built from
 * a message that held both ids.
 */
package app.push

import android.content.res.Resources
import com.adobe.marketing.mobile.CampaignClassic
import com.google.gson.Gson
import se.dravotra.notifications.NotificationData
import se.dravotra.notifications.PushContainer
import se.dravotra.tools.logging.Logger
import se.dravotra.tur.R
import java.util.HashMap

class AdobePushHandler(
    private val gson: Gson,
    private val resources: Resources,
    private val logger: Logger
) {

    /**
     * Returns true only when both ids are present, so the caller can tell Adobe messages from
     * other pushes.
     */
    fun handleAdobeMessage(payloadData: Map<String, String>): Boolean {
        val adobePayloadData = extractIds(payloadData)
        val handled = adobePayloadData != null
        if (handled) {
            CampaignClassic.trackNotificationReceive(adobePayloadData)
        }
        return handled
    }

    fun buildNotification(data: Map<String, String>): NotificationData? {
        // "_body" is preferred over "_msg"; when both are absent no notification is built and null
        // is returned.
        return (data["_body"] ?: data["_msg"])?.let {
            // May be null when either id is missing; the notification is still built, just without
            // extras.
            val adobePayloadData = extractIds(data)
            logger.debug("onMessageReceived, adobe msg detected, override from: $adobePayloadData")

            // The body text is expected to be JSON in the PushContainer shape.
            val container: PushContainer = gson.fromJson(it, PushContainer::class.java)
            NotificationData.create(
                container,
                R.drawable.ic_notif_svs,
                R.color.notification_color,
                resources,
                extras = adobePayloadData
            )
        }
    }

    fun trackClick(data: NotificationData?) {
        val payloadData = data?.extras
        if (payloadData != null && payloadData["_dId"] != null && payloadData["_mId"] != null) {
            logger.debug("Tracking notification click on adobe push message: $payloadData")
            CampaignClassic.trackNotificationClick(payloadData)
        }
    }

    private fun extractIds(data: Map<String, String>): Map<String, String>? {
        val mId = data["_mId"]
        val dId = data["_dId"]
        return if (mId != null && dId != null) {
            HashMap<String, String>().apply {
                put("_mId", mId)
                put("_dId", dId)
            }
        } else {
            null
        }
    }
}
