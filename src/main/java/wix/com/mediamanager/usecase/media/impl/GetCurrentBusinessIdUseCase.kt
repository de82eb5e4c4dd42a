package wix.com.mediamanager.usecase.media.impl

import wix.com.mediamanager.commons.models.MediaOptions

/**
 * mediaOptions is replaced whenever the module's options change, so execute reads the current one.
 */
class GetCurrentBusinessIdUseCase(var mediaOptions: MediaOptions) {

    fun execute(): String = mediaOptions.businessId
}
