/*
 * Moves a nullable Joda DateTime into Stockholm's zone and prints the weekday, day, month name and
 * 24-hour time in Swedish, using one formatter that the companion builds once.
 */
package se.dravotra.tools.formatting

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import java.util.Locale

/** Times as Swedish text, in Swedish time. */
class DateTimeFormatter {

    /**
     * A draw's close time, such as "lördag 14 december 15:59"; null for no time. Every caller
     * passes false for longFormat, the only form there is.
     */
    @Suppress("UNUSED_PARAMETER")
    fun formatDateTime(time: DateTime?, longFormat: Boolean): String? =
        time?.let { format.print(it.withZone(ZONE)) }

    companion object {
        private val ZONE = DateTimeZone.forID("Europe/Stockholm")
        /**
         * Joda formatters are immutable, so this single instance can serve every call.
         */
        private val format = DateTimeFormat.forPattern("EEEE d MMMM HH:mm").withLocale(Locale("sv", "SE"))
    }
}
