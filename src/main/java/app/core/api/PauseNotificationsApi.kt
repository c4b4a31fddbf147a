/*
 * Posts a PauseMessage as the JSON body; the response has no body to read.
 */
package app.core.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import se.dravotra.swagger.model.notifications.PauseMessage

interface PauseNotificationsApi {
    @POST("notifications/pause")
    fun pauseNotifications(@Body message: PauseMessage): Call<Void>
}
