package se.dravotra.notifications

import android.content.Context
import java.io.IOException

/**
 * false suppresses the notification; network failures surface as IOException instead.
 */
interface NotificationProcessor {
    /**
     * @return true if notification is handled else false for block it
     */
    @Throws(IOException::class)
    suspend fun process(context: Context, data: NotificationData): Boolean
}
