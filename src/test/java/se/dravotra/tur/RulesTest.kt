/*
 * Plain JUnit tests, with no Robolectric runner, of rules that need no Android host. These cover
 * currency and jackpot text, taking a sign vignette out of news HTML, counting draw events,
 * choosing WebView error texts, push container ids and presets, an in-memory cookie jar and a
 * setting toggle. Each test builds its subject directly and checks null, empty, unparsable or
 * expired input beside the normal case.
 */
package se.dravotra.tur

import app.content.mapping.JackpotFormatter
import app.content.mapping.NewsContentMapper
import app.content.mapping.OddsetDrawChecker
import com.google.gson.Gson
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import io.swagger.client.MemoryCookieJar
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import se.dravotra.api.myprofile.model.LocalBooleanSettingModel
import se.dravotra.errorpresenter.WebViewErrorTranslator
import se.dravotra.notifications.Product
import se.dravotra.notifications.PushContainer
import se.dravotra.notifications.PushPreset
import se.dravotra.notifications.injectors.SportJackpotNotificationProcessor
import se.dravotra.notifications.injectors.SportPromoNotificationsProcessor
import se.dravotra.swagger.model.ApiCurrentJackpot
import se.dravotra.swagger.model.ApiOddsetDraw
import se.dravotra.swagger.model.Content
import se.dravotra.tools.formatting.CurrencyFormatter
import se.dravotra.tools.settings.SettingsManager
import java.util.Locale

/** The rules under the jobs that need no Android host. */
class RulesTest {
    /**
     * Swedish locale: grouped thousands, a decimal comma and a non-breaking space before kr.
     */
    private val kronor = CurrencyFormatter(Locale("sv", "SE"))

    @Test
    fun currencyFormatterGroupsThousandsAndDropsZeroDecimals() {
        // A dot and a comma are both read as the decimal mark, and a half keeps two decimals, so
        // 1.5 is shown as 1,50.
        assertEquals("1 234,50\u00A0kr", kronor.format("1234.5"))
        assertEquals("1,50\u00A0kr", kronor.format("1,5"))
        // Whole amounts are shown with no decimals.
        assertEquals("25 000 000\u00A0kr", kronor.format("25000000"))
        // Unparsable text formats as zero and null as empty text, while a lone dash and text
        // already ending in kr pass through unchanged.
        assertEquals("0\u00A0kr", kronor.format("abc"))
        assertEquals("", kronor.format(null))
        assertEquals("-", kronor.format("-"))
        assertEquals("100 kr", kronor.format("100 kr"))
        // getAmountFromString groups the digits of a whole amount, so 1000 becomes 1 000.
        assertEquals("1 000", kronor.getAmountFromString("1000", ""))
    }

    @Test
    fun jackpotFormatterGivesEmptyTextForNoAmount() {
        val jackpots = JackpotFormatter(kronor)
        // A missing jackpot, or one without an amount, yields empty text.
        assertEquals("", jackpots.format(null))
        assertEquals("", jackpots.format(ApiCurrentJackpot(1, null)))
        assertEquals("2 000 000\u00A0kr", jackpots.format(ApiCurrentJackpot(1, "2000000")))
    }

    @Test
    fun newsContentMapperTakesTheVignetteOutOfTheBody() {
        val published = DateTime.parse("2026-12-18T09:00:00+01:00")
        // The text of the vignette span becomes the sign and is cut out of the HTML, leaving the
        // rest of the paragraph.
        val news = NewsContentMapper().toNewsContent(
            Content("Analys", """<p><span class=\"vignette\">1X2</span>Hemma.</p>""", published), "img")
        assertEquals(published, news.time)
        assertEquals("Analys", news.title)
        assertEquals("1X2", news.sign)
        assertEquals("<p>Hemma.</p>", news.htmlDescription)
        // The second argument is kept as disclamer, unchanged.
        assertEquals("img", news.disclamer)

        val plain = NewsContentMapper().toNewsContent(Content("T", "<p>Utan tecken</p>", null), null)
        assertNull(plain.sign)
        assertEquals("<p>Utan tecken</p>", plain.htmlDescription)
        // A null body gives no sign and an empty description.
        val empty = NewsContentMapper().toNewsContent(Content("T", null, null), null)
        assertNull(empty.sign)
        assertEquals("", empty.htmlDescription)
    }

    @Test
    fun oddsetDrawCheckerCountsEvents() {
        val checker = OddsetDrawChecker()
        // A null draw, a null count and zero all mean no draws; any positive count means there are
        // some.
        assertFalse(checker.hasDraws(null))
        assertFalse(checker.hasDraws(ApiOddsetDraw(null)))
        assertFalse(checker.hasDraws(ApiOddsetDraw(0)))
        assertTrue(checker.hasDraws(ApiOddsetDraw(3)))
    }

    @Test
    fun errorTranslatorPrefersOfflineThenTimeout() {
        val t = WebViewErrorTranslator()
        val timeout = android.webkit.WebViewClient.ERROR_TIMEOUT
        // When the second argument is false, the offline texts win even for a timeout; when it is
        // true, a timeout maps to its own texts and any other code to the unknown ones.
        assertEquals(R.string.webview_client_error_translator_error_title_offline, t.getTitleRes(timeout, false))
        assertEquals(R.string.webview_client_error_translator_error_offline, t.getMessageRes(timeout, false))
        assertEquals(R.string.webview_client_error_translator_error_title_timeout, t.getTitleRes(timeout, true))
        assertEquals(R.string.webview_client_error_translator_error_timeout, t.getMessageRes(timeout, true))
        assertEquals(R.string.webview_client_error_translator_error_title_unknown, t.getTitleRes(-2, true))
        assertEquals(R.string.webview_client_error_translator_error_unknown, t.getMessageRes(-2, true))
    }

    @Test
    fun stableIdComesFromTheIdElseFromBodySummaryAndPicture() {
        // stableId is the id's hashCode when there is an id; otherwise it is the sum of the
        // hashCodes of body, summary and picture, leaving out the null parts; with neither id nor
        // body it throws IllegalArgumentException.
        assertEquals("abc".hashCode(), PushContainer(optionalId = "abc", body = "b").stableId)
        assertEquals("b".hashCode() + "s".hashCode() + "p".hashCode(), PushContainer(body = "b", summary = "s", picture = "p").stableId)
        assertEquals("b".hashCode(), PushContainer(body = "b").stableId)
        try {
            PushContainer(summary = "s").stableId
            throw AssertionError("no id without id or body")
        } catch (e: IllegalArgumentException) {
        }
    }

    @Test
    fun presetsMapToProductsProcessorsAndColours() {
        // Reads the preset through Gson, as a container arriving as JSON would be, then takes
        // presetOrDefault.
        fun preset(name: String) = Gson().fromJson("""{"preset":"$name"}""", PushContainer::class.java).presetOrDefault
        assertEquals(PushPreset.STRYKTIPSET_JACKPOT, preset("stryktipset_jackpot"))
        assertEquals(Product.STRYKTIPSET, preset("stryktipset_jackpot").product)
        assertEquals(SportJackpotNotificationProcessor::class.java, preset("stryktipset_jackpot").processor)
        assertEquals(SportPromoNotificationsProcessor::class.java, preset("powerplay_promo").processor)
        assertNull(preset("lotto").processor)
        // An unknown preset name, or no preset at all, falls back to DEFAULT.
        assertEquals(PushPreset.DEFAULT, preset("unknown"))
        assertEquals(PushPreset.DEFAULT, PushContainer().presetOrDefault)

        // DEFAULT returns whatever colour it is given, while other products return their own
        // colour resource, which two products share.
        assertEquals(42, Product.DEFAULT.getColor(42))
        assertEquals(R.color.smoothie_red, Product.STRYKTIPSET.getColor(42))
        assertEquals(Product.MALTIPSET.getColor(0), Product.MATCHEN.getColor(0))
        assertEquals(R.color.big_stone, Product.HASTAR.getColor(0))
        assertEquals(R.drawable.big_icon_galopp, Product.HASTAR.bigIcon)
        // DEFAULT has no big icon, and a product's group key is its enum-style name.
        assertNull(Product.DEFAULT.bigIcon)
        assertEquals("EUROJACKPOT", Product.EUROJACKPOT.getGroupKey())
    }

    @Test
    fun cookieJarKeepsOneCookieEachNameAndSkipsExpiredOrForeignOnes() {
        val jar = MemoryCookieJar()
        val url = "https://www.games.example/".toHttpUrl()
        // Each cookie defaults to the test host and to never expiring.
        fun cookie(name: String, value: String, domain: String = "www.games.example", expires: Long = Long.MAX_VALUE) =
            Cookie.Builder().name(name).value(value).domain(domain).expiresAt(expires).build()
        // The expired cookie is not kept, so only session comes back.
        jar.saveFromResponse(url, listOf(cookie("session", "1"), cookie("old", "x", expires = System.currentTimeMillis() - 1000)))
        assertEquals(listOf("session=1"), jar.loadForRequest(url).map { "${it.name}=${it.value}" })
        // A cookie with the same name for another domain replaces the first one, so the original
        // host now gets nothing and the other domain gets the new value.
        jar.saveFromResponse(url, listOf(cookie("session", "2", domain = "other.example")))
        assertTrue(jar.loadForRequest(url).isEmpty())
        assertEquals(listOf("2"), jar.loadForRequest("https://other.example/".toHttpUrl()).map { it.value })
    }

    @Test
    fun settingToggleFlipsStateOutsideEquality() {
        val setting = LocalBooleanSettingModel(SettingsManager(), "pushes", "Notiser", false)
        // The copy is taken before toggling yet stays equal afterwards, so state is not part of
        // equality.
        val same = setting.copy()
        setting.toggle()
        assertTrue(setting.state)
        assertEquals(same, setting)
        setting.toggle()
        assertFalse(setting.state)
    }
}
