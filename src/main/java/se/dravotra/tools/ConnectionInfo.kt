/*
 * Reports the current network state as short lowercase strings, read from the ConnectivityManager
 * and TelephonyManager system services. Every property is recomputed on each read, because the
 * private activeNetworkInfo getter queries the service again and nothing is cached. connectionType
 * chooses between a capabilities-based lookup on API 23 and above and a NetworkInfo type lookup
 * below that. mobileSubtypeName calls connectionType first and maps the radio subtype only when
 * that answer is "mobile".
 */
package se.dravotra.tools

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager

class ConnectionInfo constructor(private val context: Context) {

    /**
     * Looked up on every access; gives null when the service is unavailable or no network is
     * active.
     */
    private val activeNetworkInfo: NetworkInfo?
        get() {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return cm?.activeNetworkInfo
        }

    /**
     * For API < 23
     * @return a string representation of the currently active network type
     */
    private fun getNetworkType(): String {
        // A null network info also fails this check, and a network that is present but not yet
        // connected reports "offline" rather than its type.
        return when {
            (activeNetworkInfo?.isConnected != true) -> "offline"
            else ->
                when (activeNetworkInfo?.type) {
                    ConnectivityManager.TYPE_BLUETOOTH -> "bluetooth"
                    ConnectivityManager.TYPE_DUMMY -> "dummy"
                    ConnectivityManager.TYPE_ETHERNET -> "ethernet"
                    ConnectivityManager.TYPE_MOBILE -> "mobile"
                    ConnectivityManager.TYPE_MOBILE_DUN -> "mobile_dun"
                    ConnectivityManager.TYPE_VPN -> "vpn"
                    ConnectivityManager.TYPE_WIFI -> "wifi"
                    ConnectivityManager.TYPE_WIMAX -> "wimax"
                    else -> "unknown"
                }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun getNetworkTypeApi23(): String {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val network = connMgr?.activeNetwork
        val capabilities = connMgr?.getNetworkCapabilities(network)
        val connected = connMgr?.activeNetworkInfo?.isConnected ?: false
        return when {
            // Both a non-null NetworkCapabilities and a connected NetworkInfo are needed; if
            // either is missing the result is "offline".
            !connected || capabilities == null -> "offline"
            // The first matching transport wins, so a network whose capabilities list both Wi-Fi
            // and VPN reports "wifi". VPN is named only when none of Wi-Fi, Bluetooth, Ethernet or
            // cellular is present.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "bluetooth"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> "lowpan"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> "wifiaware"
            else -> "unknown"
        }
    }

    /**
     * @return the subtype name of the active mobile network, or an empty
     * string when the active connection is not mobile
     */
    val mobileSubtypeName: String
        get() {
            // Non-mobile and offline connections both give the empty string. On API 23 and above
            // the mobile decision comes from capabilities, while the subtype is still read from
            // NetworkInfo.
            if ("mobile" == connectionType) {
                return when (activeNetworkInfo?.subtype) {
                    TelephonyManager.NETWORK_TYPE_1xRTT -> "1xrtt"
                    TelephonyManager.NETWORK_TYPE_CDMA -> "cdma"
                    TelephonyManager.NETWORK_TYPE_EDGE -> "edge"
                    TelephonyManager.NETWORK_TYPE_EHRPD -> "ehrpd"
                    TelephonyManager.NETWORK_TYPE_EVDO_0 -> "evdo_0"
                    TelephonyManager.NETWORK_TYPE_EVDO_A -> "evdo_a"
                    TelephonyManager.NETWORK_TYPE_EVDO_B -> "evdo_b"
                    TelephonyManager.NETWORK_TYPE_GPRS -> "gprs"
                    TelephonyManager.NETWORK_TYPE_HSDPA -> "hsdpa"
                    TelephonyManager.NETWORK_TYPE_HSPA -> "hspa"
                    TelephonyManager.NETWORK_TYPE_HSPAP -> "hspap"
                    TelephonyManager.NETWORK_TYPE_HSUPA -> "hsupa"
                    TelephonyManager.NETWORK_TYPE_IDEN -> "iden"
                    TelephonyManager.NETWORK_TYPE_LTE -> "lte"
                    TelephonyManager.NETWORK_TYPE_UMTS -> "umts"
                    else -> "unknown"
                }
            }
            return ""
        }

    /**
     * @return which type of network that is currently active, or "offline"
     * when there is no connected network
     */
    val connectionType: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The choice is made on each call at runtime. "lowpan" and "wifiaware" come only from
            // this branch, while "dummy", "mobile_dun" and "wimax" come only from the older one.
            getNetworkTypeApi23()
        } else getNetworkType()

    /**
     * Reads only NetworkInfo, whatever the API level.
     */
    val isConnected: Boolean
        get() = activeNetworkInfo?.isConnected ?: false

    val isRoaming: Boolean
        get() {
            // Gives the telephony roaming flag regardless of which network is active, and false
            // when the service is unavailable.
            val telephonyManager = context
                    .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            return telephonyManager?.isNetworkRoaming ?: false
        }
}
