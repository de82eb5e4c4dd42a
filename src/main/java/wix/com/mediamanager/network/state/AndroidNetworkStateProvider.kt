/*
 * Tracks whether the device is online and pushes each flip to listeners. start registers a
 * ConnectivityManager callback once. Every network event re-checks through isOnline and compares
 * the result with the last value seen, so listeners fire only on a real change. They hear only
 * changes that happen after start.
 */
package wix.com.mediamanager.network.state

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import java.util.concurrent.CopyOnWriteArraySet
import wix.com.mediamanager.network.util.isOnline as isContextOnline

/**
 * Connectivity as ConnectivityManager reports it. Once started, every change between online and
 * offline is passed to the callbacks.
 */
class AndroidNetworkStateProvider(private val context: Context) : NetworkStateProvider {
    /**
     * Copy-on-write, so the system callback thread can iterate while other threads add or remove
     * listeners; a listener added twice is held once.
     */
    private val callbacks = CopyOnWriteArraySet<NetworkStateProvider.OnlineStateCallback>()
    @Volatile
    private var started = false
    @Volatile
    private var lastOnline = false

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = checkState()
        override fun onLost(network: Network) = checkState()
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = checkState()
    }

    override fun isOnline(): Boolean = isContextOnline(context)

    override fun isStarted(): Boolean = started

    @Synchronized
    override fun start() {
        if (started) return
        started = true
        // Seeded before registering, so the first callback event for the current network doesn't
        // count as a change.
        lastOnline = isOnline()
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            networkCallback
        )
    }

    override fun addOnlineStateCallback(callback: NetworkStateProvider.OnlineStateCallback) {
        callbacks.add(callback)
    }

    override fun removeOnlineStateCallback(callback: NetworkStateProvider.OnlineStateCallback) {
        callbacks.remove(callback)
    }

    private fun checkState() {
        val online = isOnline()
        if (online != lastOnline) {
            lastOnline = online
            callbacks.forEach { it.onNetworkStateChanged(online) }
        }
    }
}
