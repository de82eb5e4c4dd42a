/*
 * Supplies a factory for the multipart upload builder and a connectivity check that picks its
 * approach by Android version. On API 23 and later it asks ConnectivityManager for the active
 * network's capabilities and counts the device as online only when that network is validated,
 * logging the result. Older versions rely on the NetworkInfo connected flag.
 */
package wix.com.mediamanager.network.util

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import wix.com.mediamanager.util.Logger

fun uploadFileBuilder(url: String) = WixMultiPartBuilder(url)

fun isOnline(context: Context): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return isOnline23(context)
    return isOnline21(context)
}

private fun isOnline21(context: Context): Boolean {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
    return networkInfo != null && networkInfo.isConnected
}

@TargetApi(Build.VERSION_CODES.M)
private fun isOnline23(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network it returns false before querying capabilities; getNetworkCapabilities
    // can also return null, which isOnlineStrong treats as offline.
    val network = cm.activeNetwork ?: return false
    val isOnline = isOnlineStrong(cm.getNetworkCapabilities(network))
    Logger.log("isOnline() - $isOnline", tag = "offline")
    return isOnline
}

@TargetApi(Build.VERSION_CODES.M)
private fun isOnlineStrong(actNw: NetworkCapabilities?): Boolean {
    return actNw != null &&
            actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}

@TargetApi(Build.VERSION_CODES.M)
private fun isOnlineWeak(actNw: NetworkCapabilities?): Boolean {
    return actNw != null &&
            (actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
                    actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
}
