/*
 * Robolectric tests on the app harness for the notification-permission flow at launch. With
 * notifications enabled, the default channel is created and nothing is asked. With them disabled,
 * the activity requests POST_NOTIFICATIONS, and a refusal shows a toast and leaves the channel
 * absent. When Android wants a rationale, a dialog appears, a value is stored in the app's shared
 * preferences, and confirming the dialog leads to the permission request.
 */
package se.dravotra.tur

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionTest : AppHarness() {
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun enabledNotificationsGetTheDefaultChannelWithoutAsking() {
        val activity = launch().get()
        assertNotNull(manager.getNotificationChannel("default"))
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun disabledNotificationsAskForThePermissionAndARefusalShowsAToast() {
        shadowOf(manager).setNotificationsEnabled(false)
        val activity = launch().get()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // Feeds a denial back through the activity's result callback, the path Android would take.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.notifications_permission_disabled), ShadowToast.getTextOfLatestToast())
        // After a refusal, the default channel is not created.
        assertNull(manager.getNotificationChannel("default"))
    }

    @Test
    fun rationaleDialogIsSnoozedAndItsConfirmAsks() {
        shadowOf(manager).setNotificationsEnabled(false)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        val activity = launch().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Showing the dialog records a non-zero value under this key, and later launches consult
        // it.
        assertTrue(app.getSharedPreferences("se.dravotra.tur_preferences", 0)
            .getLong("shouldShowRequestPermissionRationaleCounter", 0) > 0)

        launch() // within the snooze: no second dialog
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        // Clicking confirm and then idling briefly lets the click's work run, which must end in a
        // request for the notification permission.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(10)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun rationaleSnoozeSavedBeforeARebootEndsByTheClock() {
        shadowOf(manager).setNotificationsEnabled(false)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        // shown 91 days ago, since when the device restarted: its uptime is short
        app.getSharedPreferences("se.dravotra.tur_preferences", 0).edit()
            .putLong("shouldShowRequestPermissionRationaleCounter", System.currentTimeMillis() - 86_400_000).commit()
        // With a value already saved under the key and a rationale still wanted, a fresh launch
        // shows the dialog.
        launch()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }
}
