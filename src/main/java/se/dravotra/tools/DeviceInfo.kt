/*
 * Collects device, app and display details from Build constants, Settings providers, Resources and
 * system services. The model, OS fields, an emulator-or-test flag, an animation flag and a chosen
 * layout size are fixed once in init, while the other properties query the context on every read.
 * deviceIdHash turns ANDROID_ID plus the package name into an uppercase hex MD5 string, using the
 * private toHex extension and the shared hexDigits table.
 */
package se.dravotra.tools

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

open class DeviceInfo constructor(
        private val context: Context,
        smallScreenLayoutSize: Int,
        largeScreenLayoutSize: Int
) {

    private val isEmulator: Boolean
    private val animationsEnabled: Boolean

    private val screenLayoutSize: Int
    val model: String
    val osName: String
    val osVersion: String

    /**
     * Each byte becomes two uppercase hex characters, high nibble first. The byte -1 masks to 255
     * and gives "FF", and 10 gives "0A", so a 16-byte MD5 digest yields 32 characters.
     */
    private fun ByteArray.toHex(): String {
        return hexDigits.let { digits ->
            CharArray(size * 2).let { chars ->
                mapIndexed { i, b ->
                    val value = b.toInt() and 0xFF
                    chars[i * 2] = digits[value.ushr(4)]
                    chars[i * 2 + 1] = digits[value and 0x0F]
                }
                String(chars)
            }
        }
    }

    /**
     * Infix and binds tighter than >=, so the size bits are masked first and then compared, and
     * both large and extra-large layouts count.
     */
    val isLargeScreen: Boolean get() = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    private val isEmulatorProduct: Boolean
        get() = Build.PRODUCT == "google_sdk" || Build.PRODUCT == "sdk_x86" || Build.PRODUCT == "sdk_gphone_x86" || Build.PRODUCT == "sdk" || Build.PRODUCT == "vbox86p"

    private val isFirebaseTestLab: Boolean
        get() = "true" == Settings.System.getString(context.contentResolver, "firebase.test.lab")

    private val isRunningTest: Boolean
        get() = runningTestLazy.value

    /**
     * Initializers run in source order, so init can read isRunningTest only because this delegate
     * is declared above it; the class lookup then runs at most once per instance.
     */
    private val runningTestLazy = lazy {
        try {
            Class.forName("androidx.test.espresso.Espresso")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    val deviceIdHash: String
        get() {
            // Built from the device's ANDROID_ID and the package name.
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) + packageName
            // If MD5 is unavailable, the result falls back to a prefixed string hash, which is
            // neither hex nor fixed-length.
            return try {
                val md5 = MessageDigest.getInstance("MD5")
                md5.digest(deviceId.toByteArray()).toHex()
            } catch (e: NoSuchAlgorithmException) {
                "hash: " + deviceId.hashCode()
            }
        }

    val packageName: String
        get() = context.packageName

    val versionName: String
        get() {
            return try {
                // Any failure, not only a missing package, yields "unknown".
                context.packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: Exception) {
                "unknown"
            }
        }

    val orientation: String
        get() {
            return when (context.resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> "l"
                Configuration.ORIENTATION_PORTRAIT -> "p"
                Configuration.ORIENTATION_UNDEFINED -> "u"
                else -> "-"
            }
        }

    val screenSize: String
        get() {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val size = Point()
            wm.defaultDisplay.getSize(size)

            // Width comes first; for example, a 1080 by 1920 display gives "1080x1920".
            return size.x.toString() + "x" + size.y.toString()
        }

    private val isRobolectric: Boolean
        get() = "robolectric" == Build.FINGERPRINT

    init {
        this.model = Build.MODEL
        this.osVersion = Build.VERSION.RELEASE
        this.osName = "Android"
        // Any one of the four checks is enough to set the flag.
        this.isEmulator = isFirebaseTestLab || isEmulatorProduct || isRunningTest || isRobolectric
        // A missing setting defaults to 0, so animations then count as disabled.
        this.animationsEnabled = Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f) != 0f
        // The two sizes passed in are resolved once here, so a later configuration change does not
        // switch between them.
        this.screenLayoutSize = if (isLargeScreen) largeScreenLayoutSize else smallScreenLayoutSize
    }

    open fun canInstallUnknownApps(): Boolean {
        return try {
            // From API 26 the per-app install permission is queried. Older versions read the
            // global unknown-sources setting, where 1 means allowed and a missing setting gives
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.packageManager.canRequestPackageInstalls()
            } else {
                Settings.Secure.getInt(
                        context.contentResolver,
                        Settings.Secure.INSTALL_NON_MARKET_APPS
                ) == 1
            }
        } catch (e: Settings.SettingNotFoundException) {
            false
        }

    }

    companion object {

        private val hexDigits = "0123456789ABCDEF".toCharArray()
    }
}
