/*
 * Answers IsOnline by passing the held context to the network util's isOnline each time execute is
 * called.
 */
package wix.com.mediamanager.usecase.network.impl

import android.content.Context
import wix.com.mediamanager.network.util.isOnline
import wix.com.mediamanager.usecase.network.NetworkUseCase

class IsOnlineUseCase(private val context: Context) : NetworkUseCase.IsOnline {

    override fun execute(): Boolean = isOnline(context)
}
