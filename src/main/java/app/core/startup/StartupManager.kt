/*
 * Runs a start-up check in three calls: start keeps the activity, proceed opens the system setting
 * for installing unknown apps when that is not allowed, and the activity passes the setting's
 * result on to handleActivityResult, which only logs the new state.
 */
package app.core.startup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import se.dravotra.tools.DeviceInfo
import se.dravotra.tools.logging.Logger

/**
 * Release builds' start-up steps after the splash: when the app may not install unknown apps
 * (its own updates), it opens the system setting for that.
 */
class StartupManager(private val deviceInfo: DeviceInfo, private val logger: Logger) {
    /**
     * Null until start, so proceed does nothing before then; the reference lasts as long as this
     * manager.
     */
    private var activity: Activity? = null

    @Suppress("UNUSED_PARAMETER")
    fun start(activity: Activity, callback: StartupCallback) {
        this.activity = activity
    }

    fun proceed() {
        val activity = activity ?: return
        if (!deviceInfo.canInstallUnknownApps()) {
            logger.info("Startup: asking to allow installs from this app")
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName))
            // The activity must pass results for request code 243 on to handleActivityResult.
            activity.startActivityForResult(intent, REQUEST_INSTALL_UNKNOWN_APPS)
        }
    }

    /** @return true only for a request of its own; it makes none. */
    @Suppress("UNUSED_PARAMETER")
    fun handlePermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean = false

    fun handleActivityResult() {
        logger.info("Startup: installs from this app allowed: " + deviceInfo.canInstallUnknownApps())
    }

    companion object {
        const val REQUEST_INSTALL_UNKNOWN_APPS = 243
    }
}
