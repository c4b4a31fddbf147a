/*
 * Sends remote log events: init gathers app and device facts, startSession sets a random session
 * id, and post stamps each page view or log line with session, time and facts before queuing it on
 * the OkHttp client.
 */
package se.dravotra.logger.luna

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import se.dravotra.tools.DeviceInfo
import java.io.IOException
import java.util.UUID

/**
 * The app's remote logger: each page view and log entry is posted as one JSON event to
 * POST {baseUrl}/luna/events, off the main thread. A failed post is logged, never thrown.
 */
class LunaLogger(val baseUrl: String, private val client: OkHttpClient) {
    /**
     * Filled by init; before init, events carry no app or device fields.
     */
    private val facts = JSONObject()
    /**
     * Null until startSession, so earlier events carry a JSON null session; each startSession
     * replaces the id.
     */
    private var sessionId: String? = null

    /** App and device facts that every event carries. */
    fun init(context: Context) {
        val device = DeviceInfo(context, Configuration.SCREENLAYOUT_SIZE_NORMAL, Configuration.SCREENLAYOUT_SIZE_LARGE)
        facts.put("app", device.packageName)
        facts.put("appVersion", device.versionName)
        facts.put("os", device.osName + " " + device.osVersion)
        facts.put("model", device.model)
    }

    fun startSession() {
        sessionId = UUID.randomUUID().toString()
    }

    fun trackPageView(url: String) = post(JSONObject().put("type", "pageview").put("url", url))

    fun log(tag: String, level: Int, message: String) =
        post(JSONObject().put("type", "log").put("tag", tag).put("level", level).put("message", message))

    private fun post(event: JSONObject) {
        event.put("session", sessionId ?: JSONObject.NULL).put("time", System.currentTimeMillis())
        // Facts are copied after the event's own keys, so a fact named like an event key would
        // overwrite it.
        facts.keys().forEach { event.put(it, facts.get(it)) }
        // The URL is rebuilt on every post: a base ending in /api gives .../api/luna/events; a
        // base that toHttpUrl rejects drops the event with a warning.
        val request = try {
            Request.Builder()
                .url(baseUrl.toHttpUrl().newBuilder().addPathSegments(PATH).build())
                .post(event.toString().toRequestBody(JSON))
                .build()
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Luna: bad base URL $baseUrl", e)
            return
        }
        // enqueue runs the call on OkHttp's threads, so callers on the main thread never wait.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, "Luna: failed to post event", e)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, which OkHttp requires even when the body is unread.
                response.use { if (!it.isSuccessful) Log.w(TAG, "Luna: event refused, HTTP ${it.code}") }
            }
        })
    }

    companion object {
        const val PATH = "luna/events"
        private const val TAG = "LunaLogger"
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
