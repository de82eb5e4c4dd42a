package wix.com.mediamanager.upload.services

import android.os.Binder

/**
 * Hands the bound client the (same-process) upload service itself.
 */
class UploadServiceBinder(val service: WixMediaUploadService) : Binder()
