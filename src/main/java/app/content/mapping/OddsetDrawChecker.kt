/*
 * Reports whether an Oddset draw has at least one event; a null draw or a null event count counts
 * as zero, so the result is false.
 */
package app.content.mapping

import org.joda.time.DateTime
import se.dravotra.swagger.model.ApiOddsetDraw

open class OddsetDrawChecker {

    fun hasDraws(oddsetDraw: ApiOddsetDraw?): Boolean =
            (oddsetDraw?.eventCount ?: 0) > 0

    companion object {
        private val startTime = DateTime()

        private val zeroComparator = object : Comparable<Any> {
            override fun compareTo(other: Any): Int {
                return 0
            }
        }
    }

}
