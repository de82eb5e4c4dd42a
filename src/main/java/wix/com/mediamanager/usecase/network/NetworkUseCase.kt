/*
 * Contracts for a connectivity check, synchronous through IsOnline or as a Single through
 * WaitOnlineAsync.
 */
package wix.com.mediamanager.usecase.network

import io.reactivex.rxjava3.core.Single

interface NetworkUseCase {

    interface IsOnline {
        fun execute(): Boolean
    }

    interface WaitOnlineAsync {
        fun execute(): Single<Boolean>
    }
}
