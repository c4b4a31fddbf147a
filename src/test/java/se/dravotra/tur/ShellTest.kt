/*
 * Robolectric tests that launch the app's hybrid activity through the harness and check how its
 * WebView shell behaves: the start URL and splash, which URL a notification opens, error overlays,
 * the page's JavaScript bridge, back navigation, status bar colour and link routing. Robolectric's
 * WebView loads and renders nothing. The tests therefore call the installed WebViewClient's
 * callbacks themselves through client(), then read the outcome from the shadow's lastLoadedUrl,
 * history and goBack count. The fixed idleFor waits give work queued on the main looper time to
 * run before each check.
 */
package se.dravotra.tur

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.dravotra.hybrid.SvsWebView
import se.dravotra.notifications.ActionIcon
import se.dravotra.notifications.LegacyToken
import se.dravotra.notifications.NotificationAction
import se.dravotra.notifications.NotificationData
import se.dravotra.spelbutik.MainHybridActivity

@RunWith(RobolectricTestRunner::class)
class ShellTest : AppHarness() {
    /**
     * The exact URL the app must load at launch and fall back to. Tests compare lastLoadedUrl with
     * it as a whole string, so any change to the query the app builds, such as the version, fails
     * them.
     */
    private val start = "https://www.games.example?appName=tur&appType=android&appVersion=3.1.369-151"

    /**
     * A main-frame GET with a gesture, no redirect and no headers, so that only the URL differs
     * between the requests given to shouldOverrideUrlLoading and onReceivedError.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun client(web: SvsWebView) = shadowOf(web).webViewClient

    @Test
    fun launchesToTheStartUrlAndHidesTheSplashWhenThePageFinishes() {
        // Tells the app it may not yet install packages, which the last two assertions rely on to
        // see it open that settings screen.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val activity = launch().get()
        val web = webView(activity)!!
        assertEquals(start, shadowOf(web).lastLoadedUrl)
        // Visibility is checked on the icon's parent, the whole splash, not on the icon itself.
        val splash = activity.findViewById<View>(R.id.overlay_splash_icon).parent as View
        assertEquals(View.VISIBLE, splash.visibility)

        client(web).onPageFinished(web, start)
        // Lets a second of queued main-looper work run, so a hide posted after onPageFinished has
        // happened before the check.
        idleFor(1000)
        assertEquals(View.GONE, splash.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_base_fragment_container).visibility)
        // release builds then ask to allow installs from this app (request 243)
        val next = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.intent.action)
        assertEquals(243, next.requestCode)
    }

    @Test
    fun notificationIntentOpensActionUrlThenDeeplinkThenLegacyTokenUrl() {
        val controller = launch()
        val token = LegacyToken("/topptipset", "guid-1", 4711)
        // Each call waits until lastLoadedUrl changes, so two calls in a row that open the same
        // URL would never pass the wait; the three cases below open three different URLs.
        fun open(action: NotificationAction?, deeplink: String?): String {
            val data = NotificationData.createLegacy("sender", token, "Titel", "Text", 0, R.drawable.ic_notif_svs, false, emptyList(), null)
            data.deeplink = deeplink
            val before = shadowOf(webView(controller.get())).lastLoadedUrl
            controller.newIntent(Intent().putExtra("extra_notification_data", data).putExtra("extra_notification_action", action))
            waitFor { shadowOf(webView(controller.get())).lastLoadedUrl != before }
            return shadowOf(webView(controller.get())).lastLoadedUrl
        }
        assertEquals("https://www.games.example/mina-spel", open(NotificationAction("Mina spel", "/mina-spel", ActionIcon.MINA_SPEL), "/stryktipset/4321"))
        assertEquals("https://www.games.example/stryktipset/4321", open(null, "/stryktipset/4321"))
        assertEquals("https://www.games.example/topptipset", open(null, null))
        // The Luna event carries the opened URL as JSON with each slash written as \/, hence the
        // escaped text expected here.
        assertTrue(takeRequest("/luna/events").body.readUtf8().contains("https:\\/\\/www.games.example\\/mina-spel"))
    }

    @Test
    fun launchFromANotificationLoadsItsUrlOnceAndTheTokenResultKeepsIt() {
        val data = NotificationData.createLegacy("sender", LegacyToken("/topptipset", "guid-1", 4711), "Titel", "Text", 0, 0, false, emptyList(), null)
        // The notification comes in the launch intent, and its URL must already be loaded before
        // waitForTokenResult below.
        val controller = resumeUnsettled(Intent(app, MainHybridActivity::class.java).putExtra("extra_notification_data", data))
        val fragments = controller.get().supportFragmentManager.apply { executePendingTransactions() }
        val page = fragments.findFragmentById(R.id.activity_base_fragment_container)
        assertEquals("https://www.games.example/topptipset", shadowOf(webView(controller.get())).lastLoadedUrl)
        waitForTokenResult()
        idleFor(100)
        // The same fragment instance afterwards shows that the token result did not swap the
        // notification's page for a fresh one.
        assertSame(page, fragments.findFragmentById(R.id.activity_base_fragment_container))
    }

    @Test
    fun tokenResultAfterTheAppWentToTheBackgroundLoadsTheStartUrlOnReturn() {
        // Pauses, stops and saves state before the token result arrives, so the result is handled
        // while the activity is in the background.
        val controller = resumeUnsettled().pause().stop().saveInstanceState(Bundle())
        waitForTokenResult()
        controller.restart().resume()
        // The WebView may not exist right after resume, so it is waited for before its URL is
        // read.
        waitFor { webView(controller.get()) != null }
        assertEquals(start, shadowOf(webView(controller.get())).lastLoadedUrl)
    }

    @Test
    fun invalidNotificationUrlIsLoggedToLunaAndNotLoaded() {
        val controller = launch()
        val data = NotificationData.createLegacy("sender", LegacyToken("/x", "guid-1", 4711), "Titel", "Text", 0, 0, false, emptyList(), null)
        val count = controller.get().supportFragmentManager.fragments.size
        // An ftp: action URL outranks the token's path, yet nothing is loaded: the start URL
        // stays, the fragment count is unchanged and a Luna event names the bad link.
        controller.newIntent(Intent().putExtra("extra_notification_data", data)
            .putExtra("extra_notification_action", NotificationAction("Fil", "ftp://files.example/x", null)))
        idleFor(100)
        assertEquals(start, shadowOf(webView(controller.get())).lastLoadedUrl)
        assertEquals(count, controller.get().supportFragmentManager.fragments.size)
        val event = takeRequest("/luna/events").body.readUtf8()
        assertTrue(event, event.contains("Ogiltig länk i notis: ftp:"))
    }

    @Test
    fun pageErrorShowsOverlayWhoseRetryReloadsAndCancelGoesBack() {
        val activity = launch().get()
        val web = webView(activity)!!
        val errors = activity.findViewById<ViewGroup>(R.id.activity_base_error_container)
        val failing = "https://www.games.example/lotto"
        // Reports a timeout on a main-frame request for failing and returns the error container's
        // last child, the overlay that error just added.
        fun fail(): View {
            val error = object : WebResourceError() {
                override fun getErrorCode() = WebViewClient.ERROR_TIMEOUT
                override fun getDescription() = "Timeout"
            }
            client(web).onReceivedError(web, request(failing), error)
            return errors.getChildAt(errors.childCount - 1)
        }
        val overlay = fail()
        assertEquals("Det tog för lång tid", overlay.findViewById<TextView>(R.id.retryable_overlay_error_title).text.toString())
        // With no history yet the cancel button is hidden. Retry loads the failing URL again, and
        // the overlay is gone after a second of idling.
        assertEquals(View.GONE, overlay.findViewById<View>(R.id.retryable_overlay_error_cancel_button).visibility)
        overlay.findViewById<View>(R.id.retryable_overlay_error_retry_button).performClick()
        assertEquals(failing, shadowOf(web).lastLoadedUrl)
        idleFor(1000)
        assertEquals(View.GONE, overlay.visibility)

        // Two history entries give the view a page to go back to, and cancel on the second overlay
        // then calls goBack exactly once.
        shadowOf(web).pushEntryToHistory(start)
        shadowOf(web).pushEntryToHistory("https://www.games.example/bingo")
        val second = fail()
        second.findViewById<View>(R.id.retryable_overlay_error_cancel_button).performClick()
        assertEquals(1, shadowOf(web).goBackInvocations)
    }

    @Test
    fun orientationRequestFromThePageTurnsTheActivity() {
        val activity = launch().get()
        // getJavascriptInterface returns a plain object, so postMessage is found and called by
        // reflection with the JSON a page would post.
        val bridge = shadowOf(webView(activity)).getJavascriptInterface(SvsWebView.JS_INTERFACE)
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
            .invoke(bridge, """{"method":"setOrientationLandscape"}""")
        idleFor(10)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    fun backGoesBackInTheWebView() {
        val activity = launch().get()
        // With a page to go back to, the back press goes to the WebView's previous page instead of
        // finishing the activity.
        shadowOf(webView(activity)).pushEntryToHistory(start)
        shadowOf(webView(activity)).pushEntryToHistory("https://www.games.example/lotto")
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView(activity)).goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun productPageColoursTheStatusBar() {
        val activity = launch().get()
        val web = webView(activity)!!
        // A product page such as /stryktipset/4321 colours the status bar smoothie_red, while a
        // page such as /mina-spel gives brand_200.
        client(web).onPageStarted(web, "https://www.games.example/stryktipset/4321", null)
        idleFor(1000)
        assertEquals(ContextCompat.getColor(activity, R.color.smoothie_red), activity.window.statusBarColor)
        client(web).onPageStarted(web, "https://www.games.example/mina-spel", null)
        idleFor(1000)
        assertEquals(ContextCompat.getColor(activity, R.color.brand_200), activity.window.statusBarColor)
    }

    @Test
    fun internalLinksLoadInPlaceAndOutsideLinksOpenInAnotherApp() {
        val activity = launch().get()
        val web = webView(activity)!!
        // false lets the WebView load a page on the app's own host. true means the app took over
        // and opened the outside link in another app with an ACTION_VIEW intent.
        assertFalse(client(web).shouldOverrideUrlLoading(web, request("https://www.games.example/lotto")))
        assertTrue(client(web).shouldOverrideUrlLoading(web, request("https://news.example/article")))
        val opened = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://news.example/article", opened.dataString)
    }
}
