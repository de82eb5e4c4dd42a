package wix.com.mediamanager.network.state

interface NetworkStateProvider {
    fun isOnline(): Boolean

    fun isStarted(): Boolean

    /**
     * Starts watching the connection; registered callbacks hear of every change from then on.
     */
    fun start()

    fun addOnlineStateCallback(callback: OnlineStateCallback)

    fun removeOnlineStateCallback(callback: OnlineStateCallback)

    interface OnlineStateCallback {
        fun onNetworkStateChanged(isOnline: Boolean)
    }
}
