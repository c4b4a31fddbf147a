/*
 * Robolectric tests of the app's Android-facing helpers against shadowed system state. These cover
 * network facts from a faked ConnectivityManager, device facts from secure settings and
 * qualifiers, notification data built from push containers, a response-saving OkHttp interceptor,
 * token storage and cached typefaces. Each test sets the shadow state first and only then builds
 * or queries the object under test, because these helpers read that state when they run. Tests
 * that change static state reset it afterwards, so later tests see the defaults.
 */
package se.dravotra.tur

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Environment
import android.provider.Settings
import android.telephony.TelephonyManager
import android.widget.TextView
import io.swagger.client.FileStoreInterceptor
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import se.dravotra.notifications.NotificationAction
import se.dravotra.notifications.NotificationChannelData
import se.dravotra.notifications.NotificationData
import se.dravotra.notifications.PushChannel
import se.dravotra.notifications.PushContainer
import se.dravotra.notifications.PushPreset
import se.dravotra.pushnotifications.fcm.GcmTokenStore
import se.dravotra.tools.ConnectionInfo
import se.dravotra.tools.DeviceInfo
import se.dravotra.views.TypefaceHelper
import java.io.File
import java.security.MessageDigest

/** The rules under the jobs that read Android's state. */
@RunWith(RobolectricTestRunner::class)
class AndroidRulesTest {
    /**
     * This is the Robolectric application that every helper here reads from; Robolectric creates
     * it anew for each test.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun connectionInfoNamesTheActiveNetwork() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Installs a connected active network of the given legacy type and subtype with a matching
        // transport, then builds a new ConnectionInfo so that it reads this state.
        fun network(type: Int, subtype: Int, transport: Int): ConnectionInfo {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(transport)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
            return ConnectionInfo(context)
        }
        // LTE over cellular must report the type mobile and the subtype name lte.
        val mobile = network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals("mobile", mobile.connectionType)
        assertEquals("lte", mobile.mobileSubtypeName)
        assertTrue(mobile.isConnected)
        // Wifi has no mobile subtype, so the subtype name comes back as an empty string rather
        // than null.
        val wifi = network(ConnectivityManager.TYPE_WIFI, 0, NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals("wifi", wifi.connectionType)
        assertEquals("", wifi.mobileSubtypeName)

        // With no active network, each new ConnectionInfo reports offline, not connected and not
        // roaming.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals("offline", ConnectionInfo(context).connectionType)
        assertFalse(ConnectionInfo(context).isConnected)
        assertFalse(ConnectionInfo(context).isRoaming)
    }

    @Test
    fun deviceInfoHashesTheDeviceIdAndPackageAndReadsScreenAndInstallRights() {
        // Passes the normal and large screen-layout sizes; the assertions below show that the
        // default configuration is not large and xlarge is.
        val info = DeviceInfo(context, Configuration.SCREENLAYOUT_SIZE_NORMAL, Configuration.SCREENLAYOUT_SIZE_LARGE)
        // Writes the id into Settings.Secure before reading the hash, so each call sees the id
        // that was just set.
        fun hash(id: String): String {
            Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, id)
            return info.deviceIdHash
        }
        // The expected value is the MD5 of the id followed directly by the package name, printed
        // as two uppercase hex digits per byte, so a byte 0x0a becomes 0A.
        val md5 = MessageDigest.getInstance("MD5").digest("0123456789abcdefse.dravotra.tur".toByteArray())
        assertEquals(md5.joinToString("") { "%02X".format(it) }, hash("0123456789abcdef"))
        // Different ids give different hashes on the same DeviceInfo, so the hash is worked out
        // from the current setting on each read.
        assertNotEquals(hash("0123456789abcdef"), hash("fedcba9876543210"))
        assertEquals("3.1.369-151", info.versionName)
        // The default qualifiers give portrait, reported as p; the landscape qualifier below gives
        // l.
        assertEquals("p", info.orientation)
        assertFalse(info.isLargeScreen)
        // The answer follows the package manager's flag, and stays false until the shadow allows
        // install requests.
        assertFalse(info.canInstallUnknownApps())
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        assertTrue(info.canInstallUnknownApps())
        // Changing qualifiers after construction still changes the answers, so DeviceInfo reads
        // the configuration on each call.
        RuntimeEnvironment.setQualifiers("xlarge-land")
        assertTrue(info.isLargeScreen)
        assertEquals("l", info.orientation)
    }

    @Test
    fun notificationDataTakesChannelActionsAndProductFromTheContainer() {
        val res = context.resources
        val custom = NotificationChannelData("custom", "Egen", null)
        val actions = listOf(NotificationAction("Spela", "/lotto", null))
        // Passes a small icon and a colour resource id; passing zero for both makes create return
        // null, as the last assertion shows.
        fun create(container: PushContainer) = NotificationData.create(container, R.drawable.ic_notif_svs, R.color.notification_color, res)
        // Every optional part is set here: the custom channel must win over the named channel, and
        // the preset supplies the big icon, group key and payload.
        val full = PushContainer(title = "T", body = "B", summary = "S", channel = PushChannel.CAMPAIGN, customChannel = custom,
            preset = PushPreset.LOTTO, actions = actions)
        val data = create(full)!!
        assertEquals(custom, data.channel)
        assertEquals(actions, data.actions)
        assertEquals(R.drawable.big_icon_lotto, data.bigIcon)
        assertEquals("LOTTO", data.groupKey)
        assertEquals(PushPreset.LOTTO, data.payload)
        // The colour is resolved from the resource id to an ARGB int, not kept as the id.
        assertEquals(context.getColor(R.color.notification_color), data.color)

        // Without a custom channel the named channel's id is used, and with neither the id is
        // default.
        assertEquals("campaign", create(full.copy(customChannel = null))!!.channel.id)
        val plain = create(PushContainer(title = "T", body = "B", summary = "S"))!!
        assertEquals("default", plain.channel.id)
        assertTrue(plain.actions.isEmpty())
        assertNull(plain.notificationsProcessor)
        // Title and summary are both required; leaving out either makes create return null rather
        // than throw.
        assertNull(create(full.copy(title = null)))
        assertNull(create(full.copy(summary = null)))
        assertNull(NotificationData.create(full, 0, 0, res))
    }

    @Test
    fun fileStoreInterceptorStoresResponsesWhenEnabledWithPermission() {
        val server = MockWebServer().apply { enqueue(MockResponse().setBody("""{"draws":[]}""")); start() }
        // The interceptor needs external-storage write permission before it saves anything.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // enabled is a static switch shared by every instance, so the finally block turns it off
        // and clears the stored instance for the tests that follow.
        FileStoreInterceptor.enabled = true
        try {
            val client = OkHttpClient.Builder().addInterceptor(FileStoreInterceptor(context)).build()
            // The caller must still receive the body unchanged after the interceptor has read it.
            val body = client.newCall(okhttp3.Request.Builder().url(server.url("/api/draws?x=1")).build()).execute().body!!.string()
            assertEquals("""{"draws":[]}""", body)
            val dir = File(Environment.getExternalStorageDirectory(), "intercepted")
            val saved = dir.listFiles()!!.map { it.name }.sorted()
            // The response file name is a counter followed by the URL with its separators turned
            // into underscores, the port left out and the question mark dropped: /api/draws?x=1
            // becomes 000_http_<host>_api_drawsx=1.txt. The two helper files sit beside it.
            assertEquals(listOf("000_http_${server.hostName}_api_drawsx=1.txt", "mockdata.txt", "setup.txt"), saved)
            assertEquals(body, File(dir, saved[0]).readText())
            // setup.txt must pair the request path, written as an escaped pattern, with a name
            // built from that path.
            assertTrue(File(dir, "setup.txt").readText().contains("\\\\/api\\\\/draws\\\\?x=1\", _api_draws)"))
        } finally {
            FileStoreInterceptor.enabled = false
            FileStoreInterceptor.setInstance(null)
            server.shutdown()
        }
    }

    @Test
    fun gcmTokenStoreKeepsTheLastToken() {
        // A store with nothing saved reads as an empty string, and a saved token is seen by a
        // separate GcmTokenStore on the same preferences, so the value lives in the preferences
        // and not in the instance.
        val prefs = context.getSharedPreferences("tokens", 0)
        assertEquals("", GcmTokenStore(prefs).token)
        GcmTokenStore(prefs).saveToken("t-1")
        assertEquals("t-1", GcmTokenStore(prefs).token)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real typeface styles
    fun typefaceHelperPicksBoldThenPriceThenItalicAndCachesEach() {
        // The typeface caches are static, so they are cleared first; that way each cache is filled
        // by this test's own call.
        TypefaceHelper.boldTypeface = null
        TypefaceHelper.mediumTypeface = null
        TypefaceHelper.italicTypeface = null
        TypefaceHelper.regularTypeface = null
        // Gives a TextView a starting style and the price attribute, runs applyFont on it and
        // returns the face it chose.
        fun apply(style: Int, price: Boolean): Typeface {
            val view = TextView(context).apply { typeface = Typeface.defaultFromStyle(style) }
            val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.normalPriceTypeface, price.toString()).build()
            TypefaceHelper().applyFont(view, attrs)
            return view.typeface
        }
        // The order of choice is shown here: bold wins even when price is set, price beats italic,
        // and italic beats regular.
        val bold = apply(Typeface.BOLD_ITALIC, true)
        val price = apply(Typeface.ITALIC, true)
        val italic = apply(Typeface.ITALIC, false)
        val regular = apply(Typeface.NORMAL, false)
        assertSame(TypefaceHelper.boldTypeface, bold)
        assertSame(TypefaceHelper.mediumTypeface, price)
        assertSame(TypefaceHelper.italicTypeface, italic)
        assertSame(TypefaceHelper.regularTypeface, regular)
        // Asking for regular a second time returns the same cached object, and the four faces are
        // all distinct.
        assertSame(regular, apply(Typeface.NORMAL, false))
        assertEquals(4, setOf(bold, price, italic, regular).size)
    }
}
