/*
 * Gson model of an Oddset draw; eventCount is null when absent.
 */
package se.dravotra.swagger.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ApiOddsetDraw(@SerializedName("eventCount") val eventCount: Int? = null) : Serializable
