package wix.com.mediamanager.usecase.media.impl

import io.reactivex.rxjava3.core.Single
import wix.com.mediamanager.core.scheduler.SchedulerProvider
import wix.com.mediamanager.model.QuotaResponse
import wix.com.mediamanager.network.WixMediaRequestsManager
import wix.com.mediamanager.usecase.media.MediaUseCase

/**
 * A use case for loading the media quota of a business.
 *
 * @param requestsManager the request manager
 * @param schedulersProvider the scheduler
 */
class LoadUserMediaQuotaUseCase(
    private val requestsManager: WixMediaRequestsManager,
    private val schedulersProvider: SchedulerProvider,
) : MediaUseCase.LoadUserMediaQuota {

    override fun execute(businessId: String): Single<QuotaResponse> {
        // The !! turns a null quota into a NullPointerException, which fromCallable delivers as
        // onError. The call runs on io and results arrive on main.
        return Single.fromCallable { requestsManager.getClientQuota(businessId)!! }
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.main())
    }
}
