/*
 * Turns a jackpot push into a displayable notification by filling the given NotificationData with
 * live draw and jackpot data. process first injects its dependencies through the context, which
 * must implement NotificationsGraph, then maps the preset to a current draw, a deeplink prefix and
 * the jackpot whose productId matches the draw. Each missing piece returns false so the caller
 * blocks the notification, and IOException from the API calls propagates as declared.
 * buildNotification then formats the texts and overwrites the data's fields.
 */
package se.dravotra.notifications.injectors

import android.content.Context
import app.core.api.DrawApi
import java.io.IOException
import javax.inject.Inject
import se.dravotra.notifications.NotificationData
import se.dravotra.notifications.NotificationProcessor
import se.dravotra.notifications.PushPreset
import se.dravotra.notifications.R
import se.dravotra.notifications.di.NotificationsGraph
import se.dravotra.swagger.model.ApiCurrentJackpot
import se.dravotra.swagger.model.ApiTipsDraw
import se.dravotra.tools.formatting.CurrencyFormatter
import se.dravotra.tools.formatting.DateTimeFormatter
import se.dravotra.tools.logging.Logger
import app.content.mapping.JackpotFormatter

class SportJackpotNotificationProcessor : NotificationProcessor {
    @Inject lateinit var drawApi: DrawApi
    @Inject lateinit var logger: Logger
    @Inject lateinit var dateTimeFormatter: DateTimeFormatter
    @Inject lateinit var jackpotUtil: JackpotFormatter
    @Inject lateinit var amountFormatter: CurrencyFormatter

    @Throws(IOException::class)
    override suspend fun process(context: Context, data: NotificationData): Boolean {
        (context as NotificationsGraph).dependencies.injectSportJackpotProcessor(this)

        // The preset must arrive in data.payload; a null payload or any other type ends
        // processing.
        val preset = data.payload as? PushPreset ?: run {
            logger.warning("SportJackpotNotificationsProcessor preset not set")
            return false
        }

        // Only the first draw in the response is used. An empty list, a null body or a preset not
        // listed here all lead to the false return.
        val draw = when (preset) {
            PushPreset.STRYKTIPSET_JACKPOT -> drawApi.getCurrentStryktipset(null).execute().body()?.draws
            PushPreset.EUROPATIPSET_JACKPOT -> drawApi.getCurrentEuropatipset(null).execute().body()?.draws
            PushPreset.TOPPTIPSET_JACKPOT -> drawApi.getCurrentTopptipsetFamily(null).execute().body()?.draws
            PushPreset.POWERPLAY_JACKPOT -> drawApi.getCurrentPowerplay(null).execute().body()?.draws
            else -> null
        }?.firstOrNull() ?: run {
            logger.warning("SportJackpotNotificationsProcessor no draw available for preset: $preset")
            return false
        }

        // The prefix is later joined with the draw number: drawNumber 4821 gives
        // "/stryktipset/4821", while powerplay has no trailing slash and gives "/powerplay4821".
        val deeplink = when (preset) {
            PushPreset.STRYKTIPSET_JACKPOT -> "/stryktipset/"
            PushPreset.EUROPATIPSET_JACKPOT -> "/europatipset/"
            PushPreset.TOPPTIPSET_JACKPOT -> "/topptipset/"
            PushPreset.POWERPLAY_JACKPOT -> "/powerplay"
            else -> {
                logger.warning("SportJackpotNotificationsProcessor no draw available for preset: $preset")
                return false
            }
        }

        // A second request fetches all current jackpots and keeps the first one whose productId
        // matches the chosen draw.
        val jackpot = drawApi.getCurrentJackpots().execute()
            .body()
            ?.jackpots
            ?.find { it.productId == draw.productId } ?: run {
            logger.warning("SportJackpotNotificationsProcessor no jackpot available for preset: $preset")
            return false
        }

        return buildNotification(context, draw, jackpot, deeplink, data)
    }

    private fun buildNotification(
        context: Context,
        draw: ApiTipsDraw,
        jackpot: ApiCurrentJackpot,
        deeplinkPrefix: String,
        data: NotificationData,
    ): Boolean {
        val superJackpot = jackpotUtil.format(jackpot)
        val payoutFormatted = amountFormatter.format(draw.amount)
        val title = draw.productName
        val dateTime = dateTimeFormatter.formatDateTime(draw.regCloseTime, false)

        // Both the product name and the formatted registration close time are required; if either
        // is missing, the notification is blocked.
        if (title.isNullOrEmpty()) return false

        if (dateTime.isNullOrEmpty()) return false

        val drawDate = context.getString(R.string.notifications_jackpot_intro, title, dateTime)

        // Super jackpot text takes priority over the payout amount; with neither, a newline
        // follows the date line.
        val jackpotText = if (superJackpot.isNotEmpty()) { // Display superjackpot text
            context.getString(R.string.notifications_jackpot_superjackpot, superJackpot)
        } else if (!payoutFormatted.isNullOrEmpty()) { // Display payout text
            context.getString(R.string.notifications_jackpot_payout, payoutFormatted)
        } else {
            "\n"
        }

        val deeplinkHref = deeplinkPrefix + draw.drawNumber

        // The payload is replaced by the draw, so after a successful run the preset is gone from
        // data, and processing the same data again would return false at the preset check.
        data.title = draw.productName
        data.summary = draw.drawComment
        data.htmlBody = drawDate + jackpotText
        data.deeplink = deeplinkHref
        data.payload = draw

        logger.info("NOTIF: Processed notification: $data")
        return true
    }
}
