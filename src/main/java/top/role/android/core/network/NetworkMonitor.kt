/*
 * Turns ConnectivityManager's default-network callbacks into a Flow of internet availability. It
 * starts from the active network's current state and drops repeated values, so collectors only see
 * changes.
 */
package top.role.android.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Reports whether the system has a network with internet access, from ConnectivityManager.
 */
class NetworkMonitor(context: Context) {
    /**
     * The !! makes construction throw if the connectivity service is unavailable.
     */
    private val connectivityManager =
        context.applicationContext.getSystemService(ConnectivityManager::class.java)!!

    /** Emits the current state when collected, then every change. */
    val isOnline: Flow<Boolean> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                trySend(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            }

            override fun onLost(network: Network) {
                trySend(false)
            }
        }
        // Sent before registering the callback, so a collector gets a first value even if no
        // callback fires. No active network counts as offline.
        trySend(
            connectivityManager.activeNetwork
                ?.let { connectivityManager.getNetworkCapabilities(it) }
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true,
        )
        connectivityManager.registerDefaultNetworkCallback(callback)
        // Each collection registers its own callback and unregisters it when the collector
        // cancels.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
