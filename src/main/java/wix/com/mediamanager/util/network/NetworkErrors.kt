package wix.com.mediamanager.util.network

import com.androidnetworking.error.ANError

// Extension forms of the NetworkUtilKt statics, as Kotlin callers import them.

fun Throwable?.isNoInternetConnectionError(): Boolean = NetworkUtilKt.isNoInternetConnectionError(this)

fun ANError?.isServerError(): Boolean = NetworkUtilKt.isServerError(this)
