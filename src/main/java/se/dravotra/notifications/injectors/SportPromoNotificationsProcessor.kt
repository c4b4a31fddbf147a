/*
 * Builds the content of a sport promo push notification from the current draw of a game. process
 * injects its fields through the context's NotificationsGraph and picks a draw API call and a
 * deeplink base path from the PushPreset in the data's payload. It then hands the first returned
 * draw to buildDrawNotification. That method reads the draw's first event, fetches a game analysis
 * article for its match when one exists, and writes body, title, summary, deeplink and the draw
 * itself back into the same NotificationData. Each step that lacks data returns false.
 */
package se.dravotra.notifications.injectors

import android.content.Context
import app.core.api.ContentApi
import app.core.api.DrawApi
import app.content.mapping.NewsContentMapper
import io.swagger.client.CSVParams
import javax.inject.Inject
import se.dravotra.notifications.NotificationData
import se.dravotra.notifications.NotificationProcessor
import se.dravotra.notifications.PushPreset
import se.dravotra.notifications.R
import se.dravotra.notifications.di.NotificationsGraph
import se.dravotra.swagger.model.ApiTipsDraw
import se.dravotra.swagger.model.Content
import se.dravotra.tools.logging.Logger
import se.dravotra.tools.formatting.DateTimeFormatter

class SportPromoNotificationsProcessor : NotificationProcessor {

    @Inject
    internal lateinit var drawApi: DrawApi

    @Inject
    internal lateinit var contentApi: ContentApi

    @Inject
    internal lateinit var newsContentMapper: NewsContentMapper

    @Inject
    internal lateinit var logger: Logger

    @Inject
    internal lateinit var dateTimeFormatter: DateTimeFormatter

    /**
     * Returns false and leaves data untouched when the draw has no first event with a match id, no
     * display name, or no formattable registration close time. Otherwise it fills data and returns
     * true.
     */
    private fun buildDrawNotification(context: Context, draw: ApiTipsDraw, basePath: String, data: NotificationData): Boolean {
        val matchId: Int =  draw.events?.firstOrNull()?.match?.matchId ?: return false
        val drawName: CharSequence? = draw.displayName
        val endTime: CharSequence? = dateTimeFormatter.formatDateTime(draw.regCloseTime, false)
        if (drawName.isNullOrEmpty() || endTime.isNullOrEmpty()){
            return false
        }

        val message = context.getString(R.string.sport_promo_intro, drawName, endTime)

        // Game analysis article for the first event of the draw, "\n" when there is none
        val title: String? = contentApi.getBasicFilter("0", "1", null, "svs-workarea-articles-gameanalyzestt", null, null,
                "svs-domain-prefs-channels-andhybrmob", null, "published", "desc", null,
                CSVParams("svs-domain-sport-events/$matchId"), null)
                .execute()
                .body()
                ?.let {
                    val content: Content = it.content?.firstOrNull() ?: return@let "\n"
                    val mappedContent = newsContentMapper.toNewsContent(content, "")
                    val htmlDescription = mappedContent.htmlDescription
                    // Strips opening and closing paragraph tags, and the next line strips div
                    // tags, so <p class="a">Good form</p> becomes Good form. The result follows a
                    // line break and the article's sign in bold.
                    val withoutParagraphs = Regex("<.?p.*?>").replace(htmlDescription, "")
                    "<br>[<b> ${mappedContent.sign} </b>] ${withoutParagraphs.replace("""<.?div.*?>""".toRegex(), "")}"
                }
                ?: "\n"

        // The home, tie and away distribution of the first event is only added when an article was
        // found. With no article or no distribution, the description is empty.
        val description = if(title != "\n") draw.events?.firstOrNull()?.distribution?.let{
            val stats = context.getString(R.string.sport_promo_distribution, it.home, it.tie, it.away)
                stats.ifEmpty { "" }
                }
              ?: "" else ""

        val event = draw.events?.firstOrNull()
        // With an article and an event description, the headline names the event, such as 1. Home
        // - Away for event number 1. Otherwise it falls back to the draw's display name, which may
        // be null.
        val headline = if (title != "\n" && event?.eventDescription != null) "${event.eventNumber}. ${event.eventDescription}" else draw.displayName

        // The draw number is appended directly, so draw 4711 with base path /stryktipset/ gives
        // /stryktipset/4711.
        val deeplink = basePath + draw.drawNumber

        data.htmlBody = message + title + description
        data.title = headline
        data.summary = draw.drawComment
        // The payload held the PushPreset on entry and is replaced here with the draw.
        data.payload = draw
        data.deeplink = deeplink

        logger.debug("NOTIF: Processed notification: $data")
        return true
    }

    override suspend fun process(context: Context, data: NotificationData): Boolean {
        // The context must implement NotificationsGraph, and injection has to come
        // first because every field, including logger, is lateinit.
        val notificationsGraph = context as NotificationsGraph
        val dependencies = notificationsGraph.dependencies
        dependencies.injectPushNotificationHandler(this)

        // A payload that is missing or is not a PushPreset ends processing with false.
        val preset = data.payload as? PushPreset
        if (preset == null) {
            logger.warning("SportPromoNotificationsProcessor preset not set")
            return false
        }

        // Each promo preset maps to one blocking draw API call, and only the first draw of the
        // response is used. A response without a body or without draws yields null.
        val draw = when (preset) {
            PushPreset.STRYKTIPSET_PROMO -> {
                drawApi.getCurrentStryktipset(null)
                        .execute()
                        .body()
                        ?.draws
            }
            PushPreset.EUROPATIPSET_PROMO -> {
                drawApi.getCurrentEuropatipset(null)
                        .execute()
                        .body()
                        ?.draws
            }
            PushPreset.TOPPTIPSET_PROMO -> {
                drawApi.getCurrentTopptipsetFamily(null)
                        .execute()
                        .body()
                        ?.draws
            }
            PushPreset.POWERPLAY_PROMO -> {
                drawApi.getCurrentPowerplay(null)
                        .execute()
                        .body()
                        ?.draws
            }
            else -> null
        }?.firstOrNull()

        if (draw == null) {
            logger.warning("SportPromoNotificationsProcessor no draw available for preset: $preset")
            return false
        }

        val basePath = when(preset) {
            PushPreset.STRYKTIPSET_PROMO ->  "/stryktipset/"
            PushPreset.EUROPATIPSET_PROMO ->  "/europatipset/"
            PushPreset.TOPPTIPSET_PROMO -> "/topptipset/"
            PushPreset.POWERPLAY_PROMO -> "/powerplay"
            else -> {
                logger.warning("SportPromoNotificationsProcessor no draw available for preset: $preset")
                return false
            }
        }
        return buildDrawNotification(context, draw, basePath, data)
    }
}
