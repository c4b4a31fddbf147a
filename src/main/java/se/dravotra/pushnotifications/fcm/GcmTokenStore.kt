/*
 * Keeps the GCM registration token in shared preferences under one key. Reading before any save
 * yields an empty string, and saving writes asynchronously through apply.
 */
package se.dravotra.pushnotifications.fcm

import android.content.SharedPreferences

/** Stores the GCM registration token using shared preferences. */
class GcmTokenStore constructor(private val sharedPreferences: SharedPreferences) {

    val token: String
        get() = sharedPreferences.getString(KEY_GCM_TOKEN, "") ?: ""

    fun saveToken(token: String) {
        sharedPreferences.edit().putString(KEY_GCM_TOKEN, token).apply()
    }

    companion object {
        private const val KEY_GCM_TOKEN = "gcmToken"
    }
}
