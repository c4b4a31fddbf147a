/*
 * End-to-end Robolectric tests of incoming pushes on the app harness. Each test builds a Firebase
 * RemoteMessage bundle, hands it to FcmListenerService directly, and checks the notifications that
 * the shadow NotificationManager then holds. Two payload shapes are covered: flat legacy keys, and
 * a JSON container whose presets may rewrite the text from API answers served by the mock server.
 * Later tests follow a notification's pause action, its delete intent and a publisher broadcast,
 * checking the server calls and the Luna page views they cause.
 */
package se.dravotra.tur

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.dravotra.notifications.NotificationData
import se.dravotra.notifications.NotificationPublisher
import se.dravotra.notifications.services.PushNotificationPauseService
import se.dravotra.pushnotifications.fcm.FcmListenerService
import se.dravotra.pushnotifications.notification.NotificationDeletedReceiver

@RunWith(RobolectricTestRunner::class)
class PushTest : AppHarness() {
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * A legacy token with a deeplink, a guid and a customer id; the pause test expects the guid
     * and id back in its request body.
     */
    private val token = """{"url":"/stryktipset/4321","backendGuid":"g-1","backendCustomerId":4711}"""
    /**
     * One draw with one event; the jackpot and promo tests serve it for different product paths,
     * so the promo text shows this draw's display name.
     */
    private val draws = """{"draws":[{"productId":1,"productName":"Stryktipset","displayName":"Stryktipset lördag",
        "drawNumber":4321,"drawComment":"Omgång 4321","regCloseTime":"2026-12-19T15:59:00+01:00","amount":"8500000",
        "events":[{"eventNumber":1,"eventDescription":"Arsenal - Chelsea","match":{"matchId":90001},
        "distribution":{"home":"46","tie":"27","away":"27"}}]}]}"""

    /**
     * Every message gets a sender; a fresh service is created for each delivery and called
     * directly.
     */
    private fun deliver(vararg data: Pair<String, String>) {
        val bundle = Bundle().apply { putString("from", "123456789012") }
        data.forEach { (k, v) -> bundle.putString(k, v) }
        Robolectric.buildService(FcmListenerService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
    }

    /**
     * The container travels as the _msg value, next to the two id keys this payload shape carries.
     */
    private fun adobe(container: String) = deliver("_mId" to "50321", "_dId" to "7a1e0b42", "_msg" to container)

    /**
     * Group summaries are filtered out, so only individual notifications are counted.
     */
    private fun posted(): List<Notification> = shadowOf(manager).activeNotifications
        .map { it.notification }.filter { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }

    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()

    /**
     * Takes Luna event requests in order until one's JSON, with escaped slashes undone, contains
     * the text; events taken before it are dropped, and takeRequest fails the test after 10
     * seconds.
     */
    private fun lunaEvent(containing: String): JSONObject {
        while (true) {
            val event = JSONObject(takeRequest("/luna/events").body.readUtf8())
            if (event.toString().replace("\\/", "/").contains(containing)) return event
        }
    }

    /**
     * A legacy payload with HTML in the message, the pause flag and one extra action.
     */
    private fun legacyPush() = deliver("title" to "Vinst", "message" to "Du har <b>13 rätt</b>", "hasPauseAction" to "true",
        "actions" to """[{"icon":"MINA_SPEL","title":"Mina spel","url":"/mina-spel"}]""", "token" to token)

    @Test
    fun legacyPushWithPauseActionIsPostedAndMalformedOneDropped() {
        legacyPush()
        val n = posted().single()
        assertEquals("Vinst", n.text(Notification.EXTRA_TITLE))
        // The HTML tags are stripped from the shown text.
        assertEquals("Du har 13 rätt", n.text(Notification.EXTRA_TEXT))
        assertEquals("default_notification_channel_id", n.channelId)
        // The pause action comes before the payload's own actions, and its intent starts a
        // service.
        assertEquals(listOf("Pausa", "Mina spel"), n.actions.map { it.title.toString() })
        assertTrue(shadowOf(n.actions[0].actionIntent).isServiceIntent)

        // A token with customer id 0 and a message without a title are both dropped, so only the
        // first push remains.
        deliver("title" to "Utan token", "message" to "Text", "token" to """{"url":"/x","backendGuid":"g-1","backendCustomerId":0}""")
        deliver("message" to "Utan titel", "token" to token)
        assertEquals(1, posted().size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun adobePushWithPresetGetsChannelActionsAndProductIcon() {
        adobe("""{"title":"Lotto","body":"Dags att spela","summary":"Lördag","preset":"lotto","channel":"service",
            "actions":[{"title":"Spela","url":"/lotto","icon":"DEFAULT"}]}""")
        val n = posted().single()
        assertEquals("service", n.channelId)
        assertEquals("LOTTO", n.group)
        assertEquals(listOf("Spela"), n.actions.map { it.title.toString() })
        // The large icon's centre pixel must carry the light orange colour.
        val icon = n.getLargeIcon().bitmap
        val expected = app.getColor(R.color.light_orange)
        val centre = icon.getPixel(icon.width / 2, icon.height / 2)
        // Red, green and blue are compared one at a time within 8, because RGB_565 keeps only 5 or
        // 6 bits per channel and can lose up to 7 in the low bits.
        for (shift in listOf(16, 8, 0)) assertEquals((expected shr shift and 0xFF).toDouble(), (centre shr shift and 0xFF).toDouble(), 8.0) // RGB_565
    }

    @Test
    fun jackpotPresetIsRewrittenFromTheApi() {
        answers["/api/draws/stryktipset/current"] = draws
        // Of the two jackpot entries, the text shows the one whose productId matches the draw's,
        // 25000000.
        answers["/api/jackpots/current"] = """{"jackpots":[{"productId":2,"amount":"1"},{"productId":1,"amount":"25000000"}]}"""
        adobe("""{"id":"jp","title":"Jackpott!","body":"Stor jackpott","summary":"S","preset":"stryktipset_jackpot"}""")
        val n = posted().single()
        assertEquals("Stryktipset", n.text(Notification.EXTRA_TITLE))
        // The pushed title and body are replaced by the product name, the close time and the
        // formatted jackpot; the non-breaking space comes from the currency formatter.
        assertEquals("Stryktipset, spelstopp lördag 19 december 15:59.\nJackpott: 25 000 000\u00A0kr!", n.text(Notification.EXTRA_TEXT))
        // The data carried in the content intent takes the draw's deeplink, and the draw comment
        // as its summary.
        val data = shadowOf(n.contentIntent).savedIntent.getSerializableExtra("extra_notification_data") as NotificationData
        assertEquals("/stryktipset/4321", data.deeplink)
        assertEquals("Omgång 4321", data.summary)
    }

    @Test
    fun promoPresetIsRewrittenFromTheApiWithTheGameAnalysis() {
        answers["/api/draws/europatipset/current"] = draws
        answers["/api/content/search"] = """{"content":[{"title":"Analys","published":"2026-12-18T09:00:00+01:00",
            "body":"<p><span class=\"vignette\">1X</span>Hemmalaget i form.</p>"}]}"""
        adobe("""{"id":"promo","title":"Promo","body":"B","summary":"S","preset":"europatipset_promo"}""")
        val n = posted().single()
        // The title is the first event's number and description, taken from the current draw.
        assertEquals("1. Arsenal - Chelsea", n.text(Notification.EXTRA_TITLE))
        // The body holds the draw name and close time, then the analysis sign in brackets followed
        // by its text, then the distribution shown as percentages for 1, X and 2.
        assertEquals("Stryktipset lördag, spelstopp lördag 19 december 15:59.\n[ 1X ] Hemmalaget i form.\nSvenska folket: 1: 46%, X: 27%, 2: 27%",
            n.text(Notification.EXTRA_TEXT))
        val search = takeRequest("/api/content/search").requestUrl!!
        // The content search is tagged with the event's match id, limited to one analysis type and
        // to one item.
        assertEquals("svs-domain-sport-events/90001", search.queryParameter("eventTags"))
        assertEquals("svs-workarea-articles-gameanalyzestt", search.queryParameter("type"))
        assertEquals("1", search.queryParameter("count"))
    }

    @Test
    fun pauseActionPausesPushesOnTheServer() {
        answers["/api/notifications/pause"] = "{}"
        legacyPush()
        val intent = shadowOf(posted().single().actions[0].actionIntent).savedIntent
        // Starts the pause service with the intent saved in the pause action.
        Robolectric.buildService(PushNotificationPauseService::class.java, intent).create().startCommand(0, 1)
        // Both sides are parsed and reprinted by JSONObject, so they are compared in the same
        // printed form.
        assertEquals(JSONObject("""{"guid":"g-1","customerId":4711}""").toString(),
            JSONObject(takeRequest("/api/notifications/pause").body.readUtf8()).toString())
        // The pause is also tracked as a page view with the title appended, and the notification
        // is removed.
        assertEquals("/app/notis/pausad/Vinst", lunaEvent("pausad").getString("url"))
        assertTrue(posted().isEmpty())
    }

    @Test
    fun dismissalIsTrackedInLuna() {
        legacyPush()
        val intent = shadowOf(posted().single().deleteIntent).savedIntent
        // Calls the receiver directly with the delete intent that the notification carries.
        NotificationDeletedReceiver().onReceive(app, intent)
        assertEquals("/app/notis/borttagen/Vinst", lunaEvent("borttagen").getString("url"))
    }

    @Test
    fun publisherBroadcastIsPresentedAndTracked() {
        // Builds legacy notification data directly and wraps it in the bundle that the publisher
        // reads.
        val data = NotificationData.createLegacy("from", se.dravotra.notifications.LegacyToken("/x", "g", 1), "Påminnelse",
            "Spelstopp snart", 0, R.drawable.ic_notif_svs, false, emptyList(), null)
        NotificationPublisher().onReceive(app, Intent().putExtra("publisher_notification_bundle",
            Bundle().apply { putSerializable("publisher_notification_data", data) }))
        assertEquals("Påminnelse", posted().single().text(Notification.EXTRA_TITLE))
        assertEquals("/app/notis/visad/Påminnelse", lunaEvent("visad").getString("url"))
        // An intent without that bundle posts nothing more.
        NotificationPublisher().onReceive(app, Intent())
        assertEquals(1, posted().size)
    }
}
