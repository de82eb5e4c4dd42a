/*
 * Resolves to true once the device is found online, polling in two phases read from the
 * wait-for-online step config. If already online it answers at once; otherwise it checks at the
 * frequent step until that budget is spent, then at the rare step, and ends with one last reading.
 * Each poll is a delayed Single that chains recursively to the next until a check succeeds or
 * attempts run out. Work is subscribed on the io scheduler and results are observed on the main
 * scheduler.
 */
package wix.com.mediamanager.usecase.network.impl

import io.reactivex.rxjava3.core.Single
import java.util.concurrent.TimeUnit
import wix.com.mediamanager.core.config.AppConfigProvider
import wix.com.mediamanager.core.scheduler.RxSchedulerProvider
import wix.com.mediamanager.core.scheduler.SchedulerProvider
import wix.com.mediamanager.usecase.network.NetworkUseCase

class WaitOnlineAsyncUseCase(private val isOnlineUseCase: NetworkUseCase.IsOnline,
                             private val appConfigProvider: AppConfigProvider,
                             private val schedulerProvider: SchedulerProvider = RxSchedulerProvider()) : NetworkUseCase.WaitOnlineAsync {

    override fun execute(): Single<Boolean> {
        val isOnline = isOnlineUseCase.execute()
        if (isOnline) return Single.just(isOnline)
        // Frequent checks first, then rare checks once the frequent ones are used up
        return appConfigProvider.getWaitForOnlineStepConfig().run {
            // Attempt counts are timeout divided by step, e.g. 5000 ms over 500 ms gives 10
            // checks.
            val attempts = calculateAttempts(frequentlyChecksTimeoutMs, frequentlyChecksStepMs)
            val rareAttemptsCount = calculateAttempts(rareChecksTimeoutMs, rareChecksStepMs)

            createFrequentlyNetworkStateMonitoringSingle(attempts) {
                createRareNetworkStateMonitoringSingle(rareAttemptsCount)
            }
        }.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.main())
    }

    private fun calculateAttempts(timeoutMs: Long, stepMs: Long): Int {
        val attempts = timeoutMs / stepMs
        // Integer division gives 0 when the timeout is shorter than the step, e.g. 300 over 500,
        // so this keeps at least one check.
        return if (attempts >= 1) attempts.toInt() else 1
    }

    private fun createFrequentlyNetworkStateMonitoringSingle(attemptsLimit: Int, action: () -> Single<Boolean>): Single<Boolean> =
        createNetworkStateMonitoringSingle(
            remainingAttempts = attemptsLimit,
            checkDelayMs = appConfigProvider.getWaitForOnlineStepConfig().frequentlyChecksStepMs,
            onNextAction = action)

    private fun createRareNetworkStateMonitoringSingle(attemptsLimit: Int): Single<Boolean> =
        createNetworkStateMonitoringSingle(
            remainingAttempts = attemptsLimit,
            checkDelayMs = appConfigProvider.getWaitForOnlineStepConfig().rareChecksStepMs) {
                // Once the rare attempts are spent, the result is a final connectivity reading,
                // which may be false.
                Single.just(isOnlineUseCase.execute())
            }

    private fun createNetworkStateMonitoringSingle(remainingAttempts: Int,
                                                   checkDelayMs: Long,
                                                   onNextAction: () -> Single<Boolean>): Single<Boolean> {
        // Each level waits checkDelayMs, checks once, and either completes with true or recurses
        // with one fewer attempt; at zero it hands over to onNextAction.
        return if (remainingAttempts >= 1) {
            Single.just(remainingAttempts)
                .delay(checkDelayMs, TimeUnit.MILLISECONDS)
                .retry()
                .flatMap {
                    if (isOnlineUseCase.execute()) {
                        Single.just(true)
                    } else {
                        createNetworkStateMonitoringSingle(it - 1, checkDelayMs, onNextAction)
                    }
                }
        } else {
            onNextAction()
        }
    }
}
