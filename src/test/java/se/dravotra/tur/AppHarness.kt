/*
 * Base class for Robolectric tests that run the whole app against a MockWebServer. Before each
 * test it starts the server with a dispatcher that records every request and answers from a map of
 * path to body. It then builds a Dagger component whose API and Luna base URLs point at that
 * server and writes it into the application's appComponent field by reflection. Tests then launch
 * the activity, run the main looper with waitFor or idleFor, and take recorded requests by path
 * prefix with takeRequest.
 */
package se.dravotra.tur

import android.content.Intent
import android.os.Looper
import app.core.config.UrlConfig
import app.core.di.AppModule
import app.core.di.DaggerAppComponent
import app.core.di.DataModule
import app.core.di.ServiceModule
import com.google.firebase.provider.FirebaseInitProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import se.dravotra.hybrid.SvsWebView
import se.dravotra.logger.luna.di.LunaModule
import se.dravotra.spelbutik.BaseApplication
import se.dravotra.spelbutik.HybridFragment
import se.dravotra.spelbutik.MainHybridActivity
import se.dravotra.tools.di.ToolsModule
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

/**
 * The app as BaseApplication joins it, with the API and Luna base URLs pointed at a MockWebServer
 * whose answers the tests set by path.
 */
abstract class AppHarness {
    val server = MockWebServer()
    /**
     * Response bodies keyed by encoded path, which each test fills before it triggers the request.
     */
    val answers = mutableMapOf<String, String>()
    /**
     * This is a concurrent queue because the dispatcher adds to it on the server's threads while
     * the test thread reads and removes from it.
     */
    val requests = ConcurrentLinkedQueue<RecordedRequest>()
    val app: BaseApplication get() = RuntimeEnvironment.getApplication() as BaseApplication

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                val path = request.requestUrl!!.encodedPath
                // A Luna path with no set answer gets an empty 200 reply, while any other unknown
                // path gets 404.
                return answers[path]?.let { MockResponse().setBody(it) }
                    ?: MockResponse().setResponseCode(if (path.startsWith("/luna/")) 200 else 404)
            }
        }
        server.start()
        val component = DaggerAppComponent.builder()
            .appModule(object : AppModule(app) {
                override fun provideApiUrls() = UrlConfig(server.url("/api/").toString())
            })
            .lunaModule(LunaModule(app, server.url("/").toString()))
            .toolsModule(ToolsModule()).dataModule(DataModule()).serviceModule(ServiceModule())
            .build()
        // Overwrites the private appComponent field by reflection, before any test builds the
        // activity that will use it.
        BaseApplication::class.java.getDeclaredField("appComponent").apply { isAccessible = true }.set(app, component)
    }

    @After
    fun stopServer() = server.shutdown()

    /** Launches the activity as Android would, and runs the main looper until the token task settled. */
    fun launch(): ActivityController<MainHybridActivity> {
        // Sets up Firebase's init provider before the activity is built, as both launch paths do.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "se.dravotra.tur.firebaseinitprovider")
        val controller = Robolectric.buildActivity(MainHybridActivity::class.java).setup()
        waitFor { webView(controller.get()) != null }
        return controller
    }

    /** Creates, starts and resumes the activity without running the main looper, so the token task has not settled. */
    fun resumeUnsettled(intent: Intent? = null): ActivityController<MainHybridActivity> {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "se.dravotra.tur.firebaseinitprovider")
        return Robolectric.buildActivity(MainHybridActivity::class.java, intent).create().start().resume()
    }

    fun webView(activity: MainHybridActivity): SvsWebView? =
        (activity.supportFragmentManager.findFragmentById(R.id.activity_base_fragment_container) as? HybridFragment)
            ?.view?.findViewById(R.id.webview)

    /**
     * Polls every 20 ms and idles the main looper on each round, failing with timed out once 20
     * seconds have passed.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Runs the main looper until the app has handled the token task's result. */
    fun waitForTokenResult() = waitFor { ShadowLog.getLogsForTag("Tur").any { it.msg.startsWith("handleFcmResult") } }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The next request to a path that starts with prefix, as the app sent it. */
    fun takeRequest(prefix: String): RecordedRequest {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Requests already recorded are checked first and removed when taken, so the same
            // request is never returned twice.
            requests.firstOrNull { it.path!!.startsWith(prefix) }?.let { requests.remove(it); return it }
            // This only waits up to 50 ms for new traffic, and its result is ignored because the
            // dispatcher has already queued the request.
            server.takeRequest(50, TimeUnit.MILLISECONDS)
        }
        throw AssertionError("no request to $prefix")
    }
}
