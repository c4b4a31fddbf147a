/*
 * Decides, each time checkNotifications is called, whether to create the default push channel
 * directly, ask for the notification permission, or first show a rationale dialog. The init block
 * injects the dependencies before the permission launcher is registered, because property
 * initializers and init blocks run in declaration order. A granted request creates the channel,
 * and a denied request with no rationale to show ends in a toast. The rationale dialog is
 * throttled by an expiry time kept in shared preferences.
 */
package se.dravotra.notifications

import android.Manifest
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Build
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import javax.inject.Inject
import se.dravotra.notifications.di.NotificationsInjector
import se.dravotra.tools.logging.Logger

class NotificationPermissionController(
    private val activity: ComponentActivity,
    notificationsInjector: NotificationsInjector,
) {

    @Inject lateinit var logger: Logger
    @Inject lateinit var preferences: SharedPreferences
    @Inject lateinit var notificationManagerCompat: NotificationManagerCompat
    @Inject lateinit var notificationPresenter: NotificationPresenter

    init {
        notificationsInjector.injectPermissionController(this)
    }

    /**
     * The Activity Result API only accepts registration before the activity reaches STARTED, so
     * this controller must be constructed early, such as in onCreate, or registration throws.
     */
    private val permissionLauncher = activity.registerForActivityResult(
        ActivityResultContracts.RequestPermission(), ::onPermissionResult
    )

    private fun requestPermission() {
        // Below API 33 there is no runtime notification permission, so the channel is created at
        // once without a prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            logger.debug("Notifications: Requesting permission...")
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            createDefaultChannel()
        }
    }

    private fun createDefaultChannel() {
        logger.debug("Notifications: Creating DEFAULT channel")
        notificationPresenter.createChannel(PushChannel.DEFAULT.asChannel(activity.resources))
    }

    /**
     * Reads the stored expiry and falls back to 0 when none was written, so the first check always
     * counts as expired. The logged remaining time goes negative once expired. A current time
     * equal to the expiry still counts as not expired.
     */
    private fun isRationaleSnoozeExpired(): Boolean {
        val currentTime = System.currentTimeMillis()
        val snoozeExpireTime = preferences.getLong(SHOULD_SHOW_REQUEST_PERMISSION_RATIONALE_COUNTER, 0)
        val remainingDisplayTime = (snoozeExpireTime - currentTime) / 1000 // millis to seconds
        logger.debug("Notifications: Current Remaining display time: $remainingDisplayTime seconds")
        return currentTime > snoozeExpireTime
    }

    private fun onPermissionResult(isGranted: Boolean) {
        logger.debug("Notifications: Permission granted: $isGranted")
        if (isGranted) {
            createDefaultChannel()
        } else if (!shouldShowPermissionRationale()) {
            Toast.makeText(activity, R.string.notifications_permission_disabled, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only a false argument writes anything: it stores now plus 7,776,000,000 ms, which is logged
     * as 7,776,000 seconds. commit writes synchronously, so the next isRationaleSnoozeExpired call
     * sees the new value.
     */
    private fun snoozePermissionRationale(doSnooze: Boolean) {
        if (!doSnooze) {
            val currentTime = System.currentTimeMillis()
            val snoozeExpireTime = currentTime + SNOOZE_DURATION_MILLIS  // Every 3 months
            val remainingDisplayTime = (snoozeExpireTime - currentTime) / 1000 // millis to seconds
            logger.debug("Notifications: SET Remaining display time: $remainingDisplayTime seconds")
            preferences.edit()
                .putLong(SHOULD_SHOW_REQUEST_PERMISSION_RATIONALE_COUNTER, snoozeExpireTime)
                .commit()
        }
    }

    private fun shouldShowPermissionRationale(): Boolean {
        // This is always false below API 33, which sends checkNotifications straight to
        // requestPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.POST_NOTIFICATIONS
            )
        }

        return false
    }

    private fun showPermissionRationaleDialog() {
        // The snooze is set before the dialog appears, so dismissing and confirming both keep the
        // dialog hidden for the next 90 days.
        snoozePermissionRationale(false)
        AlertDialog.Builder(activity)
            .setTitle(R.string.notifications_dialog_title)
            .setIcon(R.drawable.alfel_info)
            .setMessage(R.string.notifications_dialog_message)
            .setPositiveButton(R.string.notifications_dialog_confirm, ::onRationaleDialogConfirmed)
            .setNegativeButton(R.string.notifications_dialog_dismiss, null)
            .show()
    }

    /**
     * The signature matches DialogInterface.OnClickListener so the method can be passed as a
     * method reference; neither argument is used.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onRationaleDialogConfirmed(dialog: DialogInterface?, which: Int) {
        requestPermission()
    }

    fun checkNotifications() {
        val notificationsEnabled = notificationManagerCompat.areNotificationsEnabled()
        logger.debug("Notifications: areNotificationsEnabled: $notificationsEnabled")

        if (notificationsEnabled) {
            createDefaultChannel()
        } else {
            // Notifications are off at this point. A due rationale is shown only after the snooze
            // has expired, and nothing is requested otherwise. Without a rationale, the permission
            // is requested directly.
            val shouldShowRequestPermissionRationale = shouldShowPermissionRationale()
            logger.debug("Notifications: shouldShowRequestPermissionRationale: $shouldShowRequestPermissionRationale")
            if (shouldShowRequestPermissionRationale) {
                val isSnoozeExpired = isRationaleSnoozeExpired()
                if (isSnoozeExpired) {
                    showPermissionRationaleDialog()
                }
            } else {
                requestPermission()
            }
        }
    }

    internal companion object {
        /**
         * This preference key holds the snooze expiry time in epoch milliseconds.
         */
        const val SHOULD_SHOW_REQUEST_PERMISSION_RATIONALE_COUNTER = "shouldShowRequestPermissionRationaleCounter"
        const val SNOOZE_DURATION_MILLIS = 1000L * 60 * 60 * 24 * 90  // SnoozeDuration 3 months
    }
}
