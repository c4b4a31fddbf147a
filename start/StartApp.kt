/*
 * Runs the app under Robolectric as a device would and prints what happens. It sets up Firebase,
 * builds the hybrid activity, waits for its WebView, reports the page finished and saves a
 * screenshot. If the system properties ask for them, it then delivers a push read from a JSON file
 * and sends the intent of a posted notification. After each step printLog uses printed to show
 * only the log lines added since its last call. runUntil drives the main looper while it waits,
 * since nothing else idles it here.
 */
package se.dravotra.start

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import com.google.gson.JsonParser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import se.dravotra.hybrid.SvsWebView
import se.dravotra.notifications.services.PushNotificationPauseService
import se.dravotra.pushnotifications.fcm.FcmListenerService
import se.dravotra.spelbutik.MainHybridActivity
import se.dravotra.tur.R
import java.io.File
import java.time.Duration

/**
 * The README's start, not a test: does the host's part (Android's, here Robolectric's) to start
 * the app, deliver a push (-Dstart.push) and tap its notification (-Dstart.tap).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private var printed = 0

    @Test
    fun start() {
        // Set up before the activity is built, under the app's provider authority, so Firebase is
        // ready when the activity and the FCM service run.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "se.dravotra.tur.firebaseinitprovider")
        val controller = Robolectric.buildActivity(MainHybridActivity::class.java).setup()
        val activity = controller.get()
        var web = runUntil { webView(activity) }
        printLog()
        println("Loaded: " + shadowOf(web).lastLoadedUrl)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl) // as the WebView would
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val screen = activity.window.decorView
        // The window is drawn into a bitmap of its own size. GraphicsMode NATIVE makes Robolectric
        // draw real pixels, so the PNG holds the actual screen.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")

        val push = System.getProperty("start.push").orEmpty()
        // Without start.push the run ends here; printLog returns Unit, so it can serve as the
        // return value.
        if (push.isEmpty()) return printLog()
        // The push file needs a string from and a data object whose values are read with asString;
        // each one becomes an entry in the RemoteMessage's bundle.
        val json = JsonParser.parseString(File(push).readText()).asJsonObject
        val bundle = Bundle().apply { putString("from", json["from"].asString) }
        json["data"].asJsonObject.entrySet().forEach { (k, v) -> bundle.putString(k, v.asString) }
        Robolectric.buildService(FcmListenerService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
        printLog()
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(manager).activeNotifications
        posted.forEach { sbn ->
            val n = sbn.notification
            println("Notification id=${sbn.id} channel=${n.channelId} title=${n.extras.getCharSequence(Notification.EXTRA_TITLE)}" +
                " text=${n.extras.getCharSequence(Notification.EXTRA_TEXT)}" + (if (n.flags and Notification.FLAG_GROUP_SUMMARY != 0) " (group summary)" else "") +
                " actions=${n.actions.orEmpty().map { it.title }}")
        }

        val tap = System.getProperty("start.tap").orEmpty()
        if (tap.isEmpty()) return
        // The tap goes to the newest posted notification that is not a group summary; if there is
        // none, last throws.
        val n = posted.last { it.notification.flags and Notification.FLAG_GROUP_SUMMARY == 0 }.notification
        // start.tap is either notification, for a tap on the body, or the exact title of an action
        // button; a title that matches none throws.
        val pending: PendingIntent = if (tap == "notification") n.contentIntent
            else n.actions.first { it.title.toString() == tap }.actionIntent
        pending.send() // as the system would; then the host delivers what it started
        val intent: Intent = shadowOf(pending).savedIntent
        // A pause action starts the pause service, which is run by hand and waited on until it
        // logs that it is done; any other intent goes to the activity as a new intent.
        if (intent.component?.className == PushNotificationPauseService::class.java.name) {
            Robolectric.buildService(PushNotificationPauseService::class.java, intent).create().startCommand(0, 1)
            runUntil { ShadowLog.getLogs().firstOrNull { it.msg.startsWith("PushNotificationPauseService.onHandleIntent, done") } }
            printLog()
        } else {
            val before = shadowOf(web).lastLoadedUrl
            controller.newIntent(intent)
            // Waits for a different URL, so a tap whose URL is already loaded times out after 30
            // seconds.
            web = runUntil { webView(activity)?.takeIf { shadowOf(it).lastLoadedUrl != before } }
            printLog()
            println("Loaded: " + shadowOf(web).lastLoadedUrl)
        }
        Thread.sleep(500) // lets the last Luna events reach the stand-in
    }

    private fun webView(activity: MainHybridActivity): SvsWebView? =
        activity.supportFragmentManager.findFragmentById(R.id.activity_base_fragment_container)?.view?.findViewById(R.id.webview)

    /**
     * Calls value, and while it gives null sleeps 20 ms and runs the main looper's queued work,
     * for up to 30 seconds of wall time; after that it throws IllegalStateException.
     */
    private fun <T> runUntil(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            value()?.let { return it }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw IllegalStateException("timed out")
    }

    /** The app's own log lines and the Adobe stand-in's, since the last call. */
    private fun printLog() {
        val logs = ShadowLog.getLogs()
        logs.drop(printed).filter { it.tag in setOf("Tur", "AdobeStandIn", "LunaLogger") }
            .forEach { println("  log ${it.tag}: ${it.msg}") }
        printed = logs.size
    }
}
