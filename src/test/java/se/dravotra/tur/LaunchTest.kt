package se.dravotra.tur

import android.provider.Settings
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppHarness() {

    @Test
    fun launchesToTheStartUrlAndHidesTheSplashWhenThePageFinishes() {
        val activity = launch().get()
        val web = webView(activity)!!
        val url = shadowOf(web).lastLoadedUrl
        assertEquals("https://www.games.example?appName=tur&appType=android&appVersion=3.1.369-151", url)
        val splash = activity.findViewById<View>(R.id.overlay_splash_icon).parent as View
        assertEquals(View.VISIBLE, splash.visibility)

        shadowOf(web).webViewClient.onPageFinished(web, url)
        idleFor(1000)
        assertEquals(View.GONE, splash.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_base_fragment_container).visibility)
        // release builds then ask to allow installs from this app (request 243)
        val next = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.intent.action)
        assertEquals(243, next.requestCode)
    }
}
